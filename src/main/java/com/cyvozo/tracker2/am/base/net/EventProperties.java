/*
 * Gathers device facts (OS name and version, manufacturer, model, screen size, carrier, device id,
 * language) into a flat map of strings keyed by dollar-prefixed names. Callers construct it, call
 * collect once with a Context, and then read the result through getProperties, which returns the
 * live map itself.
 */
package com.cyvozo.tracker2.am.base.net;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyvozo.tracker2.am.base.util.DeviceInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventProperties {
    private Map<String,String> properties;

    public EventProperties(){
        properties = new HashMap<>();
    }

    /**
     * Returns the backing map itself, so changes made by a caller show up here too; it stays empty
     * until collect runs.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Fills the map in place, and a second call overwrites the same keys. Null or empty platform
     * values become UNKNOWN rather than being left out.
     */
    public void collect(Context context) {
        properties.put("$os", "Android");
        properties.put("$os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
        properties.put("$device_manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
        properties.put("$device_model", TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Both sizes start from the display metrics, which may leave out system bars; only the
        // height is replaced below.
        properties.put("$screen_height", "" + displayMetrics.heightPixels);
        properties.put("$screen_width", "" + displayMetrics.widthPixels);
        try {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealSize exists only from API 17, so older devices keep the height from the
            // metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                if (mWindowManager != null) {
                    mWindowManager.getDefaultDisplay().getRealSize(point);
                    properties.put("$screen_height",""+point.y);
                }
            }
        }catch (Exception e){
            // On any failure during the window lookup, the height falls back to the value from the
            // metrics.
            properties.put("$screen_height",""+displayMetrics.heightPixels);
        }

        String carrier = DeviceInfo.getCarrier(context);
        // Carrier is the only key that is left out entirely when unknown; the others get UNKNOWN.
        if (!TextUtils.isEmpty(carrier)) {
            properties.put("$carrier", carrier);
        }


        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            properties.put("$device_id", androidId);
        } else {
            properties.put("$device_id", "UNKNOWN");
        }


        // This default is kept if the locale lookup throws.
        String language = "UNKNOWN";
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        properties.put("$os_language", language);
    }
}
