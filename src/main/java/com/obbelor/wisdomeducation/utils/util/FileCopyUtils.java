/*
 * Copies all characters from a Reader to a Writer in 4096-char chunks.
 */
package com.obbelor.wisdomeducation.utils.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * 字符流复制
 */
public class FileCopyUtils {

    /**
     * 把 in 的内容全部写入 out，结束后关闭两者，返回复制的字符数
     */
    public static int copy(Reader in, Writer out) throws IOException {
        try {
            int count = 0;
            char[] buffer = new char[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                count += len;
            }
            out.flush();
            return count;
        } finally {
            in.close();
            out.close();
        }
    }
}
