/*
 * Base class for the app's Robolectric tests. It builds a small two-colour image, encodes it as
 * PNG, compares colours with a tolerance, advances the main looper and synthesises one- and
 * two-finger touches. fingerFor and stroke turn image coordinates into view coordinates by
 * sampling EraserView's cursor mapping, so strokes can be written in image pixels.
 */
package com.priravex.cutphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.priravex.cutphoto.unts.viue.EraserView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Runs the app under Robolectric with native graphics, AsyncTasks run where they are started and
 * their results delivered when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Two distinct opaque colours that tell tests which half of twoColours a pixel came from.
     */
    public static final int LEFT = Color.rgb(200, 40, 40);
    public static final int RIGHT = Color.rgb(40, 160, 40);

    @Before
    public void runTasksInPlace() {
        // JUnit runs a superclass @Before before every test in a subclass, so each test starts
        // with background work running on the thread that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A 40x30 image, LEFT where x < 20 and RIGHT elsewhere. */
    public static Bitmap twoColours() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                bitmap.setPixel(x, y, x < 20 ? LEFT : RIGHT);
            }
        }
        return bitmap;
    }

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding these bytes returns the same pixels; the quality argument
        // has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Each channel within one step of ARGB_4444, in which the history snapshots are kept. */
    public static void assertNear(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 check blue, green, red and alpha. A 4-bit channel moves in steps
        // of 17 on the 0 to 255 scale, so 200 against 204 passes and 200 against 220 fails.
        for (int shift = 0; shift <= 24; shift += 8) {
            int difference = Math.abs(((expected >>> shift) & 0xFF) - ((actual >>> shift) & 0xFF));
            assertTrue(Integer.toHexString(actual), difference <= 17);
        }
    }

    public static void idle() {
        // Runs everything already due on the main looper, including delivered AsyncTask results,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper clock forward and runs delayed work, such as animation frames, that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A move with two fingers at (x0, y) and (x1, y). */
    public static void twoFingerMove(View view, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Both pointers move together in a plain ACTION_MOVE, with no ACTION_POINTER_DOWN sent
        // first. The trailing arguments are meta state, button state, x and y precision, device
        // id, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Where a finger goes on view so that the cursor's point is (x, y) on its image. */
    public static float[] fingerFor(EraserView view, double x, double y) {
        // Samples the mapping at finger (0, 0) and (100, 100) and treats it as linear. If those
        // map to image (-5, -2) and (45, 48), image x 10 needs finger x (10 + 5) * 100 / 50 = 30.
        // The cursor is left at (100, 100).
        view.setCursorPosition(0, 0);
        double x0 = view.getCursorPointXOnImage(), y0 = view.getCursorPointYOnImage();
        view.setCursorPosition(100, 100);
        double x1 = view.getCursorPointXOnImage(), y1 = view.getCursorPointYOnImage();
        return new float[]{(float) ((x - x0) * 100 / (x1 - x0)), (float) ((y - y0) * 100 / (y1 - y0))};
    }

    /** A one-finger stroke on view from image point (x0, y0) to (x1, y1). */
    public static void stroke(EraserView view, double x0, double y0, double x1, double y1) {
        float[] from = fingerFor(view, x0, y0), to = fingerFor(view, x1, y1);
        touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // The midpoint move gives the view two move events between down and up.
        touch(view, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
        touch(view, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
        // Runs main-looper work left by the stroke before the caller checks pixels.
        idle();
    }
}
