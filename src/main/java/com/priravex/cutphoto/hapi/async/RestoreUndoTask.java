/*
 * Restores an eraser state on the working canvas. The bytes stored under key are read and decoded
 * on a background thread. Then, on the UI thread, the canvas is replaced with the result and the
 * newest undo entry moves to the front of the redo list.
 */
package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class RestoreUndoTask extends AsyncTask<Object, Void, Bitmap> {
    final EerActivity activity;
    final String key;
    LoadingDialog dialog;

    public RestoreUndoTask(EerActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    private void applyRestored(Bitmap bitmap) {
        // A state that cannot be decoded leaves the canvas and both lists unchanged, but the
        // dialog still closes and the buttons still refresh.
        if (bitmap != null) {
            activity.bitmapCache.put(key, bitmap);
            activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.workingCanvas.drawBitmap(bitmap, 0f, 0f, null);
            activity.eraserView.invalidate();
            String popped = activity.eraserUndoList.get(0);
            activity.eraserRedoList.add(0, popped);
            // popped came from index 0, so removing it by value drops that first matching entry.
            activity.eraserUndoList.remove(popped);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        activity.updateEraserUndoButtons(true);
    }

    @Override
    protected final Bitmap doInBackground(Object[] params) {
        byte[] bytes = BitmapStorage.loadBytes(activity, key);
        return BitmapStorage.decodeBitmapSafe(bytes);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        applyRestored(bitmap);
        super.onPostExecute(bitmap);
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
