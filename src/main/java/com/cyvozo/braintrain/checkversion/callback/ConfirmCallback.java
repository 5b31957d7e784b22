/*
 * Single-method listener interface whose onConfirm takes no arguments and returns nothing.
 */
package com.cyvozo.braintrain.checkversion.callback;

public interface ConfirmCallback {

    void onConfirm();
}
