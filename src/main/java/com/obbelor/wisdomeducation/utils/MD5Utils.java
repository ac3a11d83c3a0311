/*
 * Computes MD5 digests as lowercase hex strings, either of a string's bytes or of a whole file's
 * contents. Both give 32 hex characters. Most errors are logged and give null, but a file that
 * cannot be opened throws FileNotFoundException.
 */
package com.obbelor.wisdomeducation.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Utils {
    /**
     * 参数为字符串的MD5摘要
     */
    public static String encode(String text) {
        try {
            // 1,指定摘要算法类型
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 2,将需要处理的字符串转换成byte类型的数据,然后进行哈希过程
            byte[] bs = messageDigest.digest(text.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            // 3,循环遍历bs,然后让其生成32位字符串
            for (byte b : bs) {
                // Masking turns a signed byte into 0..255, so byte -1 becomes 255 and prints as
                // "ff" rather than "ffffffff".
                int i = b & 0xff;
                // int类型的i转换成一个16进制的字符串
                String hexString = Integer.toHexString(i);
                // A value below 16 has one hex digit, e.g. 10 gives "a", padded to "0a" so every
                // byte takes two characters.
                if (hexString.length() == 1) {
                    // 如果是1位的话,补0
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexString);
            }
            // 4,返回摘要后的字符串
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including one from a null text, ends here with null.
        return null;
    }

    /**
     * 参数为文件的MD5摘要
     */
    public static String encode(File file) throws FileNotFoundException {
        String value = null;
        // Opened outside the try, so FileNotFoundException goes to the caller.
        FileInputStream fis = new FileInputStream(file);
        try {
            // Maps the whole file read-only, from offset 0 to file.length().
            MappedByteBuffer byteBuffer = fis.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(byteBuffer);
            // Signum 1 keeps the value positive; leading zeros are kept, so the value has the 32
            // chars that encode(String) gives.
            BigInteger bigInteger = new BigInteger(1, digest.digest());
            value = String.format("%032x", bigInteger);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays null if mapping or hashing failed.
        return value;
    }
}
