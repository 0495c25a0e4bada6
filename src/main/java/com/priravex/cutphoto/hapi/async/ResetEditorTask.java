/*
 * Clears the extractor history and the marker on a background thread. The extractor button stays
 * disabled from before the work starts until after the undo buttons are refreshed.
 */
package com.priravex.cutphoto.hapi.async;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;

public final class ResetEditorTask extends AsyncTask<Object, Void, Void> {
    final EerActivity activity;

    public ResetEditorTask(EerActivity activity) {
        this.activity = activity;
    }

    private void clearHistory() {
        // New entries are added at index 0, so stopping at one entry keeps the oldest, the base
        // state; the stored bytes of each removed entry are deleted too.
        while (activity.extractorUndoList.size() > 1) {
            BitmapStorage.deleteBytes(activity, activity.extractorUndoList.get(0));
            activity.extractorUndoList.remove(0);
        }

        while (activity.extractorRedoList.size() > 0) {
            BitmapStorage.deleteBytes(activity, activity.extractorRedoList.get(0));
            activity.extractorRedoList.remove(0);
        }

        if (activity.autoBaseBitmap != null) {
            // The snapshot is recycled and then nulled, so nothing may use the old reference
            // afterward.
            activity.autoBaseBitmap.recycle();
            activity.autoBaseBitmap = null;
        }
    }

    @Override
    protected final Void doInBackground(Object[] voids) {
        clearHistory();
        // CLEAR mode makes every marker pixel transparent; the colour argument has no effect.
        activity.markerCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.updateExtractorUndoButtons(true);
        activity.extractorButton.setEnabled(true);
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        activity.extractorButton.setEnabled(false);
        super.onPreExecute();
    }
}
