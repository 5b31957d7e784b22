/*
 * Posts a CommonEvent on the default EventBus, marked successful, with the given code as its event
 * type and no data.
 */
package com.cyvozo.braintrain.checkversion.util;

import com.cyvozo.braintrain.checkversion.v2.event.CommonEvent;

import org.greenrobot.eventbus.EventBus;

public class VersionEvents {

    public static void postVersionEvent(int code) {
        CommonEvent event = new CommonEvent<>();
        event.setSuccessful(true);
        event.setEventType(code);
        EventBus.getDefault().post(event);
    }

}
