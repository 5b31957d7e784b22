/*
 * Reports whether the active network is connected, using ConnectivityManager. A missing service or
 * no active network both give false, and the context must not be null.
 */
package com.cyvozo.braintrain.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (null != mConnectivityManager) {
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (null != info) {
                isConnected = info.isConnected();
            }
        }

        return isConnected;
    }
}
