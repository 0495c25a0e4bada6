/*
 * Runs runWaterShed on a background thread behind a loading dialog and passes its boolean result
 * through unchanged. On the UI thread the eraser view is redrawn and the dialog dismissed,
 * whatever the result.
 */
package com.priravex.cutphoto.hapi.async;

import android.os.AsyncTask;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class RefreshTask extends AsyncTask<Object, Void, Boolean> {
    final EerActivity activity;
    LoadingDialog dialog;

    public RefreshTask(EerActivity activity) {
        this.activity = activity;
    }

    private Boolean finishRefresh(Boolean success) {
        // When the view is null the redraw is skipped, but the dialog is still dismissed.
        if (this.activity.eraserView != null) {
            this.activity.eraserView.invalidate();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        return success;
    }

    @Override
    protected final Boolean doInBackground(Object[] params) {
        return activity.runWaterShed();
    }

    @Override
    protected final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(finishRefresh(aBoolean));
    }

    @Override
    protected final void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
