/*
 * Decodes image bytes on a background thread and sets up the activity's bitmaps, canvases, undo
 * history and history limit for the eraser screen. On the UI thread it then either shows the
 * result or finishes the activity. setupBitmaps does the work and returns true only when it gives
 * up early; loadInBackground turns that, or any exception, into false. applyResult hands the
 * bitmaps to eraserView and fades it in, and only after that is the loading dialog dismissed.
 */
package com.priravex.cutphoto.hapi.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;
import com.priravex.picture.photo.R;

public final class LoadImageTask extends AsyncTask<byte[], Void, Boolean> {
    final EerActivity activity;
    LoadingDialog dialog;

    public LoadImageTask(EerActivity pairedActivity) {
        this.activity = pairedActivity;
    }

    private Boolean loadInBackground(byte[] bytes) {
        try {
            if (setupBitmaps(bytes))
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Reached only once setupBitmaps has finished. An exception part way returns false above.
        return activity.originalBitmap != null && activity.workingBitmap != null;
    }

    private void applyResult(Boolean success) {
        // A missing eraserView counts as failure too, so the activity finishes instead of showing
        // an empty screen.
        if (success && activity.eraserView != null) {
            activity.updateEraserUndoButtons(true);
            activity.updateExtractorUndoButtons(true);
            activity.eraserView.setBitmap(activity.workingBitmap);
            activity.eraserView.setOriginalBitmap(activity.originalBitmap);
            activity.eraserView.setMarkerBitmap(activity.markerBitmap);
            activity.eraserView.invalidate();
            activity.selectMode(activity.eraserButtonId, activity.selectedId);

            // Back and done become clickable only when this 500 ms fade-in ends.
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(activity.eraserView, View.ALPHA, 0f, 1f);
            fadeAnim.setDuration(500);
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (activity.backButton != null)
                        activity.backButton.setClickable(true);
                    if (activity.doneButton != null)
                        activity.doneButton.setClickable(true);
                }
            });
            fadeAnim.start();
        } else {
            activity.finish();
        }
    }

    private boolean setupBitmaps(byte[] data) {
        if (data == null)
            return true;

        // decodeByteArray returns null for bytes it cannot decode, which ends setup before any
        // activity field is set.
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Timing starts after decoding, so the 500 ms minimum below counts only the remaining
        // setup.
        long onCreateBitmap = System.currentTimeMillis();

        if (decodedBitmap == null)
            return true;

        activity.originalBitmap = decodedBitmap;
        activity.imageWidth = activity.originalBitmap.getWidth();
        activity.imageHeight = activity.originalBitmap.getHeight();

        activity.workingBitmap = Bitmap.createBitmap((int) activity.imageWidth, (int) activity.imageHeight, Bitmap.Config.ARGB_4444);
        activity.workingCanvas = new Canvas(activity.workingBitmap);
        activity.workingCanvas.drawBitmap(activity.originalBitmap, 0f, 0f, null);

        //Undo List
        activity.eraserUndoList.add(0, "cropped.bitmapbytes");
        // The decoded image becomes the base eraser state: its key goes to the front of the undo
        // list, and the bitmap is cached and written to storage.
        activity.bitmapCache.put("cropped.bitmapbytes", decodedBitmap);
        BitmapStorage.saveBytes(activity, "cropped.bitmapbytes", BitmapStorage.encodeBitmap(decodedBitmap));

        activity.eraserMaskBitmap = Bitmap.createBitmap((int) activity.imageWidth, (int) activity.imageHeight, Bitmap.Config.ARGB_4444);
        activity.tempCanvas = new Canvas(activity.eraserMaskBitmap);

        activity.markerBitmap = Bitmap.createBitmap((int) activity.imageWidth, (int) activity.imageHeight, Bitmap.Config.ARGB_4444);
        activity.markerCanvas = new Canvas(activity.markerBitmap);


        // If extractor history exists, the marker is rebuilt from its newest entry at index 0, and
        // an entry that cannot be decoded aborts the load. Otherwise a copy of the blank marker
        // becomes the first extractor undo entry under a fresh name.
        if (activity.extractorUndoList.size() > 0) {
            String key = activity.extractorUndoList.get(0);
            byte[] bytes = BitmapStorage.loadBytes(activity, key);
            Bitmap b = BitmapStorage.decodeBitmapSafe(bytes);

            if (b == null)
                return true;

            activity.bitmapCache.put(key, b);
            activity.markerCanvas.drawBitmap(b, 0f, 0f, null);
        } else {
            Bitmap b = activity.markerBitmap.copy(Bitmap.Config.ARGB_4444, true);
            String key = BitmapStorage.newFileName();

            activity.bitmapCache.put(key, b);
            activity.extractorUndoList.add(0, key);
            BitmapStorage.saveBytes(activity, key, BitmapStorage.encodeBitmap(b));
        }

        if (activity.eraserButtonId == R.id.extractor) {
            // autoBaseBitmap is taken before runWaterShed, so it holds the working image as it was
            // first drawn.
            activity.autoBaseBitmap = activity.workingBitmap.copy(Bitmap.Config.ARGB_4444, true);
            activity.runWaterShed();
        }

        long bitmapSize = activity.originalBitmap.getByteCount() / 1024;
        long freeKiloBytes = BitmapStorage.availableKiloBytes(activity);

        // Images under 1 KB give 0 from the division above, so 1 is used instead to avoid dividing
        // by zero.
        if (bitmapSize <= 0)
            bitmapSize = 1;
        // The limit is free space over image size, divided by 3, then clamped to 5..200. For
        // example, a 4,000,000-byte bitmap is 3906 KB; with 1,000,000 KB free this gives 256, then
        // 85.
        long limit = freeKiloBytes / bitmapSize;
        limit /= 3;
        activity.historyLimit = limit;
        activity.historyLimit = Math.max(activity.historyLimit, 5);
        activity.historyLimit = Math.min(activity.historyLimit, 200);

        final long onDoneBitmap = System.currentTimeMillis();
        final long elapsed = (onDoneBitmap - onCreateBitmap);
        // Pads setup to at least 500 ms: if it took 120 ms, the thread sleeps 380 ms. An interrupt
        // only ends the wait early.
        if (elapsed < 500) {
            try {
                Thread.sleep(500 - elapsed);
            } catch (InterruptedException ignored) {
            }
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(byte[]... params) {
        // Only the first array is used. It is read outside the try, so execute must be given at
        // least one argument.
        return loadInBackground(params[0]);
    }

    @Override
    protected final void onPostExecute(Boolean aBoolean) {
        applyResult(aBoolean);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
