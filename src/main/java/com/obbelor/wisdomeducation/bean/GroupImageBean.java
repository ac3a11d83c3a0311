/*
 * Response model for a queried image group: a top-level time, image and tag flag, plus nested
 * Image and Date entry shapes.
 */
package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.utils.net.RBResponse;

public class GroupImageBean extends RBResponse {

    /**
     * 查询的图片列表数据
     */
    public class Image {
        public String time;
        public String image;
    }

    /**
     * 日期
     */
    public class Date {
        public String time;
    }

    public String time;
    public String image;
    public boolean tag;
}
