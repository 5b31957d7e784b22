package com.opensource.svgaplayer;

import android.graphics.Bitmap;

/**
 * Stand-in for the SVGA animation player library (an animation renderer, not served): a parsed
 * asset. The app's SVGA assets are placeholders holding one image, which this keeps.
 */
public class SVGAVideoEntity {
    /**
     * One image, in place of the frames and sprites the library's entity holds.
     */
    final Bitmap image;

    SVGAVideoEntity(Bitmap image) {
        this.image = image;
    }
}
