/*
 * Events of one splash ad from load to dismissal; unlike the others it has no show callback.
 */
package com.telralia.sdk;

/**
 * 开屏广告回调
 */
public interface TelraLiaSplashAdListener {
    void onAdLoaded();

    void onAdClick();

    /**
     * @param skip 是否点击了跳过
     */
    void onAdDismiss(boolean skip);

    void onAdLoadFailed(String msg);
}
