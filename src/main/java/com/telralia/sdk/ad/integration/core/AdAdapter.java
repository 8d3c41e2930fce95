/*
 * Defines the contract every ad network integration implements: initialization, then load, show
 * and readiness checks for interstitial, reward and open ads, plus per-activity cleanup and a
 * per-unit load status query. In BaseAdAdapter, a show call first checks the matching check*Enable
 * method and reports not ready otherwise, so a unit is normally loaded before it is shown.
 */
package com.telralia.sdk.ad.integration.core;

import android.app.Activity;
import android.content.Context;

import com.telralia.sdk.ad.integration.core.request.InitAdRequest;
import com.telralia.sdk.ad.integration.core.request.InterstitialAdRequest;
import com.telralia.sdk.ad.integration.core.request.OpenAdRequest;
import com.telralia.sdk.ad.integration.core.request.RewardAdRequest;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.AdLoadListener;
import com.telralia.sdk.internal.listeners.InitListener;
import com.telralia.sdk.internal.listeners.InterstitialListener;
import com.telralia.sdk.internal.listeners.OpenAdListener;
import com.telralia.sdk.internal.listeners.RewardAdListener;

public interface AdAdapter {

  void init(
      Context context,
      InitAdRequest initAdRequest,
      InitListener initListener);

  boolean isInit();

  AdPlatform getPlatform();

  void loadInterstitial(Activity activity,
      InterstitialAdRequest interstitialAdRequest,
      AdLoadListener listener);

  void showInterstitial(Activity activity,
      InterstitialAdRequest interstitialAdRequest,
      InterstitialListener listener);

  boolean checkInterstitialEnable();


  void loadReward(Activity activity,
      RewardAdRequest rewardAdRequest,
      AdLoadListener listener);

  void showReward(Activity activity,
      RewardAdRequest rewardAdRequest,
      RewardAdListener listener);

  boolean checkRewardEnable();

  /**
   * Unlike the other load methods this takes a Context rather than an Activity, and BaseAdAdapter
   * converts it to the application context before dispatching.
   */
  void loadOpenAd(Context context,
      OpenAdRequest openAdRequest,
      AdLoadListener listener);

  void showOpenAd(Activity activity,
      OpenAdRequest openAdRequest,
      OpenAdListener listener);

  boolean checkOpenEnable();


  /**
   * In BaseAdAdapter this drops only the show listeners registered for the given activity; load
   * status is kept.
   */
  void onDestroy(Activity activity);

  AdLoadStatus getAdStatus(UnitType type);
}
