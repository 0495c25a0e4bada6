package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class UndoTask extends AsyncTask<Object, Void, Void> {
    final EerActivity activity;
    final String key;
    LoadingDialog dialog;

    public UndoTask(EerActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    private Void onUndoFinished(Void aVoid) {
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
     * The marker is cleared and redrawn from the stored state under key. The newest undo entry
     * then moves to the front of the redo list. A state that can't be read leaves the marker and
     * the lists as they are.
     */
    private void applyUndo() {
        byte[] bytes = BitmapStorage.loadBytes(activity, key);
        Bitmap b = BitmapStorage.decodeBitmapSafe(bytes);
        if (b == null)
            return;
        activity.bitmapCache.put(key, b);
        activity.markerCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.markerCanvas.drawBitmap(b, 0f, 0f, null);
        // The undo list must be non-empty or get(0) throws. remove(Object) drops the first equal
        // string, which is this index-0 entry.
        String popped = activity.extractorUndoList.get(0);
        activity.extractorRedoList.add(0, popped);
        activity.extractorUndoList.remove(popped);
        activity.runWaterShed();
    }

    @Override
    protected Void doInBackground(Object[] params) {
        applyUndo();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(onUndoFinished(aVoid));
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
