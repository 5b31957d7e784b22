/*
 * A text view that lets code replace only its top compound drawable at run time.
 */
package com.cyvozo.uikit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 可在代码中设置上方图标的 TextView（如网络加载的图片），其余方向的图标保持不变。
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 以图片本身尺寸设置为上方图标
     */
    public void setDrawableTop(Drawable drawable) {
        // getCompoundDrawables returns left, top, right and bottom in that order. Indexes 0, 2 and
        // 3 are passed back unchanged, so only the top slot changes, and the new drawable is sized
        // to its own dimensions.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawable, drawables[2], drawables[3]);
    }
}
