/*
 * Stand-in for the ad library's banner size. The ad service is not rebuilt here; BannerAd in
 * stubs/ takes this size and shows no ad.
 */
package com.ads.banner;

public enum AdSize {
    SMALL
}
