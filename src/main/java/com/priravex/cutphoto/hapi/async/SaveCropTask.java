/*
 * Compresses a cropped bitmap to PNG on a background thread and hands the bytes to
 * AppHelper.cacheBytes. On the UI thread it then opens the eraser screen with the image URI. If no
 * bitmap was given, it instead shows an error and returns to the main screen. Both paths go
 * through the interstitial ad helper.
 */
package com.priravex.cutphoto.hapi.async;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.priravex.cutphoto.hapi.cutpage.CuttActivity;
import com.priravex.cutphoto.hapi.cutpage.EerActivity;
import com.priravex.cutphoto.hapi.cutpage.MainActivity;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.cutphoto.unts.viue.LoadingDialog;
import com.priravex.picture.photo.R;

import java.io.ByteArrayOutputStream;

public class SaveCropTask extends AsyncTask<Object, Void, Boolean> {
    CuttActivity activity;
    LoadingDialog dialog;

    public SaveCropTask(CuttActivity activity) {
        this.activity = activity;
    }

    private void showResult(boolean success) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (success) {
            Intent intent = new Intent(activity, EerActivity.class);
            intent.setData(activity.imageUri);
            activity.interstitialAd.showThenStart(intent, true);
        } else {
            Toast.makeText(activity, activity.getString(R.string.pic_error), Toast.LENGTH_LONG).show();
            activity.interstitialAd.showThenOpen(MainActivity.class, true);
        }
    }

    /**
     * Returns true when there is nothing to save and false once the bytes are cached;
     * doInBackground inverts this into its success flag.
     */
    private boolean saveBitmap(Object params) {
        // The first execute argument must be a Bitmap or null; anything else throws here.
        Bitmap bitmap = (Bitmap) params;

        if (bitmap == null)
            return true;

        // Convert it to byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        AppHelper.cacheBytes(stream.toByteArray());
        return false;
    }

    @Override
    protected Boolean doInBackground(Object[] voids) {
        if (saveBitmap(voids[0]))
            return false;

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showResult(aBoolean);
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }
}
