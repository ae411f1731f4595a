package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

/**
 * Stand-in for xUtils 2's BitmapUtils (the library is served by no registry), handing on to Glide,
 * which loads the app's images. The app displays nothing through this class, so the default
 * images and bitmap config set here have nothing to apply to; clearCache empties Glide's memory
 * cache and, on a worker thread, its disk cache.
 */
public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        return this;
    }

    /** Call on the main thread. */
    public void clearCache() {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        new Thread(glide::clearDiskCache, "glide-clear-disk").start();
    }
}
