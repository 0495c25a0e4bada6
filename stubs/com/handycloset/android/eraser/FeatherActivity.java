/*
 * Stand-in for the outside native image library's edge filters, in plain Java. Each call copies
 * src into dst and changes only the pixels its rule names. Images are ARGB int arrays, row by
 * row, width * height long; a pixel with alpha 0 is transparent.
 */
package com.handycloset.android.eraser;

public class FeatherActivity {
    /**
     * Clears each visible pixel that has at most one visible 4-neighbour.
     */
    public void nativeRemoveSpike(int[] src, int[] dst, int width, int height) {
        for (int i = 0; i < src.length; i++) {
            dst[i] = visible(src[i]) && countNeighbours(src, i, width, height, true) <= 1 ? 0 : src[i];
        }
    }

    /**
     * Clears each visible pixel that has a transparent 4-neighbour inside the image.
     */
    public void nativeClip1Px(int[] src, int[] dst, int width, int height) {
        for (int i = 0; i < src.length; i++) {
            dst[i] = visible(src[i]) && countNeighbours(src, i, width, height, false) > 0 ? 0 : src[i];
        }
    }

    /**
     * Gives each visible pixel the mean alpha of its 3x3 neighbourhood inside the image, keeping
     * its colour.
     */
    public void nativeSmooth(int[] src, int[] dst, int width, int height) {
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
            if (!visible(src[i])) continue;
            int x = i % width, y = i / width, sum = 0, count = 0;
            for (int ny = Math.max(0, y - 1); ny <= Math.min(height - 1, y + 1); ny++) {
                for (int nx = Math.max(0, x - 1); nx <= Math.min(width - 1, x + 1); nx++) {
                    sum += src[ny * width + nx] >>> 24;
                    count++;
                }
            }
            dst[i] = ((sum / count) << 24) | (src[i] & 0xFFFFFF);
        }
    }

    private static boolean visible(int pixel) {
        return pixel >>> 24 != 0;
    }

    private static int countNeighbours(int[] src, int i, int width, int height, boolean visible) {
        int count = 0;
        for (int j : EraserActivity.neighbours(i, width, height)) {
            if (j >= 0 && visible(src[j]) == visible) count++;
        }
        return count;
    }
}
