/*
 * Checks that BitmapStorage encodes a bitmap to bytes and back with every pixel unchanged, and
 * returns null for bytes of the wrong length.
 */
package com.priravex.cutphoto.hapi.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.priravex.cutphoto.AppTest;

import org.junit.Test;

import java.util.Arrays;

public class BitmapStorageTest extends AppTest {
    @Test
    public void fileFormatRoundTripsAndRefusesAWrongLength() {
        Bitmap image = twoColours();
        // A fully transparent pixel checks that alpha survives the round trip.
        image.setPixel(3, 4, Color.TRANSPARENT);
        byte[] bytes = BitmapStorage.encodeBitmap(image);
        // Four bytes per pixel plus two more four-byte values: 4 * (1200 + 2) = 4808.
        assertEquals(4 * (40 * 30 + 2), bytes.length);
        Bitmap decoded = BitmapStorage.decodeBitmapSafe(bytes);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                assertEquals(image.getPixel(x, y), decoded.getPixel(x, y));
            }
        }
        // Exactly one pixel short of the required length.
        assertNull(BitmapStorage.decodeBitmapSafe(Arrays.copyOf(bytes, bytes.length - 4)));
        // Seven bytes, fewer than the 8 taken by the two extra values.
        assertNull(BitmapStorage.decodeBitmapSafe(Arrays.copyOf(bytes, 7)));
    }
}
