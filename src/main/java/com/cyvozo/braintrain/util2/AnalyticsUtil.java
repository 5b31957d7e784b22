/*
 * Sends one event ID to three analytics back ends in turn: two SDK agents that take the context,
 * then TrackerFacade, which takes only the ID.
 */
package com.cyvozo.braintrain.util2;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvozo.tracker2.am.base.TrackerFacade;

public class AnalyticsUtil {
    public static void trackEvent(Context context, String eventID) {
        MobclickAgent.onEvent(context, eventID);
        TCAgent.onEvent(context, eventID);
        //am
        TrackerFacade.trackEvent(eventID);
    }
}
