package com.obbelor.wisdomeducation.utils;

import java.util.List;

public class ObjectUtils {
    /**
     * 判断List是否为空
     *
     * @param list
     * @param <D>
     * @return
     */
    public static <D> boolean isEmpty(List<D> list) {
        // Null and an empty list are both treated as empty.
        return null == list || list.isEmpty();
    }
}
