/*
 * Writes the working bitmap under a fixed storage key on a background thread. If the save
 * succeeds, it caches the activity's image bytes and opens the next screen with the image URI
 * through the interstitial helper. The dialog is dismissed in either case.
 */
package com.priravex.cutphoto.hapi.async;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.hapi.cutpage.SEeActivity;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class SaveErasedTask extends AsyncTask<Object, Void, Boolean> {
    final EerActivity activity;
    LoadingDialog dialog;

    public SaveErasedTask(EerActivity activity) {
        this.activity = activity;
    }

    @NonNull
    private Boolean finishSave(Boolean success) {
        if (success) {
            Intent intent = new Intent(activity, SEeActivity.class);
            // The bytes cached here are activity.imageBytes, not the working bitmap that was just
            // saved.
            AppHelper.cacheBytes(activity.imageBytes);
            intent.setData(activity.imageUri);
            activity.interstitialAd.showThenStart(intent, true);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        return success;
    }

    @Override
    protected Boolean doInBackground(Object[] objects) {
        // The old file under this key is deleted first, so a failed save leaves no earlier copy
        // behind.
        BitmapStorage.deleteBytes(activity, "erased.bitmapbytes");
        return BitmapStorage.saveBytes(activity, "erased.bitmapbytes", BitmapStorage.encodeBitmap(activity.workingBitmap));
    }

    @Override
    protected final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(finishSave(aBoolean));
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
