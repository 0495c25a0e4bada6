/*
 * Decodes an image file to a bitmap and turns any exception or out-of-memory error from
 * BitmapFactory into a null result.
 */
package com.priravex.cutphoto.unts.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
    /**
     * Returns null when the file is missing, is not an image or is too large to load.
     */
    public static Bitmap decodeFileSafely(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
