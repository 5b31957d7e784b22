/*
 * Rocks a view back and forth about its centre through one full sine wave per animation cycle. The
 * framework calls initialize first, and it stores the view size that applyTransformation uses as
 * the pivot.
 */
package com.cyvozo.braintrain.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *  绕中心来回摇摆的动画
 */

public class SwingAnimation extends Animation {
    private int width;
    private int height;
    public SwingAnimation(){
        super();
    }
    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        this.width = width;
        this.height = height;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final double amplitude = 1f;//振幅参数
        // The angle at 0.25 is +1 degree and at 0.75 is -1 degree. At 0 and 1 it is back to 0.
        double degrees = amplitude * Math.sin((interpolatedTime*(Math.PI*2)));
        t.getMatrix().setRotate((float)degrees,width/2,height/2);
        super.applyTransformation(interpolatedTime, t);
    }

}
