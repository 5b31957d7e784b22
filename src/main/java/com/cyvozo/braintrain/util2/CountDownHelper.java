/*
 * Adapts CountDownTimer to a listener. Each tick passes on the remaining milliseconds, and the
 * finish callback always reports success as true after the timer is cancelled. A null listener
 * simply receives nothing, and the timer still runs.
 */
package com.cyvozo.braintrain.util2;

import android.os.CountDownTimer;

public class CountDownHelper extends CountDownTimer {

    private Listener listener;

    public CountDownHelper(long millisInFuture, long countDownInterval, Listener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        cancel();
        if (listener != null) {
            listener.onFinish(true);
        }
    }

    public interface Listener {

        void onTick(long millisUntilFinished);

        void onFinish(boolean success);
    }
}
