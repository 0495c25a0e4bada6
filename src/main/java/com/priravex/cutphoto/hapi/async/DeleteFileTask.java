/*
 * Deletes one file from the activity's private storage on a background thread through
 * BitmapStorage.deleteBytes. Whether the delete succeeded is ignored, and the task has no result
 * or UI-thread step.
 */
package com.priravex.cutphoto.hapi.async;

import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;

public final class DeleteFileTask extends AsyncTask<Void, Void, Void> {
    final String fileName;
    final EerActivity activity;

    public DeleteFileTask(EerActivity activity, final String fileName) {
        this.activity = activity; this.fileName = fileName;
    }
    @Override
    protected final Void doInBackground(Void... params) {
        BitmapStorage.deleteBytes(activity, fileName);
        return null;
    }
}
