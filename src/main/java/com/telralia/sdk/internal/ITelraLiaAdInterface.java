/*
 * Contract the SDK entry forwards to; TelraLiaAdSdk calls only initSdk, with a null activity
 * class, and the untagged show overloads.
 */
package com.telralia.sdk.internal;

import android.app.Activity;
import android.app.Application;

import com.telralia.sdk.TelraLiaInitListener;
import com.telralia.sdk.TelraLiaInterstitialAdListener;
import com.telralia.sdk.TelraLiaRewardListener;
import com.telralia.sdk.TelraLiaSplashAdListener;

/**
 * 广告实现接口：模拟广告与聚合广告都实现此接口
 */
public interface ITelraLiaAdInterface {
    /**
     * activityClass may be null, since TelraLiaAdSdk passes null.
     */
    void initSdk(Application application, Class<?> activityClass, TelraLiaInitListener initListener);

    void showSplashAd(Activity activity, TelraLiaSplashAdListener telraLiaSplashAdListener);

    void showRewardAd(Activity activity, TelraLiaRewardListener telraLiaRewardListener);

    void showRewardAd(Activity activity, String tag, TelraLiaRewardListener telraLiaRewardListener);

    void showInterstitialAd(Activity activity, TelraLiaInterstitialAdListener telraLiaInterstitialAdListener);

    void showInterstitialAd(Activity activity, String tag, TelraLiaInterstitialAdListener telraLiaInterstitialAdListener);

    /**
     * canShowSplashAd and isInit let callers check state before showing; TelraLiaAdSdk does not
     * call them.
     */
    boolean canShowSplashAd();

    boolean isInit();
}
