/*
 * LRU cache of bitmaps by string key, with its capacity measured in bytes of pixel data.
 */
package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;

public final class BitmapCache extends LruCache<String, Bitmap> {
    final EerActivity activity;

    public BitmapCache(EerActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    @Override
    protected final int sizeOf(String str, Bitmap bitmap) {
        // Each entry weighs its byte count, so maxSize is a byte budget.
        return bitmap.getByteCount();
    }
}
