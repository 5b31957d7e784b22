package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for the SmartRefreshLayout library (not served): only the members this app calls.
 * The child implementing the header interface sits above the top edge, the first other child is
 * the content filling the layout. A downward drag while the content is scrolled to its top moves
 * both by half the finger's travel; let go past the header's height, it stays open, refreshes and
 * calls the listener until finishRefresh() closes it. Other children are put below the layout, out of sight.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    private RefreshHeader header;
    private View content;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private int offset, headerHeight;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the refresh listener.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Finishes a running refresh: the header closes after the delay it asks for. Does nothing
     * when no refresh runs.
     */
    public void finishRefresh() {
        if (state != RefreshState.Refreshing) return;
        int delay = header.onFinish(this, true);
        // The header sees Refreshing go straight to None; the library passes through further
        // closing states such as RefreshFinish.
        setState(RefreshState.None);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, delay);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(width, child == content ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == content ? 0 : header != null && child == header.getView() ? -child.getMeasuredHeight() : getHeight();
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (header != null && headerHeight != header.getView().getMeasuredHeight()) {
            headerHeight = header.getView().getMeasuredHeight();
            header.onInitialized(this, headerHeight, headerHeight * 3);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drags are found only by intercepting touches; the library also takes nested scroll
        // events from the content, which this layout ignores.
        return startsDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!startsDrag(ev)) {
            // Claims the down event so later moves come here when no child takes them.
            return action == MotionEvent.ACTION_DOWN;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // The pull is linear, half the finger's travel, with a hard stop at three header
            // heights; the library slows it with a damping curve instead.
            moveTo((int) Math.max(0, Math.min((ev.getY() - downY) / 2, headerHeight * 3)));
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (offset >= headerHeight) {
                setState(RefreshState.Refreshing);
                header.onStartAnimator(this, headerHeight, headerHeight * 3);
                animateTo(headerHeight);
                if (refreshListener != null) refreshListener.onRefresh(this);
            } else {
                setState(RefreshState.None);
                animateTo(0);
            }
        }
        return true;
    }

    /**
     * Notes where the finger went down; true from the move that makes a downward pull (past the
     * touch slop, more down than sideways) while the content is at its top and no refresh runs.
     */
    private boolean startsDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && header != null && state == RefreshState.None) {
            float dy = ev.getY() - downY;
            dragging = dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                    && (content == null || !content.canScrollVertically(-1));
        }
        return dragging;
    }

    private void moveTo(int y) {
        offset = y;
        header.getView().setTranslationY(y);
        if (content != null) content.setTranslationY(y);
        float percent = headerHeight == 0 ? 0 : 1f * y / headerHeight;
        if (dragging) {
            header.onPulling(percent, y, headerHeight, headerHeight * 3);
        } else {
            header.onReleasing(percent, y, headerHeight, headerHeight * 3);
        }
    }

    private void animateTo(int y) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(offset, y).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        if (newState != state) {
            RefreshState oldState = state;
            state = newState;
            header.onStateChanged(this, oldState, newState);
        }
    }
}
