/*
 * Callbacks that NativeAd posts through a main-looper Handler for load, error, impression and
 * click.
 */
package com.selnovex.sphere.ads;

public interface AdListener {
    void onAdLoaded(NativeAd ad);
    void onAdError(NativeAd ad, AdError error);
    void onAdShow(NativeAd ad);
    void onAdClicked(NativeAd ad);
}
