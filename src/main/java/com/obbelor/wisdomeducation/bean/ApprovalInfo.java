/*
 * Response model for an approval list: each Program holds the applicant and request fields plus
 * procProps key/value pairs, and can build a placeholder drawable from name_backgroud and the
 * applicant's name.
 */
package com.obbelor.wisdomeducation.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.net.RBResponse;

import java.util.ArrayList;

/**
 * 云端审批
 */
public class ApprovalInfo extends RBResponse {

    public ArrayList<Program> list;


    public class Program {
        public String id;
        public String status;
        public String approvalUrl;
        public String realName;
        public String headImage;
        public String title;
        public String startTime;
        public String typeName;
        public String type;
        public String userId;
        public ArrayList<ProcProps> procProps;

        public class ProcProps {
            public String key;
            public String value;
        }


        public Drawable getErrorDrawable() {
            // A null or empty realName is passed as "", so BitmapUtil never receives null.
            return BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(realName) ? "" : realName);
        }
    }
}
