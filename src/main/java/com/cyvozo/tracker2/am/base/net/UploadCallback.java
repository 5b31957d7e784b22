/*
 * Single-method listener that is given one TrackEvent.
 */
package com.cyvozo.tracker2.am.base.net;

public interface UploadCallback {
    void onEvent(TrackEvent event);
}
