/*
 * Events of one rewarded ad, including the granted reward and dismissal.
 */
package com.telralia.sdk;

/**
 * 激励广告回调
 */
public interface TelraLiaRewardListener {
    void onAdShow();

    void onAdLoaded();

    void onAdClick();

    void onAdReward(String id, int rewardAmount);

    void onAdDismiss();

    void onAdLoadFailed(String msg);
}
