/*
 * Stand-in for the interstitial ad that an ad service shows between screens. That service is not
 * rebuilt here: no ad is shown, and the next screen opens at once.
 */
package com.priravex.cutphoto.unts.ads;

import android.app.Activity;
import android.content.Intent;

public final class InterstitialAdManager {
    final Activity activity;

    public InterstitialAdManager(Activity activity, String key) {
        this.activity = activity;
    }

    /**
     * Starts intent, then finishes the activity when finish is true.
     */
    public void showThenStart(Intent intent, boolean finish) {
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    public void showThenOpen(Class<?> cls, boolean finish) {
        showThenStart(new Intent(activity, cls), finish);
    }

    public void destroy() {
    }
}
