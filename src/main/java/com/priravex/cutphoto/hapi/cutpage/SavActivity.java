/*
 * Final screen that shows a saved image whose path comes from the launching intent's data string
 * and is loaded by LoadSavedImageTask. The back key, the back button and the done button all lead
 * to MainActivity through the interstitial ad. The help button opens the tutorial, and touches on
 * the image are forwarded to its EraserView.
 */
package com.priravex.cutphoto.hapi.cutpage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ads.banner.AdSize;
import com.priravex.cutphoto.hapi.async.LoadSavedImageTask;
import com.priravex.cutphoto.unts.ads.BannerAd;
import com.priravex.cutphoto.unts.ads.InterstitialAdManager;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.cutphoto.unts.viue.EraserView;
import com.priravex.picture.photo.R;

public class SavActivity extends AppCompatActivity {
    /**
     * Both buttons are looked up, but bindListeners attaches their listeners through findViewById
     * rather than through these fields.
     */
    Button helpButton;
    Button doneButton;
    public String imagePath;
    public EraserView eraserView;

    private final String bannerKey = "saveInner";
    private BannerAd bannerAd = null;
    private final String interstitialKey = "saveInt";
    private InterstitialAdManager interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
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

    private void initLayout() {
        setContentView(R.layout.activity_sav);
        initAds();
        loadData();
    }

    private void onDoneClick(View view) {
        interstitialAd.showThenOpen(MainActivity.class, true);
    }

    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back launches MainActivity through the interstitial and returns false without
            // calling super, taking the same route as onDoneClick.
            interstitialAd.showThenOpen(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleTouch(View view, MotionEvent event) {
        return eraserView.dispatchTouch(event);
    }

    /**
     * initLayout calls this before loadData binds the listeners, so interstitialAd exists before
     * any handler can call showThenOpen on it.
     */
    private void initAds() {
        interstitialAd = new InterstitialAdManager(this, interstitialKey);
        bannerAd = new BannerAd((ViewGroup) findViewById(R.id.banner_holder), bannerKey, AdSize.SMALL);
    }

    private void showHelp(View view) {
        AppHelper.openTutorial(this);
    }

    private void loadData() {
        // imagePath and eraserView are assigned before LoadSavedImageTask is started with this
        // activity, so both are set when the task runs.
        imagePath = getIntent().getDataString();
        eraserView = (EraserView) findViewById(R.id.saveImageView);
        helpButton = (Button) findViewById(R.id.help);
        doneButton = (Button) findViewById(R.id.done);
        bindListeners();
        new LoadSavedImageTask(this).execute();
    }

    private void onBackClick(View view) {
        interstitialAd.showThenOpen(MainActivity.class, true);
    }

    private void bindListeners() {
        // The listener returns dispatchTouch's result, which tells Android whether the event was
        // consumed.
        eraserView.setOnTouchListener((view, event) -> handleTouch(view, event));
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.help).setOnClickListener(this::showHelp);
        findViewById(R.id.done).setOnClickListener(this::onDoneClick);
    }

    /**
     * Called from onDestroy before super; setting the fields to null makes a repeated call do
     * nothing.
     */
    private void releaseResources() {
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
