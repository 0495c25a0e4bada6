/*
 * Stand-in for the banner ad that an ad service fills. That service is not rebuilt here: the
 * holder stays empty and no ad is shown.
 */
package com.priravex.cutphoto.unts.ads;

import android.view.ViewGroup;

import com.ads.banner.AdSize;

public final class BannerAd {
    public BannerAd(ViewGroup holder, String key, AdSize size) {
    }

    public void destroy() {
    }
}
