/*
 * Selectable chip for the approval filter: flag names its group ("类型" or "状态"), and together with
 * isChecked it picks the background drawable and text colour.
 */
package com.obbelor.wisdomeducation.bean;

import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.utils.net.RBResponse;

public class ApprovalSelectBean extends RBResponse {
    private String type;
    private String title;
    private String flag;
    private boolean isChecked;

    public boolean isTag() {
        return isTag;
    }

    public void setTag(boolean tag) {
        isTag = tag;
    }

    /**
     * A separate marker that neither getBackgroundColor nor getTextColor reads.
     */
    private boolean isTag;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    /**
     * Returns a drawable resource id: checked with flag "类型" gives shape_approval_grid_item1,
     * checked with "状态" gives shape_approval_grid_item, and every other case, including unchecked
     * or a null flag, gives shape_approval_grid_item2.
     */
    public int getBackgroundColor(){
        if (isChecked()){
            if (TextUtils.equals("类型",getFlag())){
                return R.drawable.shape_approval_grid_item1;
            }else if (TextUtils.equals("状态",getFlag())){
                return R.drawable.shape_approval_grid_item;
            }
        }
        return R.drawable.shape_approval_grid_item2;
    }

    /**
     * Uses the same branching but returns a resolved colour int through the application instance;
     * for example, checked with "状态" gives color_4ca9ec and unchecked gives color_626262.
     */
    public int getTextColor(){
        if (isChecked()){
            if (TextUtils.equals("类型",getFlag())){
                return ResourceUtil.getColor(BaseApplication.getInstance(),R.color.color_16c395);
            }else if (TextUtils.equals("状态",getFlag())){
                return ResourceUtil.getColor(BaseApplication.getInstance(),R.color.color_4ca9ec);
            }
        }
        return ResourceUtil.getColor(BaseApplication.getInstance(),R.color.color_626262);
    }
}
