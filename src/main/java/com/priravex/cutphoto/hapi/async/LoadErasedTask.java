/*
 * Loads the saved erased image on a background thread and installs it in the editing activity's
 * eraser view. onPreExecute shows a loading dialog. doInBackground decodes the stored bytes into
 * two mutable ARGB_4444 bitmaps on the activity, sourceBitmap and resultBitmap, and runs
 * applySmoothing. onPostExecute dismisses the dialog, then either fades the eraser view in or
 * finishes the activity. The task writes straight into the activity's fields, so it shares that
 * state with the activity.
 */
package com.priravex.cutphoto.hapi.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravex.cutphoto.hapi.cutpage.SEeActivity;
import com.priravex.cutphoto.unts.viue.LoadingDialog;

public final class LoadErasedTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * The activity is the dialog's context and also owns the bitmaps and eraserView that this task
     * fills in.
     */
    final SEeActivity activity;
    /**
     * Both controls are made clickable only after the fade-in ends; a null one is skipped.
     */
    final ImageView imageView;
    final TextView textView;

    /**
     * Created on the UI thread in onPreExecute and dismissed in onLoadComplete.
     */
    LoadingDialog dialog;

    public LoadErasedTask(SEeActivity activity, ImageView imageView, TextView textView) {
        this.activity = activity;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    protected final void onPreExecute() {
        dialog = new LoadingDialog(activity);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        try {
            // Any exception while loading, including one thrown by applySmoothing, is caught here
            // and gives false, which later finishes the activity.
            if(loadErasedBitmap()){
                return true;
            }
        }catch (Exception e){
        }

        return false;
    }

    private boolean loadErasedBitmap() {
        byte[] bytes = BitmapStorage.loadBytes(activity, "erased.bitmapbytes");
        // A null bitmap from decoding ends the load with false.
        Bitmap bitmap = BitmapStorage.decodeBitmapSafe(bytes);

        if(bitmap != null){
            // The true argument makes both copies mutable. resultBitmap is copied from
            // sourceBitmap, so the two start with the same pixels but are separate bitmaps.
            activity.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
            activity.resultBitmap = activity.sourceBitmap.copy(Bitmap.Config.ARGB_4444, true);

            activity.applySmoothing();

            // Bitmap.copy returns null when the conversion is not supported, so this reports
            // whether both copies were actually made.
            return
                    activity.sourceBitmap != null
                    && activity.resultBitmap != null;
        }

        return false;
    }

    @NonNull
    private Boolean onLoadComplete(Boolean result) {
        // The dialog is dismissed on both success and failure.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        // A false result or a missing eraserView finishes the activity instead of leaving an empty
        // editor.
        if(result && activity.eraserView != null) {
            activity.eraserView.setBitmap(activity.resultBitmap);
            activity.eraserView.invalidate();

            // Fades the eraser view from fully transparent to opaque over 500 ms.
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(activity.eraserView, View.ALPHA, 0f, 1f);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(imageView != null) {
                        imageView.setClickable(true);
                    }
                    if(textView != null) {
                        textView.setClickable(true);
                    }
                }
            });
            animator.start();
        } else {
            activity.finish();
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // onLoadComplete returns result unchanged, so the base class receives the same value.
        super.onPostExecute(onLoadComplete(result));
    }

}
