/*
 * Attendance data: two static fields hold the record list and time window shared by all code in
 * the process, with nested shapes for a record, the time settings and a geofence area.
 */
package com.obbelor.wisdomeducation.bean;

import java.util.ArrayList;

/**
 * 考勤的bean
 */
public class AttenceBean {

    /**
     * Static, so there is one list for the whole process no matter how many instances exist; it
     * stays null until assigned.
     */
    public static ArrayList<Attence> attenceList;
    public static Times attenceTimes;

    /**
     * 考勤记录
     */
    public class Attence {

        public String time;
        public String type;
        public String status;
        public String result;
    }

    /**
     * 考勤时间
     */
    public static class Times {
        public String type;
        public String amEndTime;
        public String pmStartTime;
        public String startTime;
        public String endTime;
        public String lastTime;

    }


    /**
     * Coordinates and radius are kept as strings, so any distance check must parse them first.
     */
    public class Area {
        public String longitude;
        public String latitude;
        public String radius;

        @Override
        public String toString() {
            return "Area{" +
                    "longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", radius='" + radius + '\'' +
                    '}';
        }
    }


}
