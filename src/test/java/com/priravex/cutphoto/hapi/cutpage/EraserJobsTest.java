/*
 * Drives EerActivity through its tools using the two-colour 40 by 30 image. Results are checked on
 * workingBitmap, the undo and redo lists, the marker bitmap and the next started activity. Most
 * steps go through helpers that idle the main looper afterwards, so queued work has run before
 * each check. Undo lists hold the newest entry first, and the base entry stays at the end when
 * history is trimmed.
 */
package com.priravex.cutphoto.hapi.cutpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.priravex.cutphoto.AppTest;
import com.priravex.cutphoto.hapi.async.BitmapStorage;
import com.priravex.cutphoto.hapi.async.SaveExtractorUndoTask;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.picture.photo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class EraserJobsTest extends AppTest {
    /**
     * Given as the intent data; the back and done tests check that the next screen's intent
     * carries it unchanged.
     */
    static final Uri PHOTO = Uri.parse("content://photos/1");

    EerActivity activity;

    ActivityController<EerActivity> controller() {
        // Every build caches a PNG of twoColours, so pixel checks expect LEFT where x < 20 and
        // RIGHT elsewhere.
        AppHelper.cacheBytes(png(twoColours()));
        return Robolectric.buildActivity(EerActivity.class, new Intent().setData(PHOTO));
    }

    void open() {
        // setup() runs the whole sequence from create to visible.
        activity = controller().setup().get();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // performClick runs the listener at once; idling then lets queued main-looper work finish.
        idle();
    }

    void stroke(double x0, double y0, double x1, double y1) {
        AppTest.stroke(activity.eraserView, x0, y0, x1, y1);
        // The extra 5 ms lets short delayed work queued by the stroke run.
        idleFor(5);
    }

    int pixel(int x, int y) {
        // Reads workingBitmap directly; the first test checks that the view shows this same
        // object.
        return activity.workingBitmap.getPixel(x, y);
    }

    /**
     * Clicks a button of the most recently shown alert dialog, then idles.
     */
    void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    /** Pixel (0, 0) of the eraser screen's background image. */
    int background() {
        return ((BitmapDrawable) activity.frameLayout.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void opensWithManualToolAndBackAndDoneAfterTheFade() {
        // Stopping before visible() shows that Back and Done are not clickable while the screen is
        // still opening.
        ActivityController<EerActivity> controller = controller().create().start().postCreate(null).resume();
        activity = controller.get();
        assertFalse(activity.doneButton.isClickable());
        assertFalse(activity.backButton.isClickable());
        controller.visible();
        // 600 ms covers the fade, after which both buttons become clickable.
        idleFor(600);
        assertEquals(LEFT, pixel(5, 5));
        assertEquals(activity.workingBitmap, activity.eraserView.getBitmap());
        assertTrue(activity.doneButton.isClickable());
        assertTrue(activity.backButton.isClickable());
        assertTrue(activity.manualButton.isSelected());
        // The keep marker is preselected even though the manual tool is active.
        assertEquals(R.id.keepButton, activity.selectedId);
        assertFalse(activity.eraserUndoButton.isEnabled());
        assertFalse(activity.eraserRedoButton.isEnabled());
    }

    @Test
    public void manualEraseUndoAndRedoFromCacheAndFromFiles() {
        open();
        // A stroke along row 10 from x 2 to 38 erases (20, 10) but leaves row 25 alone, and the
        // undo button shows the count 1.
        stroke(2, 10, 38, 10);
        assertEquals(0, Color.alpha(pixel(20, 10)));
        assertEquals(RIGHT, pixel(30, 25));
        assertEquals("1", activity.eraserUndoButton.getText().toString());
        click(R.id.eraserUndo);
        assertEquals(RIGHT, pixel(20, 10));
        assertEquals("1", activity.eraserRedoButton.getText().toString());
        click(R.id.eraserRedo);
        assertEquals(0, Color.alpha(pixel(20, 10)));

        stroke(2, 20, 38, 20);
        // Emptying the cache forces undo to read the snapshot from storage. Stored snapshots lose
        // precision, so assertNear is used instead of assertEquals.
        activity.bitmapCache.evictAll();
        click(R.id.eraserUndo);
        assertNear(RIGHT, pixel(20, 20));
        assertEquals(0, Color.alpha(pixel(20, 10)));
        // Only the second stroke was undone, so exactly one redo entry exists.
        assertEquals(1, activity.eraserRedoList.size());
        activity.bitmapCache.evictAll();
        click(R.id.eraserRedo);
        assertEquals(0, Color.alpha(pixel(20, 20)));
        assertEquals("2", activity.eraserUndoButton.getText().toString());
        // After redoing up to the newest state nothing is left to redo, so the button is disabled.
        assertFalse(activity.eraserRedoButton.isEnabled());

        activity.bitmapCache.evictAll();
        // Two undos from storage bring back both rows and reach the base entry, where undo is
        // disabled.
        click(R.id.eraserUndo);
        click(R.id.eraserUndo);
        assertNear(RIGHT, pixel(20, 10));
        assertNear(RIGHT, pixel(20, 20));
        assertFalse(activity.eraserUndoButton.isEnabled());
    }

    @Test
    public void autoFillClearsOneRegionAndTheThresholdSliderReplacesIt() {
        open();
        click(R.id.auto);
        // In auto mode a tap at image (10, 15) clears the whole LEFT half, from (2, 2) to (19,
        // 28), and stops at the colour edge at x = 20.
        float[] finger = fingerFor(activity.eraserView, 10, 15);
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, finger[0], finger[1]);
        touch(activity.eraserView, MotionEvent.ACTION_UP, finger[0], finger[1]);
        idle();
        assertEquals(0, Color.alpha(pixel(2, 2)));
        assertEquals(0, Color.alpha(pixel(19, 28)));
        assertEquals(RIGHT, pixel(20, 15));
        // The base entry plus one entry for the fill.
        assertEquals(2, activity.eraserUndoList.size());

        SeekBar slider = activity.eraserSeekBar;
        // Pressing at the far right end sets the slider to its maximum, and the threshold reads
        // 50.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f);
        idle();
        assertEquals(50.0, activity.autoThreshold, 0);
        // The list stays at 2 because the new threshold redoes the last fill in place instead of
        // adding another entry.
        assertEquals(2, activity.eraserUndoList.size());
        assertEquals(0, Color.alpha(pixel(2, 2)));
        assertEquals(RIGHT, pixel(20, 15));
    }

    @Test
    public void repairBringsErasedPixelsBack() {
        open();
        Bitmap photo = activity.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Image y 10.5 places the cursor point midway between rows 10 and 11.
        stroke(2, 10.5, 37.5, 10.5);
        Bitmap erased = activity.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.repair);
        // The same stroke in repair mode restores what the first stroke removed.
        stroke(2, 10.5, 37.5, 10.5);
        int changed = 0;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Only pixels changed by the erase are checked, each within one ARGB_4444 step of
                // the photo. The changed > 0 check rules out an erase that did nothing.
                if (erased.getPixel(x, y) != photo.getPixel(x, y)) {
                    changed++;
                    assertNear(photo.getPixel(x, y), pixel(x, y));
                }
            }
        }
        assertTrue(changed > 0);
        // The erase and the repair each add an undo entry.
        assertEquals("2", activity.eraserUndoButton.getText().toString());
    }

    @Test
    public void extractorCutsTheRemoveSideWithMarkerUndoRedoUnselectAndLeaving() {
        open();
        click(R.id.extractor);
        // Opening the extractor preselects the keep marker.
        assertTrue(activity.keepButton.isSelected());
        // A keep stroke alone, at x 5, cuts nothing, and the RIGHT half stays.
        stroke(5, 3, 5, 27);
        assertNear(RIGHT, pixel(30, 15));
        click(R.id.removeButton);
        // After a remove stroke at x 35, the RIGHT side is cut, including (21, 2) just past the
        // colour edge, while (18, 15) on the LEFT side stays.
        stroke(35, 3, 35, 27);
        assertEquals(0, Color.alpha(pixel(30, 15)));
        assertEquals(0, Color.alpha(pixel(21, 2)));
        assertNear(LEFT, pixel(18, 15));
        // Each marker stroke adds one extractor undo entry.
        assertEquals("2", activity.undoButton.getText().toString());

        click(R.id.undoButton);
        assertNear(RIGHT, pixel(30, 15));
        // Undo also clears the remove marker at (35, 15).
        assertEquals(0, Color.alpha(activity.markerBitmap.getPixel(35, 15)));
        click(R.id.redoButton);
        assertEquals(0, Color.alpha(pixel(30, 15)));
        activity.bitmapCache.evictAll();
        click(R.id.undoButton);
        assertNear(RIGHT, pixel(30, 15));
        // With the redo entry's stored bytes deleted, redo fails: the image stays unchanged, and
        // the entry and the enabled button remain. Once the bytes are back, the same redo
        // succeeds.
        String undone = activity.extractorRedoList.get(0);
        byte[] stored = BitmapStorage.loadBytes(activity, undone);
        BitmapStorage.deleteBytes(activity, undone);
        click(R.id.redoButton);
        assertNear(RIGHT, pixel(30, 15));
        assertEquals(undone, activity.extractorRedoList.get(0));
        assertTrue(activity.redoButton.isEnabled());
        BitmapStorage.saveBytes(activity, undone, stored);
        activity.bitmapCache.evictAll();
        click(R.id.redoButton);
        assertEquals(0, Color.alpha(pixel(30, 15)));
        // A restored remove stroke is drawn in Color.RED on markerBitmap.
        assertEquals(Color.RED, activity.markerBitmap.getPixel(35, 15));

        // Unselect strokes erase markers; after one along x 35, that marker is gone and its cut is
        // undone.
        click(R.id.unselectButton);
        stroke(35, 3, 35, 27);
        assertEquals(0, Color.alpha(activity.markerBitmap.getPixel(35, 15)));
        assertNear(RIGHT, pixel(30, 15));
        click(R.id.removeButton);
        stroke(35, 3, 35, 27);

        // Leaving the extractor while markers exist asks first, and the tool changes only after
        // the positive answer.
        click(R.id.manual);
        assertFalse(activity.manualButton.isSelected());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.manualButton.isSelected());
        // The cut is kept as one new eraser entry. The extractor history shrinks to its base, with
        // no redo entries and no markers.
        assertEquals(0, Color.alpha(pixel(30, 15)));
        assertEquals(2, activity.eraserUndoList.size());
        assertEquals(1, activity.extractorUndoList.size());
        assertEquals(0, activity.extractorRedoList.size());
        assertEquals(0, Color.alpha(activity.markerBitmap.getPixel(5, 15)));
    }

    @Test
    public void aSecondFingerDiscardsAShortStrokeAndCommitsALongOne() {
        open();
        // Progress 50 gives a cursor radius of 25 dip, half the progress as the slider test shows,
        // and the touch-down alone erases (10, 10).
        activity.eraserSeekBar.setProgress(50);
        float[] finger = fingerFor(activity.eraserView, 10, 10);
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, finger[0], finger[1]);
        assertEquals(0, Color.alpha(pixel(10, 10)));
        // A second finger before any movement cancels the stroke: the pixel comes back and no
        // entry is added.
        twoFingerMove(activity.eraserView, finger[0], finger[0] + 100, finger[1]);
        touch(activity.eraserView, MotionEvent.ACTION_UP, finger[0], finger[1]);
        idle();
        assertEquals(LEFT, pixel(10, 10));
        assertEquals(1, activity.eraserUndoList.size());

        touch(activity.eraserView, MotionEvent.ACTION_DOWN, finger[0], finger[1]);
        // After five one-pixel moves, a second finger keeps the stroke and adds an entry.
        for (int i = 1; i <= 5; i++) {
            touch(activity.eraserView, MotionEvent.ACTION_MOVE, finger[0] + i, finger[1]);
        }
        twoFingerMove(activity.eraserView, finger[0], finger[0] + 100, finger[1]);
        touch(activity.eraserView, MotionEvent.ACTION_UP, finger[0], finger[1]);
        idle();
        assertEquals(0, Color.alpha(pixel(10, 10)));
        assertEquals(2, activity.eraserUndoList.size());
    }

    @Test
    public void leavingTheExtractorWithoutMarkersNeedsNoConfirmation() {
        open();
        // With no markers drawn, switching from the extractor to repair happens at once, and no
        // dialog is ever shown.
        click(R.id.extractor);
        click(R.id.repair);
        assertTrue(activity.repairButton.isSelected());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void zoomToolMovesAndScalesAndSnapsBackBelowPointEight() {
        open();
        click(R.id.zoom);
        // Dragging from (100, 100) to (130, 110) pans by (30, 10).
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity.eraserView, MotionEvent.ACTION_MOVE, 130, 110);
        touch(activity.eraserView, MotionEvent.ACTION_UP, 130, 110);
        assertEquals(30, activity.eraserView.getOffsetX(), 0.01);
        assertEquals(10, activity.eraserView.getOffsetY(), 0.01);

        // Spreading the fingers from 100 to 200 apart doubles the scale to 2.
        pinch(100, 200, 50, 250);
        assertEquals(2, activity.eraserView.getScale(), 0.01);
        // Closing from 200 to 20 apart would give 2 * 20 / 200 = 0.2. That is below 0.8, so after
        // 100 ms the scale settles at 0.8.
        pinch(50, 250, 140, 160);
        idleFor(100);
        assertEquals(0.8, activity.eraserView.getScale(), 0.01);
    }

    void pinch(float fromLeft, float fromRight, float toLeft, float toRight) {
        // The first finger goes down, the first two-finger move sets the starting spread, and the
        // second move sets the new spread.
        touch(activity.eraserView, MotionEvent.ACTION_DOWN, fromLeft, 150);
        twoFingerMove(activity.eraserView, fromLeft, fromRight, 150);
        twoFingerMove(activity.eraserView, toLeft, toRight, 150);
        touch(activity.eraserView, MotionEvent.ACTION_UP, toLeft, 150);
    }

    @Test
    public void slidersSetCursorAndBackgroundToggles() {
        open();
        activity.eraserSeekBar.setProgress(7);
        // The label shows the progress with a leading space, and the cursor radius is half the
        // progress in dip, so 7 gives 3.5.
        assertEquals(" 7", activity.sbValue.getText().toString());
        assertEquals(3.5, activity.eraserView.getCursorRadiusDip(), 0);
        activity.titleSeekBar.setProgress(30);
        // The offset slider's progress is used directly as dip.
        assertEquals(30, activity.eraserView.getCursorOffsetDip(), 0);
        int bright = background();
        click(R.id.bgcolor);
        // The first toggle makes the background darker; the second restores the original exactly.
        assertTrue(Color.red(background()) < Color.red(bright));
        click(R.id.bgcolor);
        assertEquals(bright, background());
    }

    @Test
    public void backAsksToStopAndOpensTheCropScreen() {
        open();
        idleFor(600);
        click(R.id.back);
        // The negative answer keeps the screen open and starts nothing.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The hardware key asks the same question; the positive answer starts CuttActivity with
        // the same photo URI and finishes this screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuttActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTO, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneStoresTheErasedImageAndOpensTheSmoothScreen() {
        open();
        idleFor(600);
        stroke(2, 10, 38, 10);
        click(R.id.done);
        // The erased result is stored under the key erased.bitmapbytes in the BitmapStorage
        // format.
        Bitmap erased = BitmapStorage.decodeBitmapSafe(BitmapStorage.loadBytes(activity, "erased.bitmapbytes"));
        assertEquals(0, Color.alpha(erased.getPixel(20, 10)));
        assertEquals(LEFT, erased.getPixel(5, 5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen is SEeActivity, again given the photo URI.
        assertEquals(SEeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTO, next.getData());
    }

    @Test
    public void helpOpensTheTutorial() {
        open();
        click(R.id.help);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void stateKeepsHistorySizesToolsAndBackground() {
        ActivityController<EerActivity> controller = controller().setup();
        activity = controller.get();
        stroke(2, 10, 38, 10);
        // The same slider sets the eraser width in manual mode and the auto threshold in auto
        // mode. That is why 20 and 33 come back as separate values after recreate.
        activity.eraserSeekBar.setProgress(20);
        click(R.id.bgcolor);
        click(R.id.extractor);
        click(R.id.removeButton);
        click(R.id.auto);
        activity.eraserSeekBar.setProgress(33);
        ArrayList<String> undo = new ArrayList<>(activity.eraserUndoList);
        ArrayList<String> markers = new ArrayList<>(activity.extractorUndoList);
        activity = controller.recreate().get();
        idle();
        assertTrue(activity.eraserUndoList.containsAll(undo));
        assertEquals(20, activity.eraserWidthDip, 0);
        assertEquals(33, activity.autoThreshold, 0);
        assertTrue(activity.autoButton.isSelected());
        assertEquals(R.id.removeButton, activity.selectedId);
        assertEquals(markers, activity.extractorUndoList);
        assertTrue(Color.red(background()) < 128);
    }

    @Test
    public void historyTrimmingKeepsTheBaseEntry() {
        open();
        // A limit of 3 with five saves exercises trimming, and the stale redo entry shows that a
        // new save clears redo.
        activity.historyLimit = 3;
        activity.eraserRedoList.add("stale");
        for (int i = 0; i < 5; i++) {
            activity.saveEraserUndo();
            idleFor(5);
        }
        assertEquals(3, activity.eraserUndoList.size());
        // The oldest kept entry is the base cropped.bitmapbytes, not the oldest of the new saves.
        assertEquals("cropped.bitmapbytes", activity.eraserUndoList.get(2));
        assertTrue(activity.eraserRedoList.isEmpty());

        String base = activity.extractorUndoList.get(0);
        for (String key : Arrays.asList("m1", "m2", "m3", "m4")) {
            activity.extractorUndoList.add(0, key);
            // Each key goes to the front of the list before its save task runs, as a new entry
            // would.
            new SaveExtractorUndoTask(activity, activity.markerBitmap, key).execute();
        }
        idle();
        // Trimming to 3 keeps the two newest entries and the base, dropping m1 and m2. The stored
        // bytes of m1 are deleted while the base's remain.
        assertEquals(Arrays.asList("m4", "m3", base), activity.extractorUndoList);
        assertNull(BitmapStorage.loadBytes(activity, "m1"));
        assertNotNull(BitmapStorage.loadBytes(activity, base));
    }
}
