/*
 * Adds a data payload to the success flag and message that Results carries, holding a unit's
 * title, banner, logo and desc and its server, file_server and config_server addresses. None of
 * these fields has a setter, so they can only be filled from inside the class or by reflection.
 * Any value that is not supplied stays null.
 */
package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.utils.Results;

/**
 * 扫码获取的单位配置
 */
public class ConfigEntity extends Results {

    public DataClass data;

    /**
     * DataClass is an inner, non-static class, so any instance needs an enclosing ConfigEntity.
     */
    public class DataClass {
        private String title;
        private String banner;
        private String logo;
        private String server;
        private String file_server;
        private String desc;
        private String config_server;

        public String getTitle() {
            return title;
        }

        public String getBanner() {
            return banner;
        }

        public String getLogo() {
            return logo;
        }

        public String getServer() {
            return server;
        }

        public String getFile_server() {
            return file_server;
        }

        public String getDesc() {
            return desc;
        }

        public String getConfig_server() {
            return config_server;
        }

        @Override
        public String toString() {
            return "DataClass{" +
                    "title='" + title + '\'' +
                    ", banner='" + banner + '\'' +
                    ", logo='" + logo + '\'' +
                    ", server='" + server + '\'' +
                    ", file_server='" + file_server + '\'' +
                    ", desc='" + desc + '\'' +
                    ", config_server='" + config_server + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints data through DataClass.toString, or the text null when data is missing.
        return "ConfigEntity{" +
                "success=" + isSuccess() +
                ", message='" + getMessage() + '\'' +
                ", data=" + data +
                '}';
    }
}
