package com.obbelor.wisdomeducation.utils;

import android.util.Base64;

/**
 * Base64 解码（编码一侧见 FileUtils.makeBase64）
 */
public class Base64Util {

    /**
     * 解码 Base64 字符串，不是合法 Base64 时返回 null
     */
    public static byte[] decode(String input) {
        try {
            return Base64.decode(input, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
