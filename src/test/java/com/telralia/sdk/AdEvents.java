/*
 * Records each callback of the three public ad listener interfaces as a short string, in arrival
 * order, so a test can compare a whole sequence such as loaded, show, dismiss.
 */
package com.telralia.sdk;

import java.util.ArrayList;

/**
 * Records what a public ad listener hears, in order.
 */
public class AdEvents extends ArrayList<String>
        implements TelraLiaRewardListener, TelraLiaInterstitialAdListener, TelraLiaSplashAdListener {
    @Override
    public void onAdShow() {
        add("show");
    }

    @Override
    public void onAdLoaded() {
        add("loaded");
    }

    @Override
    public void onAdClick() {
        add("click");
    }

    @Override
    public void onAdReward(String id, int rewardAmount) {
        // An empty ID with amount 0 yields "reward  0" with two spaces, which MediationTest
        // expects.
        add("reward " + id + " " + rewardAmount);
    }

    @Override
    public void onAdDismiss() {
        add("dismiss");
    }

    @Override
    public void onAdDismiss(boolean skip) {
        add("dismiss " + skip);
    }

    @Override
    public void onAdLoadFailed(String msg) {
        add("failed " + msg);
    }
}
