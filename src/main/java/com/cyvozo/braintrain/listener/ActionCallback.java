package com.cyvozo.braintrain.listener;

/**
 * Two outcomes: the user confirms, or the dialog is dismissed.
 */
public interface ActionCallback {

    public void onConfirm();

    public void onDismiss();
}
