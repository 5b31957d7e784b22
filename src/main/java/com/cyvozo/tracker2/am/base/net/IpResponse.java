/*
 * Gson shape of the IP reply; NetworkUtils treats code "0" as success and reads data.ip.
 */
package com.cyvozo.tracker2.am.base.net;

public class IpResponse {
    public String code;
    public String message;
    public IpData data;


    public static class IpData {
        public String ip;
    }
}
