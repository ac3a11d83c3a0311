package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.base.BaseApplication;

/**
 * 工作菜单编码表中的一项：标题字符串资源与图标资源
 */
public class Work_Entity {

    private int titleRes;
    private int resId;

    public Work_Entity(int titleRes) {
        this.titleRes = titleRes;
    }

    public Work_Entity(int titleRes, int resId) {
        this.titleRes = titleRes;
        this.resId = resId;
    }

    /**
     * The title text; an entry made with title resource 0 has none and gives "".
     */
    public String getTitle() {
        if (titleRes == 0) {
            return "";
        }
        return BaseApplication.getInstance().getString(titleRes);
    }

    public int getResId() {
        return resId;
    }
}
