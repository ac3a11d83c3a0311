/*
 * Adds a data payload to the success flag and message of Results, holding the user's id, name,
 * headImage, phone, sex, birthday, address and roles. These fields have no setters, so they can
 * only be filled from inside the class or by reflection. Any field not supplied stays null; that
 * includes roles, so callers must check it before iterating.
 */
package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.utils.Results;

import java.util.ArrayList;

/**
 * 我的信息
 */
public class MyInfoEntity extends Results {

    public Data data;

    /**
     * Data is an inner, non-static class, so any instance needs an enclosing MyInfoEntity.
     */
    public class Data {
        private String id;
        private String name;
        private String headImage;
        private String phone;
        /**
         * "1" 男, "2" 女
         */
        private String sex;
        /**
         * 毫秒时间戳的字符串
         */
        private String birthday;
        private String address;
        private ArrayList<String> roles;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getPhone() {
            return phone;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it show up here.
         */
        public ArrayList<String> getRoles() {
            return roles;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", headImage='" + headImage + '\'' +
                    ", phone='" + phone + '\'' +
                    ", sex='" + sex + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", address='" + address + '\'' +
                    ", roles=" + roles +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints data through Data.toString, or the text null when data is absent.
        return "MyInfoEntity{" +
                "success=" + isSuccess() +
                ", message='" + getMessage() + '\'' +
                ", data=" + data +
                '}';
    }
}
