/*
 * Gives search fragments a drop-down for picking the sort type. initTypeLayout turns the title
 * array into TypeInfo entries with statuses "1", "2", …, binds the views, selects the first entry
 * and starts collapsed. Tapping the header toggles typeLayout, and tapping halfAlpha or choosing a
 * row closes it. Each choice reaches type through getCurrStatus. The layout must contain every id
 * looked up here, and initTypeLayout must run before show or hide, since both touch those views.
 */
package com.obbelor.wisdomeducation.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.SchTypeAdapter;
import com.obbelor.wisdomeducation.bean.TypeInfo;
import com.obbelor.wisdomeducation.interfaces.ITypeItemCallBack;
import com.obbelor.wisdomeducation.view.NoScrollListView;

import java.util.ArrayList;

/**
 * 搜索界面基类
 */
public abstract class BaseSchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 类型布局整块
     */
    public LinearLayout typeLayout;
    /**
     * 类型布局
     */
    public LinearLayout typeChoose;
    /**
     * 当前type
     */
    public TextView currType;
    /**
     * 当前type的图片
     */
    public ImageView currTypeImg;
    /**
     * 类型界面展现列表
     */
    public NoScrollListView listView;
    /**
     * 黑色透明按钮
     */
    public TextView halfAlpha;

    /**
     * Holds the status string of the current choice, "1" for the first title; it stays null until
     * initTypeLayout runs with at least one title.
     */
    public String type;//当前状态

    /**
     * 搜索排列方式列表适配器
     */
    private SchTypeAdapter schTypeAdapter;

    /**
     * 搜索方式 数据
     */
    private ArrayList<TypeInfo> typeArray = new ArrayList<>();


    //判断当前状态
    private Boolean isShow = false;
    /**
     * Show and hide always set both flags together; isShow drives the toggle and showState picks
     * the arrow icon.
     */
    private Boolean showState = false;

    /**
     * 初始化类型选择布局
     */
    public void initTypeLayout(View view ,String[] typeTittle) {
        // The data is built first because initLoad reads typeArray.
        typeArray = getTypeData(typeTittle);//搜索方式 数据
        typeChoose = view.findViewById(R.id.type_choose_layout);
        currType = view.findViewById(R.id.type_choose_layout_text);
        currTypeImg = view.findViewById(R.id.type_choose_layout_img);
        typeLayout = view.findViewById(R.id.type_layout);
        listView = view.findViewById(R.id.type_layout_list);
        halfAlpha = view.findViewById(R.id.halfAlpha);

        typeChoose.setOnClickListener(this);
        halfAlpha.setOnClickListener(this);

        // initLoad needs currType bound; hideTypeLayout comes last so the list starts hidden with
        // the up icon.
        initLoad();
        setView();
        hideTypeLayout();
    }

    /**
     * Only index 0 has show set, so this selects the first title; an empty title array leaves type
     * null and the text unchanged.
     */
    private void initLoad(){
        for (TypeInfo typeInfo:typeArray){
            if (typeInfo.getShow()){
                type=typeInfo.getStatus();
                getCurrStatus(typeInfo.getStatus());
                currType.setText(typeInfo.getType());
            }
        }

    }

    private void setView() {
        schTypeAdapter = new SchTypeAdapter();
        listView.setAdapter(schTypeAdapter);
        schTypeAdapter.updateView(typeArray);
        // The position indexes typeArray, the same list handed to the adapter, so the two must
        // stay in step.
        schTypeAdapter.setItemClickListener(new ITypeItemCallBack() {
            @Override
            public void typeItemClick(int position) {
                currType.setText(typeArray.get(position).getType());
                getCurrStatus(typeArray.get(position).getStatus());
                hideTypeLayout();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_choose_layout:
                showTypeLayout();
                break;
            case R.id.halfAlpha:
                hideTypeLayout();
                break;
        }
    }

    /**
     * 显示搜索方式的图标
     */
    public void showTypeLayout() {
        // A second tap on the header closes the list instead of reopening it.
        if (isShow) {
            hideTypeLayout();
            return;
        }
        isShow = true;
        showState = true;
        setChooseImage();
        typeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏搜索方式图标界面
     */
    public void hideTypeLayout() {
        isShow = false;
        showState = false;
        setChooseImage();
        typeLayout.setVisibility(View.GONE);
    }


    /**
     * 设置搜索类型右侧图标
     */
    private void setChooseImage() {
        // Open shows icon_down, closed shows icon_up.
        if (showState) {
            currTypeImg.setBackgroundResource(R.mipmap.icon_down);
        } else {
            currTypeImg.setBackgroundResource(R.mipmap.icon_up);
        }
    }


    /**
     * Example: {"时间", "热度"} gives ("时间", show true, "1") and ("热度", show false, "2").
     */
    private ArrayList<TypeInfo> getTypeData(String[] typeTittle) {
        ArrayList<TypeInfo> typeList = new ArrayList<>();
        for (int i = 0; i < typeTittle.length; i++) {
            TypeInfo typeInfo = new TypeInfo();
            typeInfo.setType(typeTittle[i]);
            typeInfo.setShow(i == 0);
            typeInfo.setStatus((i + 1) + "");
            typeList.add(typeInfo);
        }
        return typeList;
    }

    /**
     * Called on the initial load and on each pick; an override that skips this assignment leaves
     * type unchanged.
     */
    public void getCurrStatus(String status) {
        type = status;
    }

}
