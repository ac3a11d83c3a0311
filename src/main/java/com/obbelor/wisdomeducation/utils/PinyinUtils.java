/*
 * Turns Chinese text into lowercase, toneless pinyin with pinyin4j, either as the full spelling or
 * as one initial per character. Both public methods walk the text char by char, take the first
 * reading of each char through firstPinyin, and keep any char without a reading unchanged.
 */
package com.obbelor.wisdomeducation.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinyinUtils {

    /**
     * A fresh format is built per call, so a reading carries neither capitals nor any tone mark or
     * number.
     */
    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        return format;
    }

    /**
     * 第一个读音，不是汉字时返回 null
     */
    private static String firstPinyin(char c, HanyuPinyinOutputFormat format) {
        try {
            // A character with several readings returns them all; only the first is used, so the
            // choice is the order pinyin4j gives.
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 全拼（小写、无声调），非汉字原样保留，如 "张三a" -> "zhangsana"
     */
    public static String getPingYin(String text) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = firstPinyin(c, format);
            sb.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * 每个字拼音的首字母，非汉字原样保留，如 "张三" -> "zs"
     */
    public static String getFirstSpell(String text) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = firstPinyin(c, format);
            // Takes the first letter of the reading: 张 gives "zhang" and so 'z', while 'a' has no
            // reading and is appended as is.
            sb.append(pinyin != null ? pinyin.charAt(0) : c);
        }
        return sb.toString();
    }
}
