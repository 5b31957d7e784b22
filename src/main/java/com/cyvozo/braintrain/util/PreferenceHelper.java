/*
 * Static wrapper over the app's default SharedPreferences. Writes use commit, so each one blocks
 * until it is stored, and reads fall back to defaults when a key is missing.
 */
package com.cyvozo.braintrain.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvozo.braintrain.BTApplication;

public class PreferenceHelper {
    /**
     * Set when the class loads, so BTApplication.getContext() must already return a context before
     * first use.
     */
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BTApplication.getContext());

    public static void saveString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean isFirstInstalled() {
        // Returns true when the key was never written and false only when prefs is null.
        return prefs == null ? false : prefs.getBoolean("first_installed", true);
    }


    public static String getRsaPubKey() {
        return prefs == null ? "" : prefs.getString("key_rsa_pub_key", "");
    }

    public static String getTokenOrigin() {
        return prefs == null ? "" : prefs.getString("key_token_origin", "");
    }

}
