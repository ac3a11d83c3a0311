/*
 * Two-level tag model: each TagsEntity names a group and lists TagInfo entries, each with a name
 * and an image id string.
 */
package com.obbelor.wisdomeducation.bean;

import java.util.ArrayList;

public class HotelEntity {
    public ArrayList<TagsEntity> allTagsList;

    public class TagsEntity {
        public String tagsName;
        public ArrayList<TagInfo> tagInfoList;

        public class TagInfo {
            public String tagName;
            public String tagImgId;
        }
    }
}
