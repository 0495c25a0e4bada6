/*
 * Drives the start screen (MainActivity) and the crop screen (CuttActivity) under Robolectric.
 * Picking sends an ACTION_GET_CONTENT request for images and opens the crop screen with the Uri
 * that comes back. Crop tests write raw bytes to a temporary file and open CuttActivity on its
 * file Uri. Done after a pinch must store a smaller image, read back through
 * AppHelper.loadImageBytes, and open EerActivity. Content that is not an image must give a toast
 * and return to start, as must back.
 */
package com.priravex.cutphoto.hapi.cutpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.priravex.cutphoto.AppTest;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.picture.photo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class StartAndCropTest extends AppTest {
    /**
     * Gives each test fresh files that are removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickingAPhotoOpensTheCropScreenAndCancellingStays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pick).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // A cancelled result must start nothing; only an OK result carrying data opens
        // CuttActivity with that Uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Uri photo = Uri.parse("content://photos/7");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuttActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getData());
    }

    /**
     * The bytes are written as they are, so both images and non-image content can be fed to the
     * crop screen.
     */
    CuttActivity crop(byte[] content) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        Intent intent = new Intent().setData(Uri.fromFile(file));
        return Robolectric.buildActivity(CuttActivity.class, intent).setup().get();
    }

    @Test
    public void doneAfterAZoomHandsOnlyTheVisiblePart() throws Exception {
        CuttActivity activity = crop(png(twoColours()));
        // Before any zoom the view holds the whole 40-pixel-wide image.
        assertEquals(40, activity.eraserView.getBitmap().getWidth());
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, 100, 150);
        twoFingerMove(activity.eraserView, 100, 200, 150);
        // The second move spreads wider than the first (20 to 280 against 100 to 200), which the
        // test treats as zooming in, so less of the image stays visible.
        twoFingerMove(activity.eraserView, 20, 280, 150);
        touch(activity.eraserView, MotionEvent.ACTION_UP, 20, 150);
        idle();
        activity.findViewById(R.id.done).performClick();
        idle();
        // The cropped image is read back from AppHelper, not from the intent, and both of its
        // sides must be below the original 40x30.
        byte[] bytes = AppHelper.loadImageBytes();
        Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(cropped.getWidth() < 40);
        assertTrue(cropped.getHeight() < 30);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EerActivity.class.getName(), next.getComponent().getClassName());
        // EerActivity must get the crop screen's imageUri, and the crop screen must finish.
        assertEquals(activity.imageUri, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileThatIsNoImageShowsAnErrorAndReturnsToStart() throws Exception {
        // Plain text bytes; the error is only checked after done is clicked.
        CuttActivity activity = crop("not a photo".getBytes());
        activity.findViewById(R.id.done).performClick();
        idle();
        assertEquals(activity.getString(R.string.pic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndTheBackKeyReturnToStart() throws Exception {
        CuttActivity activity = crop(png(twoColours()));
        activity.findViewById(R.id.back).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back button and the back key each start MainActivity, so two started intents are
        // read.
        for (int i = 0; i < 2; i++) {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
