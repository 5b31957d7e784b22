/*
 * Listener with a no-argument onSettled and an onPositionChanged hook that receives an int idx.
 */
package com.cyvozo.braintrain.listener;

public interface ScrollCallback {

    void onSettled();

    void onPositionChanged(int idx);

}
