/*
 * With isPositionFixed returning true, the base transform leaves translationX at 0, so pages slide
 * normally and get no content effect.
 */
package com.cyvozo.braintrain.ui.view.flashview;

import android.view.View;

public class FixedPageTransformer extends BasePageTransformer {

    @Override
    public boolean isPositionFixed() {
        return true;
    }

    @Override
    protected void transformContent(View page, float position) {
        // 该转场不施加其他的动画效果
    }
}
