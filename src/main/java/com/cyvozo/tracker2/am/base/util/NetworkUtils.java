/*
 * Network helpers for the tracker: a reachability check using the tracker's context, a rough
 * connection-type label, and a cached public IP. The IP is fetched in the background through
 * Uploader.fetchIp and kept in a static field. getDeviceIp therefore returns an empty string until
 * requestDeviceIp has been called and a successful reply has arrived; after that, callers read
 * whatever value was stored last.
 */
package com.cyvozo.tracker2.am.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.cyvozo.tracker2.am.base.ZMTracker;
import com.cyvozo.tracker2.am.base.net.IpResponse;
import com.cyvozo.tracker2.am.base.net.Uploader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkUtils {
    /**
     * 检查网络可用性
     */
    public static boolean isNetworkAvailable() {
        // Returns false when the tracker has no context, when no network is active, or when any
        // step throws.
        try {
            Context context = ZMTracker.getInstance().getContext();
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo returns null when no network is active, and that case is
                // reported as unavailable.
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule as in DeviceInfo: an exception thrown during the check counts as not granted.
     */
    private static boolean hasPermission(Context context, String perm) {
        boolean hasThePermission = false;

        try {
            int checkResult = ContextCompat.checkSelfPermission(context, perm);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                hasThePermission = true;
            }
        } catch (Exception ex) {

        }
        return hasThePermission;
    }

    /**
     * Returns WIFI, 2G, 3G, 4G or NULL. NULL is the literal string, not a null reference, and
     * marks a missing permission or a mobile type that is not listed.
     */
    public static String getNetworkType(Context context) {
        String networkType = "NULL";

        // Without ACCESS_NETWORK_STATE, no lookup is made at all.
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return networkType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Wi-Fi comes first: a Wi-Fi network that is connected or connecting returns before
            // the mobile type is read, even when mobile data is also up.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return "WIFI";
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the radio technology to a generation label; for example, NETWORK_TYPE_HSPAP gives
        // 3G and NETWORK_TYPE_LTE gives 4G. Any type not listed, such as NETWORK_TYPE_NR, falls to
        // the default and gives NULL.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "3G";
                break;
            default:
                networkType = "NULL";
        }


        return networkType;
    }

    /**
     * Cached result of requestDeviceIp, written from the Retrofit callback; it starts empty.
     */
    private static String deviceIp = "";

    public static String getDeviceIp() {
        return deviceIp;
    }

    /**
     * Starts the request and returns at once, and the result reaches deviceIp only later. Each
     * call sends a new request, and RetrofitManager.init must have run first.
     */
    public static void requestDeviceIp() {
        Logger.log("getDeviceIp ");
        Call<IpResponse> call = Uploader.fetchIp();
        call.enqueue(new Callback<IpResponse>() {
            @Override
            public void onResponse(Call<IpResponse> call, Response<IpResponse> response) {
                // Only a parsed body whose code is "0" updates the cache. Retrofit gives a null
                // body for error HTTP statuses, which leaves the old value in place.
                if (response != null) {
                    IpResponse ipResponse = response.body();
                    if (ipResponse != null) {
                        if ("0".equals(ipResponse.code)) {
                            if (ipResponse.data != null) {
                                // A success reply whose ip is null stores null, so getDeviceIp can
                                // then return null.
                                deviceIp = ipResponse.data.ip;
                                Logger.log("getDeviceIp onResponse ip = " + deviceIp);
                            } else {
                                Logger.log("getDeviceIp onResponse ip = null");
                            }
                        } else {
                            // A non-zero code logs the server's message and keeps the previous IP.
                            Logger.log("getDeviceIp onResponse " + ipResponse.message);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<IpResponse> call, Throwable t) {
                // Network and parse failures are only logged, and deviceIp keeps its last value.
                Logger.log("getDeviceIp onFailure " + t.getMessage());
            }
        });
    }
}
