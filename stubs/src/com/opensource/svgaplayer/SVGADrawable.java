package com.opensource.svgaplayer;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the SVGA animation player library (an animation renderer, not served): draws the
 * entity's image.
 */
public class SVGADrawable extends BitmapDrawable {

    /**
     * Static, unlike the library's drawable, which renders the animation frame by frame.
     */
    public SVGADrawable(SVGAVideoEntity videoItem) {
        super(Resources.getSystem(), videoItem.image);
    }
}
