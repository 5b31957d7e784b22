package com.cyvozo.netlib.utils;

/**
 * 如需修改Host, 在{@link HttpUtil#getHost()} 中修改
 */

public class HttpUtil {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private HttpUtil(){
        throw new UnsupportedOperationException();
    }

    public static String getHost() {
        return "https://api-gateway.example/";
    }

    public static String getH5Host(){
        return "https://web.example/";
    }
}
