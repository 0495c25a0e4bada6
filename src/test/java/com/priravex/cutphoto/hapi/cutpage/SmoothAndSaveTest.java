/*
 * Drives the smooth screen (SEeActivity) and the saved screen (SavActivity) under Robolectric.
 * Smooth tests first store a 40x30 erased bitmap with BitmapStorage, then build SEeActivity with
 * PHOTO as its data. Saved-screen tests write a PNG into the app's files folder and open
 * SavActivity on that path. The checks cover edge alphas on row 15 for each smoothing level, the
 * intents that back, save and done start, and the PNG and media store row that save produces. They
 * also cover the rating dialog, driven by the counter and flags that every test shares through the
 * default SharedPreferences.
 */
package com.priravex.cutphoto.hapi.cutpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.priravex.cutphoto.AppTest;
import com.priravex.cutphoto.hapi.async.BitmapStorage;
import com.priravex.cutphoto.unts.viue.LoadingDialog;
import com.priravex.picture.photo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SmoothAndSaveTest extends AppTest {
    /**
     * Data Uri handed to the smooth screen; the back test expects the eraser screen to receive
     * exactly this Uri.
     */
    static final Uri PHOTO = Uri.parse("content://photos/1");

    /**
     * Default preferences of the Robolectric application; rating tests set the counter here before
     * a screen starts and read it again after each answer.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The smooth screen, not yet visible, on an erased image: LEFT where x < 20, transparent elsewhere. */
    ActivityController<SEeActivity> smoothScreen(Bundle state) {
        // ARGB_8888 bitmaps start fully transparent, so painting only columns 0 to 19 puts the one
        // edge the smoothing works on between x=19 and x=20, on all 30 rows.
        Bitmap erased = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 30; y++) {
                erased.setPixel(x, y, LEFT);
            }
        }
        // Written before the activity is built, so the erased image is already in place when
        // create runs.
        BitmapStorage.saveBytes(RuntimeEnvironment.getApplication(), "erased.bitmapbytes",
                BitmapStorage.encodeBitmap(erased));
        // The controller stops at resume and does not call visible(), so tests can inspect the
        // screen before it is shown; a non-null state replays a restore through create and
        // postCreate.
        return Robolectric.buildActivity(SEeActivity.class, new Intent().setData(PHOTO))
                .create(state).start().postCreate(state).resume();
    }

    SEeActivity smooth(Bundle state) {
        SEeActivity activity = smoothScreen(state).visible().get();
        idle();
        return activity;
    }

    /**
     * Row 15 is the middle of the 30 rows, so the top and bottom borders play no part and only the
     * column x decides the value.
     */
    int alpha(SEeActivity activity, int x) {
        return Color.alpha(activity.resultBitmap.getPixel(x, 15));
    }

    /**
     * Idles after the click so work posted by the click has run before the next assertion.
     */
    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void smoothingLevelsChangeTheEdgeAlpha() {
        SEeActivity activity = smooth(null);
        // The eraser view is expected to display resultBitmap itself.
        assertEquals(activity.resultBitmap, activity.eraserView.getBitmap());
        // With no saved state, level 1 is the selected default.
        assertTrue(activity.smoothButtons[1].isSelected());
        // Worked number: 170 is 255 * 6 / 9, a 3x3 alpha mean at x=19 where six of the nine pixels
        // (columns 18 and 19) are opaque; the delta of 17 allows for rounding.
        assertEquals(170, alpha(activity, 19), 17);

        // Level 0 is expected to keep the edge hard: x=19 stays LEFT, within assertNear's
        // tolerance, and x=20 stays fully transparent.
        click(activity, R.id.smoothButton_0);
        assertNear(LEFT, activity.resultBitmap.getPixel(19, 15));
        assertEquals(0, alpha(activity, 20));

        // Level 3 is expected to move the edge two columns left before the same blend: x=18
        // cleared, x=17 near 170, x=16 fully opaque.
        click(activity, R.id.smoothButton_3);
        assertTrue(activity.smoothButtons[3].isSelected());
        assertEquals(0, alpha(activity, 18));
        assertEquals(170, alpha(activity, 17), 17);
        assertEquals(255, alpha(activity, 16));

        // Clicking the level that is already selected must not show another dialog, so the count
        // of shown dialogs is compared before and after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(activity, R.id.smoothButton_3);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backOpensTheEraserWithTheSameImage() {
        ActivityController<SEeActivity> controller = smoothScreen(null);
        SEeActivity activity = controller.get();
        // Before the screen is visible, back and save must not take clicks.
        assertFalse(activity.findViewById(R.id.back).isClickable());
        assertFalse(activity.findViewById(R.id.save).isClickable());
        controller.visible();
        // The test expects the buttons to take clicks only once idleFor(600) has run after
        // visible().
        idleFor(600);
        assertTrue(activity.findViewById(R.id.back).isClickable());
        click(activity, R.id.back);
        // Back must start EerActivity with the unchanged PHOTO Uri and finish this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTO, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesAPngAndOpensTheSavedScreen() {
        // The counter is set to 3, so this save raises it to 4, the count at which the saved
        // screen is expected to show the rating dialog.
        prefs.edit().putInt("KEY_OF_RATING_EVENT_COUNT", 3).commit();
        // The media store as the platform keeps it for an app that targets SDK 28, which may name
        // the file it writes itself; Robolectric's own provider refuses that as for newer targets.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // Every insert is answered with id 1 appended, so save always gets a content Uri back;
            // query gives null and update and delete report 0 rows.
            public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        SEeActivity activity = smooth(null);
        click(activity, R.id.save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavActivity.class.getName(), next.getComponent().getClassName());
        // SavActivity receives the written file's plain path as its data string, not a content
        // Uri, and the file must lie in save_directory under the public Pictures folder.
        File file = new File(next.getDataString());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.save_directory));
        assertEquals(folder, file.getParentFile());
        // PNG is lossless, so the edge pixel (19,15) and an inner pixel (5,5) must match
        // resultBitmap exactly, smoothed alpha included.
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(activity.resultBitmap.getPixel(19, 15), saved.getPixel(19, 15));
        assertEquals(activity.resultBitmap.getPixel(5, 5), saved.getPixel(5, 5));

        // The first insert must go to the external images table, with DATA naming the file that
        // was written.
        ShadowContentResolver.InsertStatement insert =
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(file.getPath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        // Worked number: a 40x30 ARGB_8888 result holds 4800 bytes, so the progress maximum is
        // expected to be 2400.
        assertEquals(activity.resultBitmap.getByteCount() / 2, dialog.progressBar.getMax());
        assertTrue(dialog.progressBar.getProgress() > 0);
        assertEquals(4, prefs.getInt("KEY_OF_RATING_EVENT_COUNT", 0));

        // The intent that save produced opens the saved screen on the new file; at count 4 the
        // rating dialog is expected to be showing.
        SavActivity saved4th = Robolectric.buildActivity(SavActivity.class, next).setup().get();
        idle();
        assertEquals(saved.getPixel(19, 15), saved4th.eraserView.getBitmap().getPixel(19, 15));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The counter is written before the screen is built, because the tests expect the screen to
     * decide at start whether to ask for a rating.
     */
    SavActivity saved(int count) {
        prefs.edit().putInt("KEY_OF_RATING_EVENT_COUNT", count).commit();
        Bitmap image = twoColours();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(image));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        SavActivity activity = Robolectric.buildActivity(SavActivity.class,
                new Intent().setData(Uri.parse(file.getPath()))).setup().get();
        idle();
        return activity;
    }

    /**
     * A which of 0 means dismissing with cancel() and no button; any other value is a
     * DialogInterface button constant clicked on the latest alert dialog.
     */
    void answerRating(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (which == 0) {
            dialog.cancel();
        } else {
            dialog.getButton(which).performClick();
        }
        idle();
    }

    @Test
    public void ratingAnswersDoWhatTheySay() {
        SavActivity activity = saved(4);
        assertEquals(LEFT, activity.eraserView.getBitmap().getPixel(5, 5));
        // Positive must set the done flag and open the app's store page with ACTION_VIEW.
        answerRating(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("KEY_OF_RATING_IS_DONE", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.priravex.picture.photo", store.getDataString());
        // Reset so the null check below sees only dialogs from this later screen: once rating is
        // done, even count 9 must not ask.
        ShadowAlertDialog.reset();
        saved(9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With done cleared, both neutral and a plain cancel are expected to put the counter back
        // to 0.
        prefs.edit().putBoolean("KEY_OF_RATING_IS_DONE", false).commit();
        for (int answer : new int[]{DialogInterface.BUTTON_NEUTRAL, 0}) {
            saved(4);
            answerRating(answer);
            assertEquals(0, prefs.getInt("KEY_OF_RATING_EVENT_COUNT", -1));
        }
        saved(4);
        // Negative must set the denied flag and leave the counter at 4.
        answerRating(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("KEY_OF_RATING_IS_DENIED", false));
        assertEquals(4, prefs.getInt("KEY_OF_RATING_EVENT_COUNT", 0));
    }

    @Test
    public void savedScreenFinishesOnAMissingFileAndLeavesForStart() {
        // A path that names no file must make the saved screen finish.
        SavActivity missing = Robolectric.buildActivity(SavActivity.class,
                new Intent().setData(Uri.parse("/missing.png"))).setup().get();
        idle();
        assertTrue(missing.isFinishing());

        SavActivity activity = saved(0);
        click(activity, R.id.done);
        click(activity, R.id.back);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Done, back and the back key each start MainActivity, so three started intents are read
        // in order.
        for (int i = 0; i < 3; i++) {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpOpensTheTutorialOnSmoothAndSavedScreens() {
        click(smooth(null), R.id.help);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(saved(0), R.id.help);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The cast expects the frame layout's background to be a BitmapDrawable; pixel (0,0) stands
     * for its colour.
     */
    int background(SEeActivity activity) {
        return ((BitmapDrawable) activity.frameLayout.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void stateKeepsLevelAndBackground() {
        ActivityController<SEeActivity> controller = smoothScreen(null).visible();
        idle();
        SEeActivity activity = controller.get();
        int dark = background(activity);
        click(activity, R.id.bgcolor);
        // The bgcolor click is expected to raise the background's red channel.
        assertTrue(Color.red(background(activity)) > Color.red(dark));
        click(activity, R.id.smoothButton_4);

        // recreate runs the save and restore path; level 4 and the changed background must
        // survive, and default level 1 must not be selected again.
        SEeActivity again = controller.recreate().get();
        idle();
        assertTrue(again.smoothButtons[4].isSelected());
        assertFalse(again.smoothButtons[1].isSelected());
        assertTrue(Color.red(background(again)) > Color.red(dark));
    }
}
