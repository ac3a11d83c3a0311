/*
 * Holds app-wide constants, such as preference keys, permission and screen request codes, and a
 * fixed table that maps work-item keys to Work_Entity objects. The table is filled once by a
 * static initializer when the class is first used, and no code here changes it afterwards. The
 * three lookup methods only read it: each checks containsKey before get and falls back to null or
 * 0 for an unknown key, so callers must handle those defaults.
 */
package com.obbelor.wisdomeducation.config;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.Work_Entity;

import java.util.HashMap;
import java.util.Map;

public class Cons {

    public static final boolean IS_DEBUG = false;
    public static final String APP_FOLDER = "Translation";

    public static final String BANNER = "banner";
    public static final String LOGO = "logo";
    public static final String TITLE = "title";
    public static final String DESC = "desc";

    /**
     * These hold the same text as the preference keys that MainUrl reads when it builds its URLs
     * ("server" and "file_server"), so changing one string without the other makes the two classes
     * read different entries.
     */
    public static final String SERVER = "server";
    public static final String FILE_SERVER = "file_server";

    public static final String FILE_BANNER_IMG_ADDRESS = "FILE_BANNER_IMG_ADDRESS";

    public static final String FILE_FIRST_IN_DATA = "FILE_FIRST_IN_DATA";

    /**
     * Plain int codes for permission requests; the two values differ by one and must stay
     * distinct.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1000;
    public static final int REQUEST_PERMISSION_PHOTO = 1001;

    /**
     * Holds the same string as BANNER, so the two constants can be used interchangeably wherever
     * only the value is compared.
     */
    public static final String KEY_BANNER = "banner";

    public static final String PUSH_ALIYUN_APPKEY = "push.aliyun.appKey";                    // 阿里云推送的key
    public static final String PUSH_ALIYUN_ACCESSKEYID = "push.aliyun.accesskeyid";         // 阿里云推送的keyid
    public static final String PUSH_ALIYUN_ACCESSKEYSECRET = "push.aliyun.accesskeysecret"; // 阿里云推送的secret

    public static final String CONFIG_SERVER = "config_server";                            // 访问配置服务器的请求地址
    public static final int REMIND_START_REQUEST_CODE = 10001;                             // 日程列表到日程详情请求码
    public static final int REMIND_START_RESULT_CODE = 100001;                             // 日程列表到日程详情结果码
    public static final int SINGLE_REQUEST_CODE = 10002;                                   // 空白日程列表到 添加日程请求码
    public static final int SINGLE_RESULT_CODE = 100002;                                   // 空白日程列表到 添加日程结果码

    /**
     * Keyed by strings, not numbers, so a lookup must pass the exact text, for example "1001" and
     * not "01001"; it is private, so the lookup methods below are the only way in.
     */
    private static Map<String, Work_Entity> works;

    static {
        // Runs once during class initialization, before any static method here can return, so
        // every lookup sees the full table.
        works = new HashMap<>();
        // 添加 标题
        works.put("-2", new Work_Entity(0, R.drawable.shape_stroke));
        // The two-digit keys "10" to "60" use the one-argument constructor with a string resource
        // only and pass no icon.
        works.put("10", new Work_Entity(R.string.work_entity_title1));
        works.put("20", new Work_Entity(R.string.work_entity_title2));
        works.put("30", new Work_Entity(R.string.work_entity_title3));
        works.put("40", new Work_Entity(R.string.work_entity_title4));
        works.put("50", new Work_Entity(R.string.work_entity_title5));
        works.put("60", new Work_Entity(R.string.work_entity_title6));
        // 添加 图标，文字
        works.put("-2", new Work_Entity(0, R.drawable.shape_stroke));
        // 图标，文字内容
        works.put("1001", new Work_Entity(R.string.work_entity_text1, R.mipmap.tab_work_icon1));
        // The four-digit keys pass a text resource and an icon resource, and their first digit
        // matches the leading digit of one title key. The table ends with 31 entries: one "-2",
        // six titles and 24 of these.
        works.put("1002", new Work_Entity(R.string.work_entity_text2, R.mipmap.tab_work_icon2));
        works.put("1003", new Work_Entity(R.string.work_entity_text3, R.mipmap.tab_work_icon3));
        works.put("1004", new Work_Entity(R.string.work_entity_text4, R.mipmap.tab_work_icon5));
        works.put("1005", new Work_Entity(R.string.work_entity_text5, R.mipmap.tab_work_icon26));
        works.put("2001", new Work_Entity(R.string.work_entity_text6, R.mipmap.tab_work_icon20));
        works.put("2002", new Work_Entity(R.string.work_entity_text7, R.mipmap.tab_work_icon19));
        works.put("3001", new Work_Entity(R.string.work_entity_text8, R.mipmap.fawendaiban));
        works.put("3002", new Work_Entity(R.string.work_entity_text9, R.mipmap.fawenchaxun));
        works.put("3003", new Work_Entity(R.string.work_entity_text10, R.mipmap.shouwendaiban));
        works.put("3004", new Work_Entity(R.string.work_entity_text11, R.mipmap.shouwenchaxun));
        works.put("4001", new Work_Entity(R.string.work_entity_text12, R.mipmap.tab_work_icon7));
        works.put("4002", new Work_Entity(R.string.work_entity_text13, R.mipmap.tab_work_icon8));
        works.put("4003", new Work_Entity(R.string.work_entity_text14, R.mipmap.tab_work_icon9));
        works.put("4004", new Work_Entity(R.string.work_entity_text15, R.mipmap.tab_work_icon10));
        works.put("4005", new Work_Entity(R.string.work_entity_text16, R.mipmap.tab_work_icon11));
        works.put("5001", new Work_Entity(R.string.work_entity_text17, R.mipmap.tab_work_icon12));
        works.put("5002", new Work_Entity(R.string.work_entity_text18, R.mipmap.tab_work_icon15));
        works.put("5003", new Work_Entity(R.string.work_entity_text19, R.mipmap.tab_work_icon13));
        works.put("5004", new Work_Entity(R.string.work_entity_text20, R.mipmap.tab_work_icon14));
        works.put("6001", new Work_Entity(R.string.work_entity_text21, R.mipmap.tab_work_icon25));
        works.put("6002", new Work_Entity(R.string.work_entity_text22, R.mipmap.tab_work_icon24));
        works.put("6003", new Work_Entity(R.string.work_entity_text23, R.mipmap.queqinchaxun));
        works.put("6004", new Work_Entity(R.string.work_entity_text24, R.mipmap.tab_work_icon26));
    }

    /**
     * Returns the entry's getTitle result, or null when the key is absent. A null key also gives
     * null, because HashMap allows null lookups and no null key was stored.
     */
    public static String getWorkName(String key) {
        if (works.containsKey(key)) {
            return works.get(key).getTitle();
        }
        return null;
    }

    /**
     * Returns the entry's getResId result, or 0 for an unknown key; for example
     * getWorkIconRes("99") takes the fallback and returns 0.
     */
    public static int getWorkIconRes(String key) {
        if (works.containsKey(key)) {
            return works.get(key).getResId();
        }
        return 0;
    }

    /**
     * Returns the stored entry itself rather than a copy, so a change made through the returned
     * object is seen by every later lookup of the same key.
     */
    public static Work_Entity getWorkInfo(String key) {
        if (works.containsKey(key)) {
            return works.get(key);
        }
        return null;
    }
}
