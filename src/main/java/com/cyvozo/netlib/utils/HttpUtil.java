package com.cyvozo.netlib.utils;

/**
 * 如需修改Host, 在{@link HttpUtil#getHost()} 中修改; the Java system property braintrain.server (a base URL
 * ending in "/") replaces both hosts.
 */

public class HttpUtil {

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private HttpUtil(){
        throw new UnsupportedOperationException();
    }

    public static String getHost() {
        return System.getProperty("braintrain.server", "https://api-gateway.example/");
    }

    public static String getH5Host(){
        return System.getProperty("braintrain.server", "https://web.example/");
    }
}
