/*
 * Writes the activity's resultBitmap as a PNG into a folder under the public Pictures directory,
 * registers the file with MediaStore, and opens SavActivity on the saved path. The write runs in
 * doInBackground. A SaveProgressListener attached to the output stream forwards its callbacks to
 * reportProgress, which publishes (current, total) pairs for the loading dialog's progress bar. A
 * successful save also increments a rating counter in the default shared preferences. The dialog
 * from onPreExecute is dismissed in openResult whatever the outcome.
 */
package com.priravex.cutphoto.hapi.async;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.priravex.cutphoto.hapi.cutpage.SEeActivity;
import com.priravex.cutphoto.hapi.cutpage.SavActivity;
import com.priravex.cutphoto.unts.utils.ProgressFileOutputStream;
import com.priravex.cutphoto.unts.viue.LoadingDialog;
import com.priravex.picture.photo.R;

import java.io.File;
import java.io.IOException;

public final class SaveBitmapTask extends AsyncTask<Object, Integer, String> {

    /**
     * Supplies resultBitmap, resources, the content resolver and interstitialAd; the write reads
     * them from the worker thread.
     */
    final SEeActivity activity;
    /**
     * AsyncTask runs onPreExecute before any progress is published, so updateProgress can use this
     * dialog's progressBar.
     */
    LoadingDialog dialog;

    public SaveBitmapTask(SEeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }

    /**
     * Any exception from writePng returns null. A null result skips both the rating count and
     * opening SavActivity, and openResult tells the user that the save failed.
     */
    private String saveImage() {
        String result = null;
        try {
            result = writePng();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(result != null) {
            //success to write file
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

            // The count goes up only on a successful write. LoadSavedImageTask reads it to decide
            // when to show the rating prompt.
            int eventCount = pref.getInt("KEY_OF_RATING_EVENT_COUNT", 0) + 1;

            final SharedPreferences.Editor editor = pref.edit();

            editor.putInt("KEY_OF_RATING_EVENT_COUNT", eventCount);
            // apply updates the in-memory value at once and writes it to disk in the background.
            editor.apply();
        }

        return result;
    }

    private String writePng() throws IOException {
        File tempDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        String dirName = (String)activity.getResources().getText(R.string.save_directory);

        tempDir = new File(tempDir, dirName);
        // mkdirs returns false without error when the folder already exists, so repeated saves
        // reuse it.
        tempDir.mkdirs();

        // The name is the current time in milliseconds; for example, 1000 gives "1000.png".
        String tempFileName = System.currentTimeMillis() + ".png";
        File tempFile = new File(tempDir, tempFileName);

        // This value is passed to the listener as the progress total: half the uncompressed byte
        // count. For example, a 1000×1000 ARGB_4444 bitmap uses 2 bytes per pixel, so it is
        // 2,000,000 bytes and the total is 1,000,000.
        int bufferSize = activity.resultBitmap.getByteCount() / 2;
        ProgressFileOutputStream fileOutputStream = new ProgressFileOutputStream(tempFile);
        fileOutputStream.listener = new SaveProgressListener(SaveBitmapTask.this, bufferSize);
        // PNG is lossless, so the quality value of 100 has no effect.
        activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();

        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, tempFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, tempFile.getName());
        // DATE_TAKEN uses the file's modification time in milliseconds, and DATA records the
        // absolute path of the new file.
        values.put(MediaStore.Images.Media.DATE_TAKEN, tempFile.lastModified());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, tempFile.getAbsolutePath());

        // The returned Uri is discarded; the task's result is the absolute file path, not a
        // content Uri.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return tempFile.getAbsolutePath();
    }

    @Override
    protected final String doInBackground(Object... voids) {
        return saveImage();
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        updateProgress(values);
    }

    private void updateProgress(Integer[] values) {
        // The two values are the (current, total) pair sent by reportProgress.
        int current = values[0];
        int total = values[1];

        // A total of 0 or 1, as from a very small bitmap, hides the bar. Otherwise the bar shows
        // current out of total.
        if(total < 2){
            dialog.progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.progressBar.setMax(total);
        dialog.progressBar.setProgress(current);
    }

    @Override
    protected final void onPostExecute(String path) {
        openResult(path);

        super.onPostExecute(path);
    }

    private void openResult(String path) {
        if(path != null){
            Intent intent = new Intent(activity, SavActivity.class);
            intent.setData(Uri.parse(path));

            // The start goes through interstitialAd.showThenStart with the file path as the intent
            // data, and the slide transition is set right after.
            this.activity.interstitialAd.showThenStart(intent, true);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(activity, activity.getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }

        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * called by SaveProgressListener in background
     */
    public void reportProgress(int current, int total){
        // Safe to call from the worker thread; publishProgress makes onProgressUpdate run on the
        // UI thread.
        publishProgress(current, total);
    }

}
