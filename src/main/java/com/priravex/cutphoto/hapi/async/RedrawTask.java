/*
 * Shares the activity's bitmaps and eraserView with the other tasks in this package. The dialog is
 * created in onPreExecute and dismissed only after the view has been invalidated in onPostExecute.
 */
package com.priravex.cutphoto.hapi.async;

import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.SEeActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

/**
 * Runs activity.applySmoothing() off the UI thread behind a loading dialog, then redraws eraserView.
 */
public final class RedrawTask extends AsyncTask<Object, Void, Void> {

    final SEeActivity activity;
    LoadingDialog dialog;

    public RedrawTask(SEeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        dialog = new LoadingDialog(activity);
        dialog.show();
    }

    @Override
    protected final Void doInBackground(Object... voids) {
        // Unlike LoadErasedTask, nothing here catches an exception from applySmoothing.
        activity.applySmoothing();
        return null;
    }

    private Void onRedrawComplete(Void aVoid) {
        // The view is invalidated before the dialog is dismissed. A null eraserView skips only the
        // redraw.
        if(activity.eraserView != null) {
            activity.eraserView.invalidate();
        }

        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        return aVoid;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(onRedrawComplete(result));
    }
}
