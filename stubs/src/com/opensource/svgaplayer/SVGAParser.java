package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the SVGA animation player library (an animation renderer, not served): only the
 * members this app calls. Reads an asset as an image (the app's placeholder assets hold one).
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /**
     * Parses the asset assetName and answers callback at once.
     */
    public void parse(String assetName, ParseCompletion callback) {
        Bitmap image = null;
        // Runs on the calling thread and calls back before returning, while the library parses
        // SVGA data on a worker thread.
        try (InputStream in = context.getAssets().open(assetName)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("SVGAParser", "cannot read " + assetName, e);
        }
        if (image == null) {
            callback.onError();
        } else {
            callback.onComplete(new SVGAVideoEntity(image));
        }
    }
}
