/*
 * Backs a single-choice list of type options. The selected TypeInfo, whose getShow is true,
 * appears in blue with its icon visible, and the others appear in black with the icon gone. A tap
 * on a row clears the show flag on every item, sets it on the tapped one, redraws, and then
 * reports the position through the ITypeItemCallBack from setItemClickListener. The list comes
 * from updateView, and taps change its items in place.
 */
package com.obbelor.wisdomeducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.TypeInfo;
import com.obbelor.wisdomeducation.interfaces.ITypeItemCallBack;
import com.obbelor.wisdomeducation.utils.ResourceUtil;

import java.util.ArrayList;

public class SchTypeAdapter extends BaseAdapter {


    private ArrayList<TypeInfo> data;
    /**
     * Called after each change of selection; it must be set before any row is tapped.
     */
    private ITypeItemCallBack itemClickListener;

    public void updateView(ArrayList<TypeInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ITypeItemCallBack itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TypeHolder typeHolder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sch_window, parent, false);
            // The holder attaches its click listener once, here, and that listener reads the
            // holder's position field when tapped.
            typeHolder = new TypeHolder(view);
            view.setTag(typeHolder);
        } else {
            typeHolder = (TypeHolder) view.getTag();
        }
        TypeInfo typeInfo = (TypeInfo) getItem(position);

        // Refreshed on every bind so that the listener of a recycled row acts on the item the row
        // now shows.
        typeHolder.position = position;
        typeHolder.typeText.setText(typeInfo.getType());
        // Both branches set the color and the icon visibility, so a recycled row never keeps the
        // selected style of the item it showed before.
        if (typeInfo.getShow()) {
            typeHolder.typeText.setTextColor(ResourceUtil.getColor(parent.getContext(), R.color.colorBlue));
            typeHolder.typeImg.setVisibility(View.VISIBLE);
        } else {
            typeHolder.typeImg.setVisibility(View.GONE);
            typeHolder.typeText.setTextColor(ResourceUtil.getColor(parent.getContext(), R.color.colorBlack));

        }
        return view;
    }


    public class TypeHolder {
        private TextView typeText;
        private ImageView typeImg;
        private int position;


        public TypeHolder(View view) {
            typeText = view.findViewById(R.id.sch_window_item_text);
            typeImg = view.findViewById(R.id.sch_window_item_img);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing every flag before setting one leaves exactly one item selected, and
                    // the data is updated before the callback runs. Example: if position 0 was
                    // selected and position 1 is tapped, item 0 becomes false, item 1 becomes
                    // true, and the callback receives 1.
                    for (TypeInfo typeInfo : data) {
                        typeInfo.setShow(false);
                    }
                    data.get(position).setShow(true);
                    notifyDataSetChanged();
                    itemClickListener.typeItemClick(position);
                }
            });

        }
    }

}
