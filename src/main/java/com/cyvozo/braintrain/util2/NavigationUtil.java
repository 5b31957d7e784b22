/*
 * Starts app screens from an Activity. The two generic startActivity overloads put an optional
 * Bundle under the extra key "data", and one of them also puts a Serializable under
 * "serializableKey"; both may request a scene transition. The named helpers start the main, web
 * view and login screens only when the given Context is an Activity, and do nothing otherwise.
 */
package com.cyvozo.braintrain.util2;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.ui.activity.WebViewActivity;

import java.io.Serializable;

public class NavigationUtil {

    public static void startActivity(Activity currActivity, Class nextActivity, Bundle bundle, boolean withAnimation) {
        Intent intent = new Intent(currActivity, nextActivity);
        if (bundle != null) {
            // The bundle is nested as a single extra, so the target must read
            // getBundleExtra("data") rather than its own top-level extras.
            intent.putExtra("data", bundle);
        }
        if (withAnimation) {
            currActivity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(currActivity).toBundle());
        } else {
            currActivity.startActivity(intent);
        }
    }

    public static void startActivity(Activity currActivity, Class nextActivity, Bundle bundle, Serializable serializable, boolean withAnimation) {
        Intent intent = new Intent(currActivity, nextActivity);
        if (serializable != null) {
            intent.putExtra("serializableKey", serializable);
        }
        if (bundle != null) {
            intent.putExtra("data", bundle);
        }
        if (withAnimation) {
            currActivity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(currActivity).toBundle());
        } else {
            currActivity.startActivity(intent);
        }
    }

    public static void startMainActivity(Context context, boolean showPrepareOKDialog) {
        // A non-Activity context is ignored silently: the caller gets no error and nothing starts.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("extra_show_prepare_ok_dialog", showPrepareOKDialog);
            context.startActivity(intent);
        }
    }

    public static void startWebViewActivity(Context context, String url) {
        // A null or empty URL returns before the context is checked.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context instanceof Activity) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("braintrain.intent.extra.WEBVIEW_URL", url);
            context.startActivity(intent);
        }
    }

    public static void startLoginActivity(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
}
