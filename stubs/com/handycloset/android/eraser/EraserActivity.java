/*
 * Stand-in for the outside native image library's eraser calls, in plain Java. Images are ARGB
 * int arrays, row by row, width * height long; a pixel with alpha 0 is transparent.
 */
package com.handycloset.android.eraser;

import java.util.PriorityQueue;

public class EraserActivity {
    static final int KEEP = 1;
    static final int REMOVE = 2;

    /**
     * Clears every visible pixel that is 4-connected to the seed through pixels whose red, green
     * and blue each differ from the seed pixel's by at most threshold.
     */
    public void nativeFloodFill(int[] pixels, int width, int height, int seedIndex, int threshold) {
        int seed = pixels[seedIndex];
        boolean[] seen = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int top = 0;
        stack[top++] = seedIndex;
        seen[seedIndex] = true;
        while (top > 0) {
            int i = stack[--top];
            int p = pixels[i];
            if (p >>> 24 == 0 || !withinThreshold(p, seed, threshold)) continue;
            pixels[i] = 0;
            for (int j : neighbours(i, width, height)) {
                if (j >= 0 && !seen[j]) {
                    seen[j] = true;
                    stack[top++] = j;
                }
            }
        }
    }

    /**
     * Grows the keep (bluer than red) and remove (redder than blue) marker regions over the
     * smallest colour steps until every pixel has one, then clears the remove region. Returns
     * false, changing nothing, when keep or remove markers are missing.
     */
    public boolean nativeWaterShed(int[] pixels, int[] markers, int width, int height) {
        int[] labels = new int[pixels.length];
        boolean hasKeep = false, hasRemove = false;
        for (int i = 0; i < markers.length; i++) {
            int m = markers[i];
            int red = (m >> 16) & 0xFF, blue = m & 0xFF;
            if (m >>> 24 == 0 || red == blue) continue;
            labels[i] = blue > red ? KEEP : REMOVE;
            hasKeep |= blue > red;
            hasRemove |= red > blue;
        }
        if (!hasKeep || !hasRemove) return false;

        // Entries are step << 34 | label << 32 | index, so the smallest step comes out first.
        PriorityQueue<Long> queue = new PriorityQueue<>();
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != 0) push(queue, pixels, labels, i, labels[i], width, height);
        }
        while (!queue.isEmpty()) {
            long entry = queue.poll();
            int i = (int) (entry & 0xFFFFFFFFL);
            if (labels[i] != 0) continue;
            labels[i] = (int) ((entry >> 32) & 3);
            push(queue, pixels, labels, i, labels[i], width, height);
        }
        for (int i = 0; i < pixels.length; i++) {
            if (labels[i] == REMOVE) pixels[i] = 0;
        }
        return true;
    }

    private static void push(PriorityQueue<Long> queue, int[] pixels, int[] labels, int i, int label,
            int width, int height) {
        for (int j : neighbours(i, width, height)) {
            if (j >= 0 && labels[j] == 0) {
                queue.add(((long) colourStep(pixels[i], pixels[j]) << 34) | ((long) label << 32) | j);
            }
        }
    }

    /**
     * The 4-neighbours of pixel i, with -1 for those outside the image.
     */
    static int[] neighbours(int i, int width, int height) {
        int x = i % width, y = i / width;
        return new int[]{x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1,
                y > 0 ? i - width : -1, y < height - 1 ? i + width : -1};
    }

    private static boolean withinThreshold(int p, int seed, int threshold) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((p >> shift) & 0xFF) - ((seed >> shift) & 0xFF)) > threshold) return false;
        }
        return true;
    }

    private static int colourStep(int p, int q) {
        int step = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            step += Math.abs(((p >>> shift) & 0xFF) - ((q >>> shift) & 0xFF));
        }
        return step;
    }
}
