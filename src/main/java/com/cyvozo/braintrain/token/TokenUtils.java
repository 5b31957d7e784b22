/*
 * Small helpers for the token handshake: the current time, random codes of distinct characters,
 * and padding a code out to a 16-character AES key.
 */
package com.cyvozo.braintrain.token;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * token相关工具类
 */
public class TokenUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 获取当前时间的毫秒数
     */
    public static long getCurrentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 获取指定长度的数字字母组合的字符串
     */
    public static String randomAlphanumeric(int len) {
        StringBuilder sb = new StringBuilder();
        String dict = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char[] characterArr = dict.toCharArray();
        for (int i = 0; i < len; i++) {
            char temp = characterArr[RANDOM.nextInt(characterArr.length)];
            // A character already drawn is rejected and the step retried via i--, so the result
            // never repeats a character. len must therefore not exceed the 36 available
            // characters, or the loop cannot finish.
            if (sb.toString().contains(String.valueOf(temp))) {
                i--;
            } else {
                sb.append(temp);
            }
        }
        return sb.toString();
    }

    public static String padToKeyLength(String encryptKey) {
        // Any input becomes exactly 16 characters: short codes are filled with the appended
        // letters, and longer ones are cut to their first 16.
        String padKey = encryptKey + "ABCDEFGHIJKLMNOP";
        return padKey.substring(0, 16);
    }
}
