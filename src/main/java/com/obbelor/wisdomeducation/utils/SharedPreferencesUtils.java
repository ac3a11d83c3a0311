package com.obbelor.wisdomeducation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings of the app (server addresses, account, token, user) in one preferences file.
 */
public class SharedPreferencesUtils {

    /**
     * Name of the preferences file.
     */
    public static final String FILE_NAME = "wisdom_education";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a text value; a null value removes the key.
     */
    public static void setParam(Context context, String key, Object object) {
        getPreferences(context).edit().putString(key, (String) object).apply();
    }

    /**
     * The stored text of key, or defaultObject when nothing is stored.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        return getPreferences(context).getString(key, (String) defaultObject);
    }

    /**
     * Resets key to the given empty value.
     */
    public static void clearData(Context context, String key, String emptyValue) {
        getPreferences(context).edit().putString(key, emptyValue).apply();
    }
}
