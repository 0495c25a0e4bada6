package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class RedoTask extends AsyncTask<Object, Void, Void> {
    final EerActivity activity;
    final String key;
    LoadingDialog dialog;

    public RedoTask(EerActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    private Void onRedoFinished(Void aVoid) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        activity.updateExtractorUndoButtons(true);
        return aVoid;
    }

    /**
     * Redraws the marker from the stored state under key. That key then moves from the redo list
     * to the front of the undo list. A state that can't be read leaves the marker and the lists
     * as they are.
     */
    private void applyRedo() {
        byte[] bytes = BitmapStorage.loadBytes(activity, key);
        Bitmap b = BitmapStorage.decodeBitmapSafe(bytes);
        if (b == null)
            return;
        activity.bitmapCache.put(key, b);
        activity.markerCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.markerCanvas.drawBitmap(b, 0f, 0f, null);
        activity.extractorUndoList.add(0, key);
        // remove(Object) drops only the first equal string in the redo list.
        activity.extractorRedoList.remove(key);
        activity.runWaterShed();
    }

    @Override
    protected Void doInBackground(Object[] params) {
        applyRedo();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(onRedoFinished(aVoid));
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
