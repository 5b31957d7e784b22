package com.cyvozo.braintrain.ui.view.flashview;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * transformPage applies the base transform, then content, then extra, so subclass effects override
 * the base values.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * @param view     Apply the transformation to this page
     * @param position Position of page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the left.
     */
    @Override
    public void transformPage(View view, float position) {
        // 应用基础的转场动画
        applyBaseTransform(view, position);
        // 应用内容的转场动画
        transformContent(view, position);
        // 应用额外的转场动画
        applyExtraTransform(view, position);
    }

    /**
     * 应用内容的转场动画
     *
     * @param view the page content View to perform the transforms on
     *
     */
    protected abstract void transformContent(View view, float position);
    /**
     * 应用基本的转场动画
     *
     * @param view the page content View to perform the transforms on
     *
     */
    protected void applyBaseTransform(View view, float position) {
        // Every property is reset on each call because pager pages are reused. Otherwise a value
        // set for one position would carry over.
        final float width = view.getWidth();

        ViewCompat.setRotationX(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setPivotX(view, 0);
        ViewCompat.setPivotY(view, 0);
        ViewCompat.setTranslationY(view, 0);
        // -width * position cancels the page's own scroll offset. With width 1080 at position 0.5,
        // this gives -540.
        ViewCompat.setTranslationX(view, isPositionFixed() ? 0f : -width * position);

        if (shouldFade()) {
            // view已经离开了屏幕时完全透明
            ViewCompat.setAlpha(view, position <= -1f || position >= 1f ? 0f : 1f);
            view.setEnabled(false);
        } else {
            ViewCompat.setAlpha(view, 1f);
            view.setEnabled(true);
        }
    }

    /**
     * 应用额外的转场动画
     *
     * @param view     the page content View to perform the transforms on
     *
     */
    protected void applyExtraTransform(View view, float position) {
    }

    /**
     * @return true, if alpha fading needed
     */
    protected boolean shouldFade() {
        return true;
    }

    /**
     * @return true, if the position of the page needed to be fixed
     */
    protected boolean isPositionFixed() {
        return false;
    }
}
