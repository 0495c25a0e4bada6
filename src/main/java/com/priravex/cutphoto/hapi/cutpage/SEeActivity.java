/*
 * Screen that applies a chosen smoothing level, 0 to 5, from sourceBitmap into resultBitmap and
 * lets the user save the result or return to EerActivity. LoadErasedTask starts when the views are
 * set up, each click on a new level starts a RedrawTask, and SaveBitmapTask runs on save. The
 * level and the background shade survive recreation through the saved instance Bundle. Both the
 * back key and the back button go through the interstitial ad before EerActivity starts, passing
 * back the image URI this screen received.
 */
package com.priravex.cutphoto.hapi.cutpage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.banner.AdSize;
import com.priravex.cutphoto.hapi.async.LoadErasedTask;
import com.priravex.cutphoto.hapi.async.RedrawTask;
import com.priravex.cutphoto.hapi.async.SaveBitmapTask;
import com.priravex.cutphoto.unts.ads.BannerAd;
import com.priravex.cutphoto.unts.ads.InterstitialAdManager;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.cutphoto.unts.viue.EraserView;
import com.priravex.picture.photo.R;
import com.handycloset.android.eraser.FeatherActivity;

public class SEeActivity extends AppCompatActivity {
    public EraserView eraserView;
    /**
     * Neither bitmap is assigned in this class. applySmoothing reads sourceBitmap and writes
     * resultBitmap using the source's width and height, so resultBitmap must be at least that size
     * before it runs.
     */
    public Bitmap resultBitmap;
    public Bitmap sourceBitmap;
    public Uri imageUri;
    FrameLayout frameLayout;
    Button bgColorButton;

    private final String bannerKey = "smoothInner";
    private BannerAd bannerAd = null;
    private final String interstitialKey = "smoothInt";
    public InterstitialAdManager interstitialAd = null;

    Button[] smoothButtons;

    /**
     * Index into smoothButtons, 0 to 5; level 0 copies the source unchanged, and 1 is the fallback
     * for any value out of range.
     */
    int smoothLevel = 1;
    private boolean isLightBg = true;
    FeatherActivity featherEngine = new FeatherActivity();

    void validateSmoothLevel() {
        // E.g. a restored value of 7 or -1 resets to 1 before the buttons are updated.
        if (smoothLevel < 0 || smoothLevel >= smoothButtons.length) {
            smoothLevel = 1;
        }
        updateSmoothButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(savedInstanceState);
    }

    private void onSmoothButtonClick(final int index, View view) {
        // Clicking the level that is already selected does nothing, so no redundant RedrawTask
        // starts.
        if (view.isSelected()) return;
        smoothLevel = index;
        validateSmoothLevel();
        new RedrawTask(this).execute();
    }

    private void saveSettings(Bundle outState) {
        // setupViews reads these same keys back when the activity is recreated.
        outState.putInt("KEY_OF_SMOOTH_VALUE", smoothLevel);
        outState.putBoolean("KEY_OF_IS_BRIGHT", isLightBg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveSettings(outState);
        super.onSaveInstanceState(outState);
    }

    private void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_see);
        initAds();
        setupViews(savedInstanceState);
    }

    private void onSaveClick(View view) {
        new SaveBitmapTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyDown(keyCode, event);
    }

    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens EerActivity through the interstitial and returns false instead of passing
            // the key to super.
            openEerActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setClickListeners(ImageView backView, TextView saveView) {
        backView.setOnClickListener(this::onEditClick);
        bgColorButton.setOnClickListener(this::toggleBackground);
        findViewById(R.id.help).setOnClickListener(this::showHelp);
        saveView.setOnClickListener(this::onSaveClick);
        eraserView.setOnTouchListener(this::handleTouch);
    }

    private boolean handleTouch(View view, MotionEvent event) {
        return eraserView.dispatchTouch(event);
    }

    private void setupViews(Bundle savedInstanceState) {
        // Find all views
        imageUri = getIntent().getData();
        ImageView backButton = (ImageView) findViewById(R.id.back);
        TextView saveButton = (TextView) findViewById(R.id.save);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        bgColorButton = (Button) findViewById(R.id.bgcolor);
        findSmoothButtons();

        // Init UI
        eraserView = (EraserView) findViewById(R.id.erimageView);
        // Starts on the dark background unless a saved state says otherwise; getBoolean returns
        // false when the key is absent.
        isLightBg = false;
        if (savedInstanceState != null) {
            isLightBg = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
        }
        updateBackground();

        setClickListeners(backButton, saveButton);
        // This must follow setClickListeners, because setOnClickListener makes a view clickable
        // again; LoadErasedTask receives both buttons.
        backButton.setClickable(false);
        saveButton.setClickable(false);

        for (int i = 0; i < smoothButtons.length; i++) {
            final int index = i;
            smoothButtons[i].setOnClickListener((v) -> onSmoothButtonClick(index, v));
        }

        if (savedInstanceState != null) {
            // A missing key gives 0, the unsmoothed level.
            smoothLevel = savedInstanceState.getInt("KEY_OF_SMOOTH_VALUE");
        }
        validateSmoothLevel();

        new LoadErasedTask(this, backButton, saveButton).execute();
    }

    private void showHelp(View view) {
        AppHelper.openTutorial(this);
    }


    private void initAds() {
        interstitialAd = new InterstitialAdManager(this, interstitialKey);
        bannerAd = new BannerAd((ViewGroup) findViewById(R.id.banner_holder), bannerKey, AdSize.SMALL);
    }

    public final void applySmoothing() {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // Level 0 copies the source pixels straight into resultBitmap without any native pass.
        if (smoothLevel == 0) {
            int[] dst = new int[w * h];
            sourceBitmap.getPixels(dst, 0, w, 0, 0, w, h);
            resultBitmap.setPixels(dst, 0, w, 0, 0, w, h);
            return;
        }

        int[] buf = new int[w * h];
        sourceBitmap.getPixels(buf, 0, w, 0, 0, w, h);

        // Any exception from the native passes is swallowed before setPixels runs, so resultBitmap
        // keeps what it held before.
        try {
            smoothPixels(w, h, buf);
        } catch (Exception ignored) {
        }
    }

    private void smoothPixels(int w, int h, int[] buf) {
        // jni part
        int[] src = buf.clone();
        // Runs smoothLevel - 1 rounds of nativeRemoveSpike and nativeClip1Px, then one more
        // nativeRemoveSpike and nativeSmooth; e.g. level 3 gives 2 rounds and 3 nativeRemoveSpike
        // calls in all, while level 1 skips the loop.
        for (int i = smoothLevel; i > 1; --i) {
            featherEngine.nativeRemoveSpike(buf, src, w, h);
            System.arraycopy(src, 0, buf, 0, src.length);
            featherEngine.nativeClip1Px(buf, src, w, h);
            System.arraycopy(src, 0, buf, 0, src.length);
        }
        featherEngine.nativeRemoveSpike(buf, src, w, h);
        System.arraycopy(src, 0, buf, 0, src.length);
        featherEngine.nativeSmooth(buf, src, w, h);

        resultBitmap.setPixels(src, 0, w, 0, 0, w, h);
    }

    private void toggleBackground(View view) {
        isLightBg = !isLightBg;
        updateBackground();
    }

    private void findSmoothButtons() {
        // Each button's array index is the smoothLevel it selects, and the array length bounds
        // validateSmoothLevel.
        smoothButtons = new Button[6];
        smoothButtons[0] = (Button) findViewById(R.id.smoothButton_0);
        smoothButtons[1] = (Button) findViewById(R.id.smoothButton_1);
        smoothButtons[2] = (Button) findViewById(R.id.smoothButton_2);
        smoothButtons[3] = (Button) findViewById(R.id.smoothButton_3);
        smoothButtons[4] = (Button) findViewById(R.id.smoothButton_4);
        smoothButtons[5] = (Button) findViewById(R.id.smoothButton_5);
    }

    private void onEditClick(View view) {
        openEerActivity();
    }

    private void updateBackground() {
        Resources resources = getResources();
        // The toggle button always shows the shade opposite to the current background.
        if (isLightBg) {
            frameLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_bright));
            bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
        } else {
            frameLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_dark));
            bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright, 0, 0);
        }
    }

    private void updateSmoothButtons() {
        for (int i = 0; i < smoothButtons.length; i++) {
            Button smoothButton = smoothButtons[i];
            // Exactly one button is selected while smoothLevel is in range.
            if (i == smoothLevel) {
                smoothButton.setSelected(true);
            } else {
                smoothButton.setSelected(false);
            }
        }
    }

    private void openEerActivity() {
        Intent intent = new Intent(this, EerActivity.class);
        intent.setData(imageUri);
        interstitialAd.showThenStart(intent, true);
    }

    private void releaseResources() {
        // Fields are set to null after destroy, so a second call does nothing.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }
}
