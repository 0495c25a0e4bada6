/*
 * Shows the picked photo, received as the intent's data URI, in an EraserView that receives every
 * touch. On Done it cuts the bitmap down to the view's visible rectangle and hands the result to
 * SaveCropTask. The InterstitialAdManager is created in onCreate, serves both back paths through
 * showThenOpen, and is destroyed and cleared in onDestroy.
 */
package com.priravex.cutphoto.hapi.cutpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.priravex.cutphoto.hapi.async.SaveCropTask;
import com.priravex.cutphoto.unts.ads.InterstitialAdManager;
import com.priravex.cutphoto.unts.viue.EraserView;
import com.priravex.picture.photo.R;

import java.io.InputStream;

/**
 * The crop screen. The photo can be moved and zoomed, and Done keeps only the part that is visible.
 * Back and the hardware back key return to MainActivity through the interstitial.
 */
public class CuttActivity extends AppCompatActivity {
    public Uri imageUri;
    public EraserView eraserView;

    /**
     * Passed to InterstitialAdManager as its key.
     */
    private final String interstitialKey = "cropInt";
    public InterstitialAdManager interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutt);
        interstitialAd = new InterstitialAdManager(this, interstitialKey);
        // May be null when the activity was started without data.
        imageUri = getIntent().getData();
        eraserView = (EraserView) findViewById(R.id.cropImageView);
        // The listener returns whatever dispatchTouch returns, so the view alone decides whether a
        // touch is consumed.
        eraserView.setOnTouchListener(this::handleTouch);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.done).setOnClickListener(this::onDoneClick);
        Bitmap bitmap = decodeImage();
        // If decoding fails, the view is left without a bitmap and the screen still opens.
        if (bitmap != null) {
            eraserView.setBitmap(bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Cleared after destroy so the same instance is not released twice.
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            interstitialAd.showThenOpen(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when the URI is missing, can't be read or is not an image.
     */
    private Bitmap decodeImage() {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        // OutOfMemoryError is caught as well, so an oversized photo yields null instead of ending
        // the process.
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private boolean handleTouch(View view, MotionEvent event) {
        return eraserView.dispatchTouch(event);
    }

    private void onBackClick(View view) {
        interstitialAd.showThenOpen(MainActivity.class, true);
    }

    private void onDoneClick(View view) {
        // With no photo, or none of it visible, the task gets null and shows its error.
        Bitmap cropped = null;
        Rect rect = eraserView.getVisibleRectOnImage();
        if (rect != null && !rect.isEmpty()) {
            // The rect is in image pixels and must lie inside the bitmap, or createBitmap throws.
            // For example, a visible rect from (10, 5) to (30, 25) gives a 20 by 20 copy of that
            // region.
            cropped = Bitmap.createBitmap(eraserView.getBitmap(), rect.left, rect.top, rect.width(), rect.height());
        }
        // The task runs with the cropped bitmap, or null, as its only parameter.
        new SaveCropTask(this).execute(cropped);
    }
}
