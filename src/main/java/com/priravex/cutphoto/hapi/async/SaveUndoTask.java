/*
 * Writes one eraser state to storage under key on a background thread, then drops every redo entry
 * and trims old undo entries, deleting their bytes. The eraser undo buttons refresh afterward on
 * the UI thread.
 */
package com.priravex.cutphoto.hapi.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;

public final class SaveUndoTask extends AsyncTask<Object, Object, Void> {
    final EerActivity activity;
    final Bitmap bitmap;
    final String key;

    public SaveUndoTask(EerActivity activity, Bitmap bitmap, String key) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.key = key;
    }

    /**
     * A new edit drops every redo entry and its stored bytes. Undo history is then capped at
     * historyLimit entries, but never below 3.
     */
    private void trimHistory() {
        while (this.activity.eraserRedoList.size() > 0) {
            BitmapStorage.deleteBytes(this.activity, activity.eraserRedoList.get(0));
            activity.eraserRedoList.remove(0);
        }

        while (this.activity.eraserUndoList.size() > this.activity.historyLimit && this.activity.eraserUndoList.size() > 3) {
            // Removing at size - 2 spares the last entry, the oldest. For example, limit 10 and
            // size 12 remove indexes 10 then 9, leaving 10.
            int index = activity.eraserUndoList.size() - 2;
            BitmapStorage.deleteBytes(this.activity, activity.eraserUndoList.get(index));
            activity.eraserUndoList.remove(index);
        }
    }

    @Override
    protected final Void doInBackground(Object[] params) {
        BitmapStorage.saveBytes(this.activity, this.key, BitmapStorage.encodeBitmap(this.bitmap));
        this.trimHistory();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after the storage and list changes are done, so the buttons
        // reflect the trimmed lists.
        this.activity.updateEraserUndoButtons(true);
        super.onPostExecute(aVoid);
    }
}
