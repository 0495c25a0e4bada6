/*
 * Restores a stored bitmap by key. onPreExecute shows a LoadingDialog on the UI thread,
 * doInBackground reads the file named by key and decodes it, and onPostExecute applies the result
 * to the EerActivity's shared state. The dialog is dismissed and the undo buttons refreshed
 * whether or not decoding succeeded.
 */
package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    final EerActivity activity;
    LoadingDialog dialog;
    final String key;

    public LoadBitmapTask(EerActivity activity, final String key) {
        this.activity = activity;
        this.key = key;
    }

    @Nullable
    private Bitmap handleResult(Bitmap bitmap) {
        // On success the bitmap is cached under key, and the working canvas is cleared before
        // drawing so transparent areas keep no old pixels. The key then moves to the front of the
        // undo list and out of the redo list.
        if (bitmap != null) {
            activity.bitmapCache.put(key, bitmap);
            activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.workingCanvas.drawBitmap(bitmap, 0, 0, null);
            activity.eraserView.invalidate();
            activity.eraserUndoList.add(0, key);
            activity.eraserRedoList.remove(key);
        }
        if( dialog != null && dialog.isShowing())
            dialog.dismiss();
        activity.updateEraserUndoButtons(true);
        return bitmap;
    }
    @Override
    protected final Bitmap doInBackground(Void... params) {
        return BitmapStorage.decodeBitmapSafe(BitmapStorage.loadBytes(activity, key));
    }
    @Override
    protected final void onPostExecute(Bitmap result) {
        super.onPostExecute(handleResult(result));
    }
    @Override
    protected final void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
