/*
 * Adapts TelraLiaAdIntegration to the public listener interfaces. initSdk registers ActivityCache
 * for activity lifecycle callbacks, starts the remote config fetch and then the ad initialization.
 * Each show method wraps the caller's listener in an internal one that forwards loads, shows,
 * clicks and dismissals. Internal load and show failures both reach the caller as onAdLoadFailed
 * with the message only, and every dismissal first passes through closed, which stores the close
 * time in UnitTimeGap when the dismissal value is DISMISS_NORMAL. The only state is the init flag
 * read by isInit.
 */
package com.telralia.sdk.internal;

import android.app.Activity;
import android.app.Application;

import com.telralia.sdk.TelraLiaInitListener;
import com.telralia.sdk.TelraLiaInterstitialAdListener;
import com.telralia.sdk.TelraLiaRewardListener;
import com.telralia.sdk.TelraLiaSplashAdListener;
import com.telralia.sdk.ad.integration.TelraLiaAdIntegration;
import com.telralia.sdk.ad.integration.core.ErrorType;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.ConfigCallback;
import com.telralia.sdk.config.UnitTimeGap;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.InitListener;
import com.telralia.sdk.internal.listeners.InterstitialListener;
import com.telralia.sdk.internal.listeners.OpenAdListener;
import com.telralia.sdk.internal.listeners.RewardAdListener;
import com.telralia.sdk.tools.ActivityCache;
import com.telralia.sdk.tools.LogUtilsTool;

/**
 * 聚合广告实现：把 TelraLiaAdIntegration 的回调转给对外的监听
 */
public class TelraLiaAdImpl implements ITelraLiaAdInterface {
    /**
     * Set only by a successful initialization callback; a failed one leaves it false.
     */
    private boolean mIsInit = false;

    @Override
    public void initSdk(final Application application, Class<?> activityClass, final TelraLiaInitListener initListener) {
        // Registered on the Application, so ActivityCache receives lifecycle callbacks for every
        // activity of the app from here on.
        application.registerActivityLifecycleCallbacks(ActivityCache.getInstance());
        // initAd below is called right after this returns and does not wait for the fetch
        // callback; a later success only refreshes the integration's configs.
        AppCodeManager.initAndFetchConfig(application, new ConfigCallback() {
            @Override
            public void onSuccess(String result) {
                TelraLiaAdIntegration.updateConfigs(application);
            }

            @Override
            public void onFail(String message) {
                // On failure the configs already in use are left as they are; the message is only
                // logged.
                LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, "fetch config fail, keep current config: " + message);
            }
        });
        TelraLiaAdIntegration.initAd(application, new InitListener() {
            @Override
            public void onInitSuccess(AdPlatform adPlatform) {
                // The flag is set before the caller is told, so isInit() already returns true
                // inside the caller's onInitSuccess.
                mIsInit = true;
                initListener.onInitSuccess();
            }

            @Override
            public void onInitError(String msg, AdPlatform adPlatform) {
                initListener.onInitFailed(msg);
            }
        });
    }

    @Override
    public void showSplashAd(Activity activity, final TelraLiaSplashAdListener listener) {
        TelraLiaAdIntegration.showOpen(activity, new OpenAdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                // The error code is dropped: the public listener only takes the message.
                listener.onAdLoadFailed(message);
            }

            // The public splash listener has no show or impression callback, so these events end
            // here.
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdShowFailed(int errorCode, String message) {
                // A failure to show is reported through the same load-failure callback as a failed
                // load.
                listener.onAdLoadFailed(message);
            }

            @Override
            public void onAdDismiss(int value) {
                // Runs before the caller's callback, so the new close time is already stored when
                // onAdDismiss reaches the caller.
                closed(UnitType.open, value);
                // skip is true for every value except DISMISS_NORMAL; a normal dismissal gives
                // onAdDismiss(false).
                listener.onAdDismiss(value != ErrorType.DISMISS_NORMAL);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    @Override
    public void showRewardAd(Activity activity, final TelraLiaRewardListener listener) {
        TelraLiaAdIntegration.showReward(activity, new RewardAdListener() {
            @Override
            public void onReward(int amount, String type) {
                // The arguments swap order: the reward type becomes the public id, so onReward(1,
                // "coin") reaches the caller as onAdReward("coin", 1).
                listener.onAdReward(type, amount);
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                listener.onAdLoadFailed(message);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdShowFailed(int errorCode, String message) {
                listener.onAdLoadFailed(message);
            }

            @Override
            public void onAdDismiss(int value) {
                closed(UnitType.reward, value);
                listener.onAdDismiss();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    @Override
    public void showRewardAd(Activity activity, String tag, TelraLiaRewardListener listener) {
        // The tag is ignored; the call behaves exactly like the untagged overload.
        showRewardAd(activity, listener);
    }

    @Override
    public void showInterstitialAd(Activity activity, final TelraLiaInterstitialAdListener listener) {
        TelraLiaAdIntegration.showInterstitial(activity, new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                listener.onAdLoadFailed(message);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdShowFailed(int errorCode, String message) {
                listener.onAdLoadFailed(message);
            }

            @Override
            public void onAdDismiss(int value) {
                closed(UnitType.interstitial, value);
                listener.onAdDismiss();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    @Override
    public void showInterstitialAd(Activity activity, String tag, TelraLiaInterstitialAdListener listener) {
        // As with rewarded ads, the tag plays no part in which ad is shown.
        showInterstitialAd(activity, listener);
    }

    /**
     * 广告真正关闭后（不是时间间隔内的模拟跳过）记录关闭时间
     */
    private void closed(UnitType unitType, int value) {
        // Any other dismissal value leaves the stored close time unchanged.
        if (value == ErrorType.DISMISS_NORMAL) {
            UnitTimeGap.getInstance().updateLastCloseTime(unitType);
        }
    }

    @Override
    public boolean canShowSplashAd() {
        // Delegates the decision entirely to the integration; nothing in this class affects it.
        return TelraLiaAdIntegration.canShowOpenAd();
    }

    @Override
    public boolean isInit() {
        return mIsInit;
    }
}
