/*
 * Describes one entry of the organisation tree, either a department or a person, along with the
 * selection state the choose screens keep on it. BaseChooseActivity holds these entries in the
 * list shared through BaseApplication and matches them by userId when removing one. When a choice
 * is confirmed, userId, userName and headImg are sent on under the names id, name and headImage.
 * unitId, unitName and fav can only be read, while the other fields also have setters.
 */
package com.obbelor.wisdomeducation.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.BitmapUtil;

import java.io.Serializable;

/**
 * 组织架构中的一项：部门（depart 为 true，unitId/unitName）或人员（userId/userName/headImg）。
 * rootUnitId/rootUnitName 用作导航栏的一级。checked/noCancle 为选人界面的状态。
 * Serializable, because lists of it travel as the "imgResId" extra.
 */
public class OSInfo implements Serializable {

    private String rootUnitId;
    private String rootUnitName;
    private String unitId;
    private String unitName;
    private String userId;
    private String userName;
    private String headImg;
    private boolean fav;
    private boolean depart;
    /**
     * checked marks a row as picked; nothing in this class keeps it in step with the shared list
     * of chosen people.
     */
    private boolean checked;
    // 已选且不可取消（如自己、已在群里的成员）
    private boolean noCancle;

    public String getRootUnitId() {
        return rootUnitId;
    }

    public void setRootUnitId(String rootUnitId) {
        this.rootUnitId = rootUnitId;
    }

    public String getRootUnitName() {
        return rootUnitName;
    }

    public void setRootUnitName(String rootUnitName) {
        this.rootUnitName = rootUnitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * removeInfo in BaseChooseActivity removes every entry whose userId equals the given one;
     * TextUtils.equals treats two null ids as equal, so those are removed too.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public boolean isFav() {
        return fav;
    }

    public boolean isDepart() {
        return depart;
    }

    public void setDepart(boolean depart) {
        this.depart = depart;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isNoCancle() {
        return noCancle;
    }

    public void setNoCancle(boolean noCancle) {
        this.noCancle = noCancle;
    }

    /**
     * Fallback avatar drawn on name_backgroud from userName. A null or empty userName is passed
     * as an empty string.
     */
    public Drawable getErrorDrawable() {
        return BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(userName) ? "" : userName);
    }

    @Override
    public String toString() {
        // Leaves out the root unit fields, headImg, fav and noCancle, so log output does not show
        // them.
        return "OSInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", unitId='" + unitId + '\'' +
                ", unitName='" + unitName + '\'' +
                ", depart=" + depart +
                ", checked=" + checked +
                '}';
    }
}
