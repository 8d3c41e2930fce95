/*
 * Runs one load of a single ad type across several adapters at once and merges their answers into
 * one listener. start issues a load on every adapter, each with its own callback that shares this
 * object's loaded flag and failure counter. The first success is reported and later ones are
 * ignored, and a failure is reported only when every adapter has failed and none has loaded. For
 * example, with three adapters where two fail and one loads, the caller sees one onAdLoaded; if
 * all three fail, it sees the third failure's code and message.
 */
package com.telralia.sdk.ad.integration;

import android.app.Activity;
import android.content.Context;

import com.telralia.sdk.ad.integration.core.AdAdapter;
import com.telralia.sdk.ad.integration.core.request.InterstitialAdRequest;
import com.telralia.sdk.ad.integration.core.request.OpenAdRequest;
import com.telralia.sdk.ad.integration.core.request.RewardAdRequest;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.AdLoadListener;
import com.telralia.sdk.tools.LogUtilsTool;

import java.util.List;

/**
 * 同时向多家适配器加载同一类型的广告：第一家加载成功即回调成功，全部失败才回调失败
 */
public class MergeLoadListeners {
    private final AdLoadListener mAdLoadListener;
    private final List<AdAdapter> mAdapters;
    private final UnitType mUnitType;
    /**
     * Neither field is ever reset, so one instance covers a single start() call.
     */
    private int mFailedCount = 0;
    private boolean mLoaded = false;

    public MergeLoadListeners(AdLoadListener adLoadListener, List<AdAdapter> adapters, UnitType unitType) {
        mAdLoadListener = adLoadListener;
        mAdapters = adapters;
        mUnitType = unitType;
    }

    public void start(Context context) {
        for (AdAdapter adapter : mAdapters) {
            AdPlatform platform = adapter.getPlatform();
            AdLoadListener listener = new AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    if (!mLoaded) {
                        mLoaded = true;
                        mAdLoadListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdLoadFailed(int errorCode, String message) {
                    mFailedCount++;
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, platform, mUnitType, String.format("merge load failed %s/%s", mFailedCount, mAdapters.size()));
                    if (!mLoaded && mFailedCount == mAdapters.size()) {
                        mAdLoadListener.onAdLoadFailed(errorCode, message);
                    }
                }
            };
            // Reward and interstitial loads cast the context to Activity, so start needs an
            // Activity for those types; open ads accept any Context.
            switch (mUnitType) {
                case reward:
                    adapter.loadReward((Activity) context, new RewardAdRequest(platform, AppCodeManager.getReward(platform)), listener);
                    break;
                case interstitial:
                    adapter.loadInterstitial((Activity) context, new InterstitialAdRequest(platform, AppCodeManager.getInterstitial(platform)), listener);
                    break;
                case open:
                    adapter.loadOpenAd(context, new OpenAdRequest(platform, AppCodeManager.getOpen(platform)), listener);
                    break;
                default:
                    break;
            }
        }
    }
}
