/*
 * Events of one interstitial ad, from load through dismissal.
 */
package com.telralia.sdk;

/**
 * 插屏广告回调
 */
public interface TelraLiaInterstitialAdListener {
    void onAdShow();

    void onAdLoaded();

    void onAdClick();

    void onAdDismiss();

    void onAdLoadFailed(String msg);
}
