/*
 * Starts ObjectAnimator animations on a view's translationX or rotation property, from start to
 * end. Each call returns once the animation has started, and both methods use the 300 ms duration
 * held in the static field.
 */
package com.cyvozo.braintrain.util2;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtil {

    private static int animDuration = 300;

    public static void animateTranslationX(View v, float start, float end) {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(v, "translationX", start, end);
        xAnimator.setDuration(animDuration);
        xAnimator.start();
    }

    public static void animateRotation(View v, float start, float end) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(v, "rotation", start, end);
        rotationAnimator.setDuration(animDuration);
        rotationAnimator.start();
    }
}
