/*
 * Stores bitmaps as raw byte files in the app's private storage. encodeBitmap turns a bitmap into
 * an 8-byte big-endian width and height header, followed by one 4-byte big-endian ARGB int per
 * pixel. saveBytes writes that array to a file, which can be named with newFileName, and loadBytes
 * reads it back. decodeBitmapSafe rebuilds a bitmap after checking that the length matches the
 * header. Failures inside are caught and returned as null, false or, for free space,
 * Long.MAX_VALUE, so callers must check results.
 */
package com.priravex.cutphoto.hapi.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A static class that handles saving/loading/deleting/encoding/decoding a Bitmap on disk.
 */
public final class BitmapStorage {
    public static long availableKiloBytes(Context context) {
        return computeAvailableKiloBytes(context);
    }

    /**
     * Inputs shorter than the 8-byte header are rejected first, because decodeBitmap reads
     * source[0] to source[7] before any length check; any exception it throws also becomes null.
     */
    public static Bitmap decodeBitmapSafe(byte[] input) {
        if (input == null) return null;
        if (input.length < 8) return null;
        try { return decodeBitmap(input); } catch (Exception e) { e.printStackTrace(); return null; }
    }

    /**
     * Names are unique only per millisecond: two calls in the same millisecond give the same name,
     * and saving under it a second time replaces the first file.
     */
    public static String newFileName() {
        return "UndoRedo-" + System.currentTimeMillis() + ".bitmapbytes";
    }

    public static byte[] loadBytes(Context context, final String fileName) {
        if (context == null || fileName == null) return null;
        return readBytes(context, fileName);
    }

    private static boolean writeBytes(Context context, final String fileName, byte[] source) {
        // MODE_PRIVATE replaces any existing file of that name rather than appending; any
        // exception, including one while opening, yields false.
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(source);
            outputStream.flush();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean saveBytes(Context context, final String fileName, byte[] source) {
        if (context == null || fileName == null || source == null) return false;
        return writeBytes(context, fileName, source);
    }

    public static byte[] encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        return encodeBitmapAt(bitmap, 0);
    }

    private static byte[] encodeBitmapAt(Bitmap bitmap, int startIndex) {
        try {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            final int area = w * h;
            int buffer[] = new int[area];
            // Two extra ints hold the header, so a 3x2 bitmap gives area 6 and a 4 * (6 + 2) = 32
            // byte array; decodeBitmap accepts only exactly this length.
            byte[] dst = new byte[4 * (area + 2)];
            bitmap.getPixels(buffer, 0, w, 0, 0, w, h);

            // 4 bytes of width
            dst[0] = (byte) ((w >> 24) & 0xFF);
            dst[1] = (byte) ((w >> 16) & 0xFF);
            dst[2] = (byte) ((w >> 8) & 0xFF);
            dst[3] = (byte) ((w) & 0xFF);
            // 4 bytes of height
            dst[4] = (byte) ((h >> 24) & 0xFF);
            dst[5] = (byte) ((h >> 16) & 0xFF);
            dst[6] = (byte) ((h >> 8) & 0xFF);
            dst[7] = (byte) ((h) & 0xFF);

            // Pixels before startIndex stay as zero bytes; encodeBitmap passes 0 so every pixel is
            // written. Pixel i starts at byte 4 * i + 8, e.g. pixel 2 at byte 16.
            for (int i = startIndex; i < area; ++i) {
                int sourceIndex = 4 * i + 8;
                dst[sourceIndex] = (byte) ((buffer[i] >> 24) & 0xFF);
                dst[sourceIndex + 1] = (byte) ((buffer[i] >> 16) & 0xFF);
                dst[sourceIndex + 2] = (byte) ((buffer[i] >> 8) & 0xFF);
                dst[sourceIndex + 3] = (byte) ((buffer[i]) & 0xFF);
            }
            return dst;
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean deleteBytes(Context context, String fileName) {
        boolean deleted = false;
        if (context != null && fileName != null) {
            try { deleted = context.deleteFile(fileName); } catch (Exception ignored) { }
        }
        return deleted;
    }

    private static byte[] readBytes(Context context, final String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            // The buffer is sized from available() and filled with a single read call.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            return buffer;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Source array must contain at least 8 bytes, size of int, for up to width and height.
     */
    @Nullable private static Bitmap decodeBitmap(byte[] source) {
        // Each mask drops the sign extension of its byte, so the four bytes rebuild the big-endian
        // int written by encodeBitmapAt.
        final int w = (0xFF000000 & (source[0] << 24)) | (0x00FF0000 & (source[1] << 16))
                | (0x0000FF00 & (source[2] << 8)) | (0x000000FF & (source[3]));
        final int h = (0xFF000000 & (source[4] << 24)) | (0x00FF0000 & (source[5] << 16))
                | (0x0000FF00 & (source[6] << 8)) | (0x000000FF & (source[7]));
        // Any length other than 4 * (area + 2) returns null, so a truncated file or a header that
        // disagrees with the pixel count never reaches createBitmap.
        final int area = w * h;
        // A safe check.
        if (source.length != 4 * (area + 2)) return null;

        int[] buffer = new int[area];
        for (int i = 0; i < area; ++i) {
            int sourceIndex = 4 * i + 8;
            buffer[i] = (0xFF000000 & (source[sourceIndex] << 24)) | (0x00FF0000 & (source[sourceIndex + 1] << 16))
                    | (0x0000FF00 & (source[sourceIndex + 2] << 8)) | (0x000000FF & (source[sourceIndex + 3]));
        }
        // ARGB_4444 keeps 4 bits per channel, so the decoded bitmap holds less colour precision
        // than the 8-bit channels stored in the bytes.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(buffer, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static long computeAvailableKiloBytes(Context context) {
        // Starts at Long.MAX_VALUE so that if the files directory or StatFs fails, callers see
        // unlimited space rather than an error.
        long availableKbytes = Long.MAX_VALUE;
        try {
            String dir = context.getFilesDir().getAbsolutePath();
            StatFs stat = new StatFs(dir);
            // The block count is cast to long before multiplying to avoid int overflow; e.g. 1000
            // free blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
            availableKbytes = ((long)stat.getAvailableBlocks() * stat.getBlockSize() / 1024L); //in Kb
        } catch (Exception e) {
            //ignore exception if any
        }
        return availableKbytes;
    }

}
