/*
 * Sets Glide's global options: a memory cache of one eighth of the heap limit, and decoding that
 * prefers ARGB_8888, at 4 bytes per pixel.
 */
package com.cyvozo.braintrain.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Example: a 256 MB heap limit gives a 32 MB LRU cache of decoded resources.
        builder.setMemoryCache(new LruResourceCache(maxMemory / 8));
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {

    }
}
