/*
 * A RecyclerView whose flings lose all vertical speed and two thirds of their horizontal speed.
 */
package com.cyvozo.braintrain.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 减弱水平惯性滚动并禁止竖直惯性滚动的RecyclerView
 */
public class NoFlingRecyclerView extends RecyclerView {

    public NoFlingRecyclerView(@NonNull Context context) {
        super(context);
    }

    public NoFlingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFlingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Integer division: a horizontal velocity of 3000 px/s becomes 1000, and 2 becomes 0. The
        // vertical velocity is always passed as 0.
        return super.fling(velocityX / 3, 0);  // 此处的3为滚动比例，如果你的效果未达到理想效果，可以修改
    }

}
