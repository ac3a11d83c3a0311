/*
 * Helper that cuts a string down to its last few characters.
 */
package com.obbelor.wisdomeducation.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 取字符串最后 count 个字符（头像上显示的名字），不足 count 个时返回整个字符串
     */
    public static String getLaterFew(String text, int count) {
        if (text.length() <= count) {
            return text;
        }
        // For example, "张三丰" with count 2 starts at index 3 - 2 = 1 and gives "三丰".
        return text.substring(text.length() - count);
    }
}
