package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.AddressBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 省市区选择弹框：three wheels for province, city and area, filled from the region list shipped in
 * res/raw/address.json (provinces → cities → areas, each item "text" and "value"). Changing the
 * province refills the cities, changing the city refills the areas. 确定 hands the three picks to the
 * OnAddressCListener and closes; 取消 only closes.
 */
public class ChangeAddressPopwindow extends PopupWindow implements View.OnClickListener {

    private final NumberPicker npProvince;
    private final NumberPicker npCity;
    private final NumberPicker npArea;
    private final JSONArray provinces;
    private OnAddressCListener addressListener;

    public ChangeAddressPopwindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_change_address, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//触摸弹框以外取消
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupWindow);

        npProvince = view.findViewById(R.id.np_address_province);
        npCity = view.findViewById(R.id.np_address_city);
        npArea = view.findViewById(R.id.np_address_area);
        view.findViewById(R.id.btn_address_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_address_cancel).setOnClickListener(this);

        provinces = readRegions(context);
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(0);
            }
        });
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showAreas(0);
            }
        });
        fill(npProvince, provinces, 0);
        showCities(0);
    }

    /**
     * Turns the wheels to the given address, matched by name. A name not in the list leaves that
     * wheel at its first item.
     */
    public void setAddress(AddressBean province, AddressBean city, AddressBean area) {
        fill(npProvince, provinces, indexOf(provinces, province.getText()));
        showCities(indexOf(cities(), city.getText()));
        showAreas(indexOf(areas(), area.getText()));
    }

    public void setAddresskListener(OnAddressCListener listener) {
        this.addressListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_address_sure:
                addressListener.onClick(picked(provinces, npProvince), picked(cities(), npCity),
                        picked(areas(), npArea));
                dismiss();
                break;
            case R.id.btn_address_cancel:
                dismiss();
                break;
        }
    }

    private JSONArray cities() {
        return provinces.optJSONObject(npProvince.getValue()).optJSONArray("children");
    }

    private JSONArray areas() {
        return cities().optJSONObject(npCity.getValue()).optJSONArray("children");
    }

    private void showCities(int index) {
        fill(npCity, cities(), index);
        showAreas(0);
    }

    private void showAreas(int index) {
        fill(npArea, areas(), index);
    }

    /**
     * Puts the items' names on the wheel and turns it to index. The old names are cleared first,
     * because the wheel refuses a range longer than the names it holds.
     */
    private static void fill(NumberPicker picker, JSONArray items, int index) {
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.optJSONObject(i).optString("text");
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
    }

    private static int indexOf(JSONArray items, String text) {
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString("text").equals(text)) {
                return i;
            }
        }
        return 0;
    }

    private static AddressBean picked(JSONArray items, NumberPicker picker) {
        JSONObject item = items.optJSONObject(picker.getValue());
        AddressBean bean = new AddressBean();
        bean.setText(item.optString("text"));
        bean.setValue(item.optString("value"));
        return bean;
    }

    private static JSONArray readRegions(Context context) {
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.address), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            return new JSONArray(json.toString());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/address.json cannot be read", e);
        }
    }

    /**
     * 确定 callback: the picked province, city and area, each with its name (text) and region
     * code (value).
     */
    public interface OnAddressCListener {
        void onClick(AddressBean province, AddressBean city, AddressBean area);
    }
}
