/*
 * Gives a view a rounded background with a soft shadow around it. apply switches the view to a
 * software layer and installs a ShadowDrawable. That drawable's paint carries the shadow layer,
 * and it draws a round rectangle inset by the shadow radius so the blur has room inside the view's
 * bounds. Colors are read from the config once, in the constructor; radii are read again on every
 * draw.
 */
package com.cyvozo.uikit.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.cyvozo.uikit.shadow.config.ShadowConfig;

/**
 * 给视图设置带阴影的圆角背景：背景矩形四周各缩进阴影半径，阴影画在缩进的空白里。
 */
public class ShadowHelper {

    public static void apply(View view, ShadowConfig config) {
        // setShadowLayer 只在软件绘制时生效
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, new ShadowDrawable(config));
    }

    private static class ShadowDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final ShadowConfig config;

        ShadowDrawable(ShadowConfig config) {
            this.config = config;
            paint.setColor(config.getBackgroundColor());
            // Zero offsets spread the blur evenly on all four sides, and the blur radius equals
            // the inset used in draw.
            paint.setShadowLayer(config.getShadowRadius(), 0, 0, config.getShadowColor());
        }

        @Override
        public void draw(Canvas canvas) {
            rect.set(getBounds());
            // Example: bounds of 200x100 with a shadow radius of 8 give a rect from (8,8) to
            // (192,92).
            rect.inset(config.getShadowRadius(), config.getShadowRadius());
            canvas.drawRoundRect(rect, config.getCornerRadius(), config.getCornerRadius(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
