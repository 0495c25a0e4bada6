/*
 * Writes one extractor marker state to storage under key on a background thread, then drops redo
 * entries and prunes old undo entries. The undo buttons are refreshed afterward on the UI thread.
 */
package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;

public final class SaveExtractorUndoTask extends AsyncTask<Object, Object, Void> {
    final EerActivity activity;
    final Bitmap bitmap;
    final String key;

    public SaveExtractorUndoTask(EerActivity activity, Bitmap bitmap, String key) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.key = key;
    }

    /**
     * A new extractor edit drops every redo entry and its bytes. Undo history is then capped at
     * historyLimit entries, but never below 3.
     */
    private void trimHistory() {
        while (this.activity.extractorRedoList.size() > 0) {
            BitmapStorage.deleteBytes(this.activity, activity.extractorRedoList.get(0));
            activity.extractorRedoList.remove(0);
        }

        while (this.activity.extractorUndoList.size() > this.activity.historyLimit && this.activity.extractorUndoList.size() > 3) {
            // size - 2 is the second-oldest entry, so the oldest, at the end, survives. With limit
            // 5 and size 7, indexes 5 then 4 are removed, leaving 5.
            int index = activity.extractorUndoList.size() - 2;
            BitmapStorage.deleteBytes(this.activity, activity.extractorUndoList.get(index));
            activity.extractorUndoList.remove(index);
        }
    }

    @Override
    protected final Void doInBackground(Object[] params) {
        // The bytes are saved before trimming, so the new state is stored before any older ones
        // are deleted.
        BitmapStorage.saveBytes(activity, key, BitmapStorage.encodeBitmap(bitmap));
        trimHistory();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.updateExtractorUndoButtons(true);
        super.onPostExecute(aVoid);
    }
}
