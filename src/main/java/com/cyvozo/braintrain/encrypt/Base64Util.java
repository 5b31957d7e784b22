package com.cyvozo.braintrain.encrypt;

import android.util.Base64;

/**
 *  是加解密的使用工具
 */

public class Base64Util {
    /**
     * 解码
     *
     * @param str
     * @return byte[]
     */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    /**
     * 解码
     *
     * @param bytes
     * @return byte[]
     */
    public static byte[] decode(byte[] bytes) {
        return Base64.decode(bytes, Base64.NO_WRAP);
    }

    /**
     * 编码
     *
     * @param str
     * @return string
     */
    public static String encode(byte[] str) {
        if(str==null) return null;
        // NO_WRAP gives one line without line breaks or a trailing newline. A null input returns
        // null, while decode has no such guard.
        return Base64.encodeToString(str, Base64.NO_WRAP);
    }
}
