/*
 * Shared base for network adapters that keeps the init request, a load status per unit type and
 * the show listeners per activity. The public load and show methods are templates around the
 * abstract dispatch* hooks. A load reports success at once if the unit is ready and fails with
 * ERROR_IS_LOADING if one is already running; otherwise it dispatches and marks the unit loading.
 * A show registers its listener for the activity and dispatches when ready; otherwise it reports
 * ERROR_NOT_READY and starts an auto reload. init must run first, because getPlatform reads the
 * platform from the stored request and throws without it.
 */
package com.telralia.sdk.ad.integration.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.telralia.sdk.ad.integration.core.request.InitAdRequest;
import com.telralia.sdk.ad.integration.core.request.InterstitialAdRequest;
import com.telralia.sdk.ad.integration.core.request.OpenAdRequest;
import com.telralia.sdk.ad.integration.core.request.RewardAdRequest;
import com.telralia.sdk.analysis.AnalysisHelp;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.AdListener;
import com.telralia.sdk.internal.listeners.AdLoadListener;
import com.telralia.sdk.internal.listeners.InitListener;
import com.telralia.sdk.internal.listeners.InterstitialListener;
import com.telralia.sdk.internal.listeners.OpenAdListener;
import com.telralia.sdk.internal.listeners.RewardAdListener;
import com.telralia.sdk.tools.TelraLiaSdkTools;
import com.telralia.sdk.tools.LogUtilsTool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class BaseAdAdapter implements AdAdapter {

  /**
   * Set only by init; getPlatform throws while this is null.
   */
  private InitAdRequest mInitAdParams;
  /**
   * Weak keys do not keep an activity alive; entries whose activity was collected stay in the map
   * but are skipped by every lookup and removal.
   */
  private final Map<WeakReference<Activity>, RewardAdListener> mRewardListenerMap = new HashMap<>();
  private final Map<WeakReference<Activity>, OpenAdListener> mOpenListenerMap = new HashMap<>();
  private final Map<WeakReference<Activity>, InterstitialListener> mInterstitialListenerMap = new HashMap<>();
  /**
   * Guards the three listener maps in add, remove and lookup.
   */
  private final Object lock = new Object();
  /**
   * A unit with no entry is reported as not_start by getAdStatus.
   */
  private final Map<UnitType, AdLoadStatus> mAdLoadStatusMap = new HashMap<>();
  /**
   * 激励广告的重复加载次数
   */
  public int retryReward = 0;
  /**
   * 开屏告的重复加载次数
   */
  public int retryOpen = 0;
  /**
   * 插屏广告的重复加载次数
   */
  public int retryInterstitial = 0;
  /**
   * 是否已经init
   */
  public boolean isInit = false;

  /**
   * @param unitType: {@link UnitType}
   * @return result
   */
  public AdapterLoadListener generateAutoReloadAdListener(UnitType unitType) {
    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD,
        "baseAdapter, start auto reload, platform:" + getPlatform() + ", unitType: " + unitType);
    // The null delegate means the reload result reaches no caller; it only updates status, logs
    // and analytics, and isAutoReload returns true.
    return new AdapterLoadListener(null, unitType, mAdLoadStatusMap, getPlatform(), true);
  }

  /**
   * Wraps an optional caller listener for one load: it forwards each callback first, then logs,
   * sends analytics and writes the outcome into the adapter's shared status map.
   */
  public static class AdapterLoadListener implements AdLoadListener {

    private final AdLoadListener mAdLoadListener;
    private final UnitType mUnitType;
    private final Map<UnitType, AdLoadStatus> mAdLoadStatusMap;
    private final AdPlatform mAdPlatform;
    private final boolean mAutoReload;
    /**
     * Captured when the wrapper is built, so the reported duration covers the time from wrapping
     * until the callback.
     */
    private final long mStartTime = SystemClock.elapsedRealtime();

    public AdapterLoadListener(AdLoadListener listener, UnitType unitType,
        Map<UnitType, AdLoadStatus> adLoadStatusMap,
        AdPlatform provider, boolean isAutoReload) {
      mAdLoadListener = listener;
      mUnitType = unitType;
      mAdLoadStatusMap = adLoadStatusMap;
      mAdPlatform = provider;
      mAutoReload = isAutoReload;
    }

    public boolean isAutoReload() {
      return mAutoReload;
    }

    @Override
    public void onAdLoadFailed(int code, String msg) {
      if (mAdLoadListener != null) {
        mAdLoadListener.onAdLoadFailed(code, msg);
      }
      LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD,
          String.format(Locale.US, "baseAdapter, load failed, %s, %s, %ss, code: %d, msg: %s",
              mAdPlatform, mUnitType, getDuration(), code, msg));
      // ERROR_IS_LOADING comes from the duplicate-load guard while an earlier load is still
      // running, so status stays loading and no failure analytics are sent.
      if (code != ErrorType.ERROR_IS_LOADING) {
        AnalysisHelp.eventAdapterEvent(AnalysisHelp.KEY_AD_EVENT_ADAPTER_FAIL, mAdPlatform,
            AnalysisHelp.KEY_AD_EVENT_ADAPTER_FAIL_CODE, String.format("%s-%s", code, mAdPlatform.name()));
        AnalysisHelp.eventAdapterEvent(AnalysisHelp.KEY_AD_EVENT_ADAPTER_LOAD_DURATION,
            mAdPlatform, AnalysisHelp.KEY_AD_EVENT_ADAPTER_LOAD_DURATION_FAIL, getDuration());
        mAdLoadStatusMap.put(mUnitType, AdLoadStatus.loading_failed);
      }
    }

    private String getDuration() {
      // Whole seconds, truncated: 2500 ms elapsed gives "2".
      return String.valueOf((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    @Override
    public void onAdLoaded() {
      if (mAdLoadListener != null) {
        mAdLoadListener.onAdLoaded();
      }
      // The caller was notified just before this put, so a getAdStatus call inside its onAdLoaded
      // still sees the previous status.
      mAdLoadStatusMap.put(mUnitType, AdLoadStatus.loaded);
      LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD,
          String.format(Locale.US, "baseAdapter, load success, %s, %s, %ss", mAdPlatform,
              mUnitType, getDuration()));
      AnalysisHelp.eventAdapterEvent(AnalysisHelp.KEY_AD_EVENT_ADAPTER_SUCCESS, mAdPlatform);
      AnalysisHelp
          .eventAdapterEvent(AnalysisHelp.KEY_AD_EVENT_ADAPTER_LOAD_DURATION, mAdPlatform,
              AnalysisHelp.KEY_AD_EVENT_ADAPTER_LOAD_DURATION_SUCCESS, getDuration());
    }
  }

  public AdapterLoadListener generateDirectLoadListener(
      UnitType unitType, AdLoadListener listener) {
    // An existing wrapper is reused as is, so an auto-reload wrapper passed back into a load keeps
    // its null delegate and its reload flag instead of being wrapped again.
    return (listener instanceof AdapterLoadListener) ?
        (AdapterLoadListener) listener :
        new AdapterLoadListener(listener, unitType, mAdLoadStatusMap, getPlatform(), false);
  }


  /**
   * Load hooks run only when the unit is neither ready nor loading, and they receive the listener
   * exactly as it was passed to the load method.
   */
  public abstract void dispatchLoadReward(
      Activity activity, RewardAdRequest rewardAdRequest,
      AdLoadListener listener);

  /**
   * Show hooks run only after the matching check*Enable returned true; the unit is marked showing
   * after the hook returns.
   */
  public abstract void dispatchShowReward(
      Activity activity, RewardAdRequest rewardAdRequest,
      RewardAdListener listener);

  public abstract void dispatchLoadOpenAd(
      Context context,
      OpenAdRequest openAdRequest,
      AdLoadListener listener);

  public abstract void dispatchShowOpenAd(
      Activity activity,
      OpenAdRequest openAdRequest,
      OpenAdListener listener);

  public abstract void dispatchLoadInterstitial(
      Activity activity,
      InterstitialAdRequest interstitialAdRequest,
      AdLoadListener listener);

  public abstract void dispatchShowInterstitial(
      Activity activity,
      InterstitialAdRequest interstitialAdRequest,
      InterstitialListener listener);

  /**
   * Only stores the request; isInit stays false until setInitComplete is called.
   */
  @Override
  public void init(
      Context context, InitAdRequest initAdRequest,
      InitListener initListener) {
    mInitAdParams = initAdRequest;
  }

  @Override
  public AdPlatform getPlatform() {
    // Any caller of getPlatform, including toString, the auto-reload log and the load wrappers,
    // throws before init.
    if (mInitAdParams == null) {
      throw new RuntimeException(
          String.format("AD Platform is null: class is %s", getClass().getSimpleName()));
    }
    return mInitAdParams.adplatform;
  }

  public <T extends AdListener> void removeListener(Map<WeakReference<Activity>, T> map,
      Activity activity) {
    synchronized (lock) {
      Iterator<WeakReference<Activity>> iterator = map.keySet().iterator();
      while (iterator.hasNext()) {
        WeakReference<Activity> activityWeakReference = iterator.next();
        // A collected activity is skipped, not removed.
        if (activityWeakReference.get() == null) {
          continue;
        }
        if (activityWeakReference.get() == activity) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Both branches return the listener of the first key whose activity is still alive, or null if
   * none is alive. With several live activities, which one wins depends on HashMap iteration
   * order.
   */
  private <T extends AdListener> T getEnableListener(Map<WeakReference<Activity>, T> map) {
    synchronized (lock) {
      if (map.size() == 0) {
        return null;
      }
      if (map.size() == 1) {
        for (WeakReference<Activity> activityWeakReference : map.keySet()) {
          if (activityWeakReference.get() == null) {
            continue;
          }
          return map.get(activityWeakReference);
        }
      } else {
        for (WeakReference<Activity> activityWeakReference : map.keySet()) {
          if (activityWeakReference.get() != null) {
            return map.get(activityWeakReference);
          }
        }
      }
      return null;
    }
  }

  public <T extends AdListener> void addListener(Map<WeakReference<Activity>, T> map,
      Activity activity, T listener) {
    synchronized (lock) {
      // Keys are matched by activity identity, so each activity holds at most one listener per map
      // and a second show call replaces the first listener.
      for (WeakReference<Activity> activityWeakReference : map.keySet()) {
        if (activityWeakReference.get() == activity) {
          map.put(activityWeakReference, listener);
          return;
        }
      }
      map.put(new WeakReference<>(activity), listener);
    }
  }


  /**
   * Returns null when no registered activity is still alive.
   */
  public RewardAdListener getRewardListeners() {
    return getEnableListener(mRewardListenerMap);
  }

  public OpenAdListener getOpenListeners() {
    return getEnableListener(mOpenListenerMap);
  }

  public InterstitialListener getInterstitialListeners() {
    return getEnableListener(mInterstitialListenerMap);
  }

  public void setInitComplete() {
    isInit = true;
  }

  @Override
  public boolean isInit() {
    // Short-circuits on the flag, so before setInitComplete this returns false without reaching
    // getPlatform's exception.
    return isInit && getPlatform() != null;
  }

  @Override
  public final void loadOpenAd(Context context, OpenAdRequest openAdRequest,
      AdLoadListener listener) {
    // The dispatch hook receives the application context resolved here rather than the caller's
    // context.
    context = TelraLiaSdkTools.getApplicationContext(context);
    UnitType unitType = UnitType.open;
    // Readiness is checked before loading; a ready unit reports onAdLoaded through a wrapper,
    // which also writes loaded and sends success analytics again.
    if (checkOpenEnable()) {
      /* 广告已经准备就绪 */
      generateDirectLoadListener(unitType, listener).onAdLoaded();
      return;
    }
    if (getAdStatus(unitType).isLoading()) {
      /* 广告正在加载中，不重复加载 */
      generateDirectLoadListener(unitType, listener).onAdLoadFailed(ErrorType.ERROR_IS_LOADING, ErrorType.ERROR_IS_LOADING_MSG);
      return;
    }
    dispatchLoadOpenAd(context, openAdRequest, listener);
    // The status becomes loading only after the hook returns.
    makeLoading(unitType);
  }

  @Override
  public final void showOpenAd(Activity activity, OpenAdRequest openAdRequest,
      OpenAdListener listener) {
    // The listener is registered before the readiness check, so it stays stored for the activity
    // even on the not-ready path.
    addListener(mOpenListenerMap, activity, listener);
    UnitType unitType = UnitType.open;
    if (checkOpenEnable()) {
      dispatchShowOpenAd(activity, openAdRequest, listener);
      makeAdShowing(unitType);
    } else {
      // This listener only learns that the ad is not ready; the reload that may follow reports to
      // an auto-reload wrapper, not to it.
      listener.onAdLoadFailed(ErrorType.ERROR_NOT_READY, ErrorType.ERROR_NOT_READY_MSG);
      if (!getAdStatus(unitType).isLoading()) {
        // Skipped while a load is running, so repeated show calls start at most one reload.
        loadOpenAd(TelraLiaSdkTools.getApplicationContext(activity), openAdRequest, generateAutoReloadAdListener(unitType));
      }
    }
  }

  /**
   * Unlike loadOpenAd, this and the other interstitial and reward entry points are not final, so a
   * subclass may override them.
   */
  @Override
  public void loadInterstitial(Activity activity,
      InterstitialAdRequest interstitialAdRequest,
      AdLoadListener listener) {
    UnitType unitType = UnitType.interstitial;
    if (checkInterstitialEnable()) {
      generateDirectLoadListener(unitType, listener).onAdLoaded();
      return;
    }
    if (getAdStatus(unitType).isLoading()) {
      generateDirectLoadListener(unitType, listener).onAdLoadFailed(ErrorType.ERROR_IS_LOADING, ErrorType.ERROR_IS_LOADING_MSG);
      return;
    }
    dispatchLoadInterstitial(activity, interstitialAdRequest, listener);
    makeLoading(unitType);
  }

  @Override
  public void showInterstitial(Activity activity,
      InterstitialAdRequest interstitialAdRequest,
      InterstitialListener listener) {
    addListener(mInterstitialListenerMap, activity, listener);
    UnitType unitType = UnitType.interstitial;
    if (checkInterstitialEnable()) {
      dispatchShowInterstitial(activity, interstitialAdRequest, listener);
      makeAdShowing(unitType);
    } else {
      listener.onAdLoadFailed(ErrorType.ERROR_NOT_READY, ErrorType.ERROR_NOT_READY_MSG);
      if (!getAdStatus(unitType).isLoading()) {
        loadInterstitial(activity, interstitialAdRequest, generateAutoReloadAdListener(unitType));
      }
    }
  }

  @Override
  public void loadReward(Activity activity,
      RewardAdRequest rewardAdRequest,
      AdLoadListener listener) {
    UnitType unitType = UnitType.reward;
    if (checkRewardEnable()) {
      generateDirectLoadListener(unitType, listener).onAdLoaded();
      return;
    }
    if (getAdStatus(unitType).isLoading()) {
      generateDirectLoadListener(unitType, listener).onAdLoadFailed(ErrorType.ERROR_IS_LOADING, ErrorType.ERROR_IS_LOADING_MSG);
      return;
    }
    dispatchLoadReward(activity, rewardAdRequest, listener);
    makeLoading(unitType);
  }

  @Override
  public void showReward(Activity activity,
      RewardAdRequest rewardAdRequest,
      RewardAdListener listener) {
    addListener(mRewardListenerMap, activity, listener);
    UnitType unitType = UnitType.reward;
    if (checkRewardEnable()) {
      dispatchShowReward(activity, rewardAdRequest, listener);
      makeAdShowing(unitType);
    } else {
      listener.onAdLoadFailed(ErrorType.ERROR_NOT_READY, ErrorType.ERROR_NOT_READY_MSG);
      if (!getAdStatus(unitType).isLoading()) {
        loadReward(activity, rewardAdRequest, generateAutoReloadAdListener(unitType));
      }
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    // A null activity is ignored; the status map is left untouched.
    if (activity != null) {
      removeListener(mRewardListenerMap, activity);
      removeListener(mOpenListenerMap, activity);
      removeListener(mInterstitialListenerMap, activity);
    }
  }

  @Override
  public AdLoadStatus getAdStatus(UnitType unitType) {
    AdLoadStatus adLoadStatus = mAdLoadStatusMap.get(unitType);
    // Example: before any load of reward, this returns not_start, so both the ready and loading
    // guards pass and a dispatch happens.
    return adLoadStatus == null ? AdLoadStatus.not_start : adLoadStatus;
  }

  public void makeLoading(UnitType unitType) {
    mAdLoadStatusMap.put(unitType, AdLoadStatus.loading);
  }

  /**
   * Resets the unit to not_start, the same state getAdStatus reports for a unit with no entry.
   */
  public void makeAdStart(UnitType unitType) {
    mAdLoadStatusMap.put(unitType, AdLoadStatus.not_start);
  }

  public void makeAdShowing(UnitType unitType) {
    mAdLoadStatusMap.put(unitType, AdLoadStatus.showing);
  }

  public void makeAdShowed(UnitType unitType) {
    mAdLoadStatusMap.put(unitType, AdLoadStatus.showed);
  }

  @Override
  public String toString() {
    // Calls getPlatform, so this throws before init.
    if (mAdLoadStatusMap.isEmpty()) {
      return String.format("Adapter-%s", getPlatform());
    }
    return String.format("Adapter-%s, status: %s", getPlatform(), mAdLoadStatusMap);
  }
}
