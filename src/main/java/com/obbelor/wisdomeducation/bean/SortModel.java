/*
 * A group member whose name is read from outside and whose index letter callers set afterwards
 * through setLetters.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 群成员（"users" 中的元素），letters 为按拼音得到的首字母（A-Z 或 #）
 */
public class SortModel {

    private String name;
    private String letters;

    public String getName() {
        return name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
