package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA animation player library (an animation renderer, not served): only the
 * members this app calls. Shows its drawable as a still image and keeps the playing state.
 */
public class SVGAImageView extends ImageView {
    private boolean animating;
    /** Times to play; a still image has nothing to repeat, so it is only kept. */
    private int loops;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        // Only sets the flag; the library starts playing the frames here.
        animating = true;
    }

    public void stopAnimation() {
        animating = false;
    }
}
