/*
 * Supplies Glide with a fade-in effect. build hands back one shared FadeInAnimation whatever flags
 * Glide passes. Each time an image is delivered, that animation restarts a zero-to-full alpha
 * animation on the target's view.
 */
package com.cyvozo.braintrain.glide;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.GlideAnimationFactory;

public class FadeInAnimationFactory<T extends Drawable> implements GlideAnimationFactory<T>
{

    private final int duration;
    private FadeInAnimation fadeInAnimation = null;

    public FadeInAnimationFactory(int duration)
    {
        this.duration = duration;
    }

    @Override
    public GlideAnimation<T> build(boolean isFromMemoryCache, boolean isFirstResource)
    {
        // The animation is created on the first build and reused afterwards, so every request
        // using this factory shares one instance and one duration.
        if (fadeInAnimation == null)
        {
            fadeInAnimation = new FadeInAnimation(duration);
        }
        return fadeInAnimation;
    }

    public class FadeInAnimation<R> implements GlideAnimation<R>
    {
        private final int duration;
        private AlphaAnimation animation = null;

        public FadeInAnimation(int duration)
        {
            this.duration = duration;
        }

        @Override
        public boolean animate(R current, ViewAdapter adapter)
        {
            View view = adapter.getView();
            if (view != null)
            {
                // Cancels any fade still running on the view before the shared AlphaAnimation is
                // started again.
                view.clearAnimation();
                initAnimation();
                view.startAnimation(animation);
            }
            // Returning false tells Glide the animation did not set the resource, so the target
            // still puts the image in place while the fade runs.
            return false;
        }

        private void initAnimation()
        {
            if (animation == null)
            {
                animation = new AlphaAnimation(0, 1f);
                animation.setDuration(duration);
            }
        }
    }
}
