/*
 * Converts dp to pixels using the system display density, rounded to the nearest pixel: 10 dp at
 * density 2.75 gives (int)(27.5 + 0.5) = 28.
 */
package com.cyvozo.braintrain.util2;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为px(像素)
     */
    public static int dpToPx(double dpValue) {
        final float scale = getDensity();
        return (int) (dpValue * scale + 0.5);
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
