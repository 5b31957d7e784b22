/*
 * Declares one no-argument method, onCancel, for listeners to implement.
 */
package com.cyvozo.braintrain.checkversion.callback;

public interface CancelCallback {

    void onCancel();
}
