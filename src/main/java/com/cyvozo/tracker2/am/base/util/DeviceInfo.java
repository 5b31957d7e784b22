/*
 * Reads device identifiers for tracking: a carrier label taken from the SIM subscriber ID, and the
 * Android ID from secure settings. Each lookup catches exceptions and falls back to a null carrier
 * or an empty ID instead of throwing to the caller.
 */
package com.cyvozo.tracker2.am.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    /**
     * Maps five-digit subscriber-ID prefixes to carrier display names, with several prefixes
     * sharing one name; it is matched by prefix, not by exact key.
     */
    private static final Map<String, String> carrierMap = new HashMap<String, String>() {
        {
            put("46000", "中国移动");
            put("46002", "中国移动");
            put("46007", "中国移动");
            put("46008", "中国移动");

            put("46001", "中国联通");
            put("46006", "中国联通");
            put("46009", "中国联通");

            put("46003", "中国电信");
            put("46005", "中国电信");
            put("46011", "中国电信");
        }
    };

    public static String getCarrier(Context context) {
        try {
            // Reading the subscriber ID needs READ_PHONE_STATE; without it this returns null and
            // no carrier is reported.
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.
                            getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        // Only a non-empty ID gets mapped, so a missing SIM or a null ID also ends
                        // in null.
                        String subscriberId = telephonyManager.getSubscriberId();
                        if (!TextUtils.isEmpty(subscriberId)) {
                            return mapCarrier(subscriberId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception thrown during the check counts as not granted.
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

    private static String mapCarrier(String subscriberId) {
        if (!TextUtils.isEmpty(subscriberId)) {
            // HashMap order is not fixed, but every key has five characters and all keys differ,
            // so at most one can prefix a given ID; for example, an ID starting 46001 matches only
            // that key.
            for (Map.Entry<String, String> entry : carrierMap.entrySet()) {
                if (subscriberId.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        // An ID with no known prefix gets a fixed fallback label, so a readable SIM never produces
        // null here.
        return "其他";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Stays empty if the settings read throws, and EventProperties then records UNKNOWN.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }
}
