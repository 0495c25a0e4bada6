/*
 * Decodes the file at activity.imagePath on a background thread, padded to a minimum duration,
 * while onPreExecute keeps a LoadingDialog on screen. onPostExecute passes the result to
 * onBitmapLoaded on the UI thread. onBitmapLoaded dismisses the dialog, then either finishes the
 * activity or calls showBitmap. showBitmap may first open a rating prompt driven by three values
 * in the default shared preferences, and the four rating handlers update those values through one
 * shared Editor. The dialog field is set in onPreExecute, before the background work starts, so
 * onBitmapLoaded finds the dialog that was shown.
 */
package com.priravex.cutphoto.hapi.async;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.priravex.cutphoto.hapi.cutpage.SavActivity;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.cutphoto.unts.utils.BitmapLoader;
import com.priravex.cutphoto.unts.viue.LoadingDialog;
import com.priravex.picture.photo.R;

/**
 * Loads the image at activity.imagePath off the UI thread behind a loading dialog, then fades it
 * into eraserView, or finishes the activity if loading fails.
 */
public final class LoadSavedImageTask extends AsyncTask<Object, Void, Bitmap> {

    /**
     * Used from both threads: doInBackground reads its imagePath, and the UI-thread callbacks use
     * it as the Context and for eraserView.
     */
    final SavActivity activity;
    /**
     * Null until onPreExecute runs; onBitmapLoaded checks for null and for isShowing before
     * dismissing.
     */
    LoadingDialog dialog;

    public LoadSavedImageTask(SavActivity activity) {
        this.activity = activity;
    }

    /**
     * background load bitmap to memory, must not access any GUI
     * @return bitmap when success, otherwise null
     */
    private Bitmap loadBitmap(){
        // Wall-clock times in milliseconds, used only to measure how long the decode took.
        long begin = System.currentTimeMillis();
        Bitmap bitmap = BitmapLoader.decodeFileSafely(activity.imagePath);
        long end = System.currentTimeMillis();

        // Pads the load to at least 500 ms so the loading dialog stays up that long; a 120 ms
        // decode sleeps 380 ms more. An interrupted sleep is ignored and the bitmap is still
        // returned.
        if(end - begin < 500){
            try {
                Thread.sleep(500 - (end - begin));
            } catch (InterruptedException e) {
            }
        }

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(Object... voids) {
        // The varargs are never read, so the task can be started with execute() and no arguments.
        return loadBitmap();
    }

    /**
     * when bitmap loaded, work on frontend
     * @param bitmap memory loaded bitmap or null
     */
    private void onBitmapLoaded(Bitmap bitmap) {
        // Dismissed before either branch, so the dialog is gone even when the activity is finished
        // below.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        // A missing eraserView is treated like a failed decode, since showBitmap draws into it.
        if (bitmap == null || activity.eraserView == null) {
            //oh, couldn't load the image
            activity.finish();
            return;
        }

        showBitmap(bitmap);
    }

    private void showBitmap(Bitmap bitmap) {
        Context context = this.activity;

        // An absent key reads as 0 or false, so with nothing stored yet the count is 0 and no
        // prompt appears.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int eventCount = pref.getInt("KEY_OF_RATING_EVENT_COUNT", 0);
        boolean isDone = pref.getBoolean("KEY_OF_RATING_IS_DONE", false);
        boolean isDenied = pref.getBoolean("KEY_OF_RATING_IS_DENIED", false);

        // The rating prompt appears only after 4 or more successful saves (SaveBitmapTask adds to
        // this count) and only if the user has neither rated nor declined.
        if (eventCount >= 4 && !isDone && !isDenied) {
            // One Editor is captured by every button and by the cancel listener; only the handler
            // that fires writes to it, and each applies its own change.
            final SharedPreferences.Editor editor = pref.edit();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // show() does not block, so the code below runs while the prompt is still open.
            builder.setTitle(context.getText(R.string.rating_title))
                    .setMessage(context.getText(R.string.rating_message))
                    .setPositiveButton(context.getText(R.string.rating_ok), (di, id) ->
                            onRatingOkClicked(editor, context, di, id))
                    .setNeutralButton(context.getText(R.string.rating_later), (di, id) ->
                            onRatingLaterClicked(editor, di, id))
                    .setNegativeButton(context.getText(R.string.ratinge_no), (di, id) ->
                            onRatingNoClicked(editor, di, id))
                    .setOnCancelListener(dialogInterface ->
                            onRatingCancelled(editor, dialogInterface))
                    .show();
        }

        // The bitmap is shown whether or not the rating dialog opened. It fades from transparent
        // to opaque over 500 ms.
        this.activity.eraserView.setBitmap(bitmap);
        // Requests a redraw with the new bitmap before the fade begins.
        this.activity.eraserView.invalidate();

        // Animates the view's ALPHA property, so the view drops to fully transparent when the
        // animation starts, even if it was visible before.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.eraserView, View.ALPHA, 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }

    private static void onRatingOkClicked(SharedPreferences.Editor editor,
                                          Context context, DialogInterface di, int id) {
        // Setting the done flag stops all later prompts. Failures from rateApp are swallowed so
        // the click cannot crash.
        editor.putBoolean("KEY_OF_RATING_IS_DONE", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read already sees the flag.
        editor.apply();

        try {
            AppHelper.rateApp(context);
        } catch (Exception e) {
        }
    }

    private static void onRatingNoClicked(SharedPreferences.Editor editor,
                                          DialogInterface di, int id) {
        // Setting the denied flag stops all later prompts.
        editor.putBoolean("KEY_OF_RATING_IS_DENIED", true);
        editor.apply();
    }

    private static void onRatingLaterClicked(SharedPreferences.Editor editor,
                                             DialogInterface di, int id) {
        // Resetting the count to 0 brings the prompt back after four more successful saves.
        editor.putInt("KEY_OF_RATING_EVENT_COUNT", 0);
        editor.apply();
    }

    private static void onRatingCancelled(SharedPreferences.Editor editor,
                                          DialogInterface dialogInterface) {
        // Cancelling the dialog counts the same as "later".
        editor.putInt("KEY_OF_RATING_EVENT_COUNT", 0);
        editor.apply();
    }

    @Override
    protected final void onPreExecute() {
        // Created on the UI thread here and dismissed in onBitmapLoaded.
        dialog = new LoadingDialog(activity);
        // Shown on the UI thread before doInBackground starts, so the dialog stays up for the
        // whole padded load.
        dialog.show();

        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Bitmap result) {
        // onPostExecute runs on the UI thread, which onBitmapLoaded needs for its dialog, finish
        // and view calls.
        onBitmapLoaded(result);
        super.onPostExecute(result);
    }

}
