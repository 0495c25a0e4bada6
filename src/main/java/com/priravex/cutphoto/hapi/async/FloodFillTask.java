/*
 * Flood-fills one rectangle of the activity's working bitmap on a background thread, behind a
 * loading dialog. The rectangle's pixels are copied into an int array and passed, with the seed
 * index and the threshold, to waterShedHelper.nativeFloodFill. The array is then written back to
 * the same place. On the UI thread the view is redrawn, an eraser undo state is saved and
 * autoTouched is set.
 */
package com.priravex.cutphoto.hapi.async;

import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class FloodFillTask extends AsyncTask<Object, Void, Void> {
    final EerActivity activity;
    final int width;
    final int seedY;
    final int top;
    final int seedX;
    final int left;
    final int height;
    LoadingDialog dialog;

    public FloodFillTask(EerActivity activity, int width, int seedY, int top, int seedX, int left, int height) {
        this.activity = activity;
        this.width = width;
        this.seedY = seedY;
        this.top = top;
        this.seedX = seedX;
        this.left = left;
        this.height = height;
    }

    private Void onFloodFinished(Void aVoid) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }

        activity.saveEraserUndo();

        activity.autoTouched = true;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        return aVoid;
    }

    private void floodFill() {
        // This is the seed's row-major index inside the rectangle, so the seed must lie within it;
        // seed (15,12) with left 10, top 10 and width 20 gives 2*20+5 = 45.
        int visitPixel = ((this.seedY - this.top) * this.width) + (this.seedX - this.left);
        int[] destArray = new int[(this.width) * (this.height)];
        // The stride equals width, so the array holds the rectangle with no padding between rows.
        activity.workingBitmap.getPixels(destArray, 0, this.width, this.left, this.top, this.width, this.height);

        activity.waterShedHelper.nativeFloodFill(destArray, this.width, this.height, visitPixel, (int) activity.autoThreshold);
        activity.workingBitmap.setPixels(destArray, 0, this.width, this.left, this.top, this.width, this.height);
    }

    @Override
    protected final Void doInBackground(Object[] params) {
        this.floodFill();
        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        super.onPostExecute(this.onFloodFinished(aVoid));
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
