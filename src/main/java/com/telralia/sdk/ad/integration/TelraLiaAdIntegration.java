/*
 * Static entry point that initialises ad platform adapters, loads and shows reward, interstitial
 * and open ads, and keeps ads preloaded in the background. initAd creates and initialises each
 * configured adapter, then starts a timer that every 20 seconds loads one unit type on each
 * weighted platform, rotating through reward, interstitial and open. Load calls get up to two
 * adapters from AdAdapterDispatcher and hand them to MergeLoadListeners. Show calls first pass the
 * per-unit time gap in UnitTimeGap, then take a single adapter from the dispatcher. updateConfigs
 * initialises newly configured adapters and pushes the new ratios and gaps.
 */
package com.telralia.sdk.ad.integration;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.telralia.sdk.ad.integration.core.AdAdapter;
import com.telralia.sdk.ad.integration.core.AdAdapterMix;
import com.telralia.sdk.ad.integration.core.AdAdapterStore;
import com.telralia.sdk.ad.integration.core.AdLoadStatus;
import com.telralia.sdk.ad.integration.core.BaseAdAdapter;
import com.telralia.sdk.ad.integration.core.ErrorType;
import com.telralia.sdk.ad.integration.core.request.InitAdRequest;
import com.telralia.sdk.ad.integration.core.request.InterstitialAdRequest;
import com.telralia.sdk.ad.integration.core.request.OpenAdRequest;
import com.telralia.sdk.ad.integration.core.request.RewardAdRequest;
import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.AppCodeManager;
import com.telralia.sdk.config.UnitTimeGap;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.AdListener;
import com.telralia.sdk.internal.listeners.AdLoadListener;
import com.telralia.sdk.internal.listeners.InitListener;
import com.telralia.sdk.internal.listeners.InterstitialListener;
import com.telralia.sdk.internal.listeners.OpenAdListener;
import com.telralia.sdk.internal.listeners.RewardAdListener;
import com.telralia.sdk.tools.ActivityCache;
import com.telralia.sdk.tools.TelraLiaSdkTools;
import com.telralia.sdk.tools.LogUtilsTool;
import com.telralia.sdk.tools.ToastUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TelraLiaAdIntegration {
    /**
     * The rotation order for background loading: each timer tick handles one entry, then moves to
     * the next one.
     */
    public final static UnitType[] SCHEDULE_UNITTYPE = new UnitType[]{
            UnitType.reward,
            UnitType.interstitial,
            UnitType.open
    };

    /**
     * Index into SCHEDULE_UNITTYPE for the next tick; it is changed only by scheduleLoad.
     */
    private static int schedule_unit_index = 0;

    private static void initSchedule() {
        // Runs for Integer.MAX_VALUE ms (about 24.8 days) with a 20 000 ms interval, so onTick
        // fires roughly every 20 s for that span, and onFinish does nothing.
        final CountDownTimer countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 20000) {
            @Override
            public void onTick(long millisUntilFinished) {
                scheduleLoad();
            }

            @Override
            public void onFinish() {
            }
        };
        // The first tick comes about 10 s after initAd, plus the timer's first interval.
        TelraLiaSdkTools.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer.start();
            }
        }, 1000 * 10);
    }

    private static void scheduleLoad() {
        boolean isEnableActivity = false;
        // 检测是否有可用界面
        final Activity activity = ActivityCache.getInstance().getCurrentActivity();
        // Loading needs a live activity. Without one the method returns before the index moves, so
        // the same unit type is tried again on the next tick.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            isEnableActivity = true;
        }
        LinkedHashMap<AdPlatform, AdAdapter> adapters = AdAdapterStore.getInstance().getAdapters();
        String adapterInfo = adapters.toString();
        if (!isEnableActivity) {
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, String.format("start-x %s", activity != null));
            return;
        }
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, String.format("scheduleLoad isEnableActivity: %s, adapter status: %s, adType: %s", isEnableActivity + "-" + activity.getClass().getSimpleName(), adapterInfo, SCHEDULE_UNITTYPE[schedule_unit_index]));
        Set<Entry<AdPlatform, AdAdapter>> entries = adapters.entrySet();
        Map<String, Integer> ratio = AdAdapterDispatcher.getInstance().getRatio();
        for (Entry<AdPlatform, AdAdapter> entry : entries) {
            AdAdapter adapter = entry.getValue();
            AdPlatform adPlatform = entry.getKey();
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, "start-1");
            // 跳过比例为0的广告商
            if (ratio != null) {
                Integer adapterRatio = ratio.get(adPlatform.name());
                if (adapterRatio == null || adapterRatio == 0) {
                    continue;
                }
            }
            // Every platform in this pass loads the same unit type.
            UnitType unitType = SCHEDULE_UNITTYPE[schedule_unit_index];
            AdLoadStatus adStatus = adapter.getAdStatus(unitType);
            // Starts a load only when the status is none of loading, loaded or showing, so an
            // adapter with an ad in flight or ready is left alone.
            if (adStatus != AdLoadStatus.loading && adStatus != AdLoadStatus.loaded && adStatus != AdLoadStatus.showing) {
                // Only BaseAdAdapter subclasses supply the auto-reload listener; other adapter
                // types are never preloaded here.
                if (adapter instanceof BaseAdAdapter) {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, "start-2");
                    BaseAdAdapter.AdapterLoadListener listener = ((BaseAdAdapter) adapter).generateAutoReloadAdListener(unitType);
                    if (unitType == UnitType.reward) {
                        adapter.loadReward(activity, new RewardAdRequest(adPlatform, AppCodeManager.getReward(adPlatform)), listener);
                    }
                    if (unitType == UnitType.open) {
                        adapter.loadOpenAd(activity, new OpenAdRequest(adPlatform, AppCodeManager.getOpen(adPlatform)), listener);
                    }
                    if (unitType == UnitType.interstitial) {
                        adapter.loadInterstitial(activity, new InterstitialAdRequest(adPlatform, AppCodeManager.getInterstitial(adPlatform)), listener);
                    }
                }
            }
        }
        // Wraps the index as 0 → 1 → 2 → 0, so each unit type comes up once every three ticks,
        // about 60 s.
        if (schedule_unit_index < SCHEDULE_UNITTYPE.length - 1) {
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, "start-3");
            schedule_unit_index++;
        } else {
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, "start-4");
            schedule_unit_index = 0;
        }
    }

    public static void initAd(Context context, InitListener initListener) {
        // Every adapter from createAdapters gets an init call, and the schedule starts without
        // waiting for any init result.
        LinkedHashMap<AdPlatform, AdAdapter> adAdapters = AdAdapterMix.createAdapters(context, AppCodeManager.getAdCodeConfig());
        for (AdPlatform adPlatform : adAdapters.keySet()) {
            AdAdapter adAdapter = adAdapters.get(adPlatform);
            initAdapter(context, initListener, adPlatform, adAdapter);
        }
        initSchedule();
    }


    private static void initAdapter(Context context, InitListener initListener, AdPlatform adPlatform, AdAdapter adAdapter) {
        String adAppId = AppCodeManager.getAdAppId(adPlatform);
        // A platform without an app id is skipped silently and never initialised here; the key may
        // be null and is passed on unchanged.
        if (adAdapter == null || adAppId == null) {
            return;
        }
        String adAppKey = AppCodeManager.getAdAppKey(adPlatform);
        adAdapter.init(context, new InitAdRequest(adPlatform, adAppId, adAppKey), initListener);
        LogUtilsTool.d("InitAd " + adPlatform + ", " + adAppId);
    }

    /**
     * update new config, change ratio and params.
     *
     * @param context application context
     */
    public static void updateConfigs(Context context) {
        LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, String.format("update new config %s", AppCodeManager.getRatio()));
        // Create need init adapter
        LinkedHashMap<AdPlatform, AdAdapter> adAdapters = AdAdapterMix.createAdapters(context, AppCodeManager.getAdCodeConfig());
        for (Entry<AdPlatform, AdAdapter> entry : adAdapters.entrySet()) {
            AdAdapter adAdapter = entry.getValue();
            if (!adAdapter.isInit()) {
                initAdapter(context, new AdapterUpdateInitListener(), entry.getKey(), adAdapter);
            }
        }

        // Ratios are replaced after the new adapters are started; setNewRatio also clears the
        // dispatcher's cached load picks.
        AdAdapterDispatcher.getInstance().setNewRatio(AppCodeManager.getRatio());
        UnitTimeGap.getInstance().setNewGap(AppCodeManager.getTimeGap());
    }

    private static final class AdapterUpdateInitListener implements InitListener {

        @Override
        public void onInitSuccess(AdPlatform adPlatform) {
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, String.format("update new adapter success %s", adPlatform));
        }

        @Override
        public void onInitError(String msg, AdPlatform adPlatform) {
            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, String.format("update new adapter fail %s, %s", adPlatform, msg));
        }
    }

    private static List<AdAdapter> getLoadAdapter(UnitType unitType) {
        return AdAdapterDispatcher.getInstance().getLoadAdapter(unitType);
    }

    private static AdAdapter getShowAdapter(UnitType unitType) {
        return AdAdapterDispatcher.getInstance().getShowAdapter(unitType);
    }

    public static void loadReward(Activity context, AdLoadListener adLoadListener) {
        // An empty list, for example when every platform has ratio 0 or no adapter has finished
        // init, fails at once with ERROR_NO_LOAD_READY.
        List<AdAdapter> adAdapters = getLoadAdapter(UnitType.reward);
        if (adAdapters == null || adAdapters.isEmpty()) {
            adLoadListener.onAdLoadFailed(ErrorType.ERROR_NO_LOAD_READY, ErrorType.ERROR_NO_LOAD_READY_MSG);
        } else {
            MergeLoadListeners mergeLoadListeners = new MergeLoadListeners(adLoadListener, adAdapters, UnitType.reward);
            mergeLoadListeners.start(context);
        }
    }

    public static void loadOpen(Context context, AdLoadListener adLoadListener) {
        List<AdAdapter> adAdapters = getLoadAdapter(UnitType.open);
        if (adAdapters == null || adAdapters.isEmpty()) {
            adLoadListener.onAdLoadFailed(ErrorType.ERROR_NO_LOAD_READY, ErrorType.ERROR_NO_LOAD_READY_MSG);
        } else {
            MergeLoadListeners mergeLoadListeners = new MergeLoadListeners(adLoadListener, adAdapters, UnitType.open);
            mergeLoadListeners.start(context);
        }
    }

    public static void loadInterstitial(Activity context, AdLoadListener adLoadListener) {
        List<AdAdapter> adAdapters = getLoadAdapter(UnitType.interstitial);
        if (adAdapters == null || adAdapters.isEmpty()) {
            adLoadListener.onAdLoadFailed(ErrorType.ERROR_NO_LOAD_READY, ErrorType.ERROR_NO_LOAD_READY_MSG);
        } else {
            MergeLoadListeners mergeLoadListeners = new MergeLoadListeners(adLoadListener, adAdapters, UnitType.interstitial);
            mergeLoadListeners.start(context);
        }
    }

    public static void showOpen(Activity activity, OpenAdListener adListener) {
        // The time gap check reports to the listener itself, so returning here needs no extra
        // callback.
        if (isLessThanTimeGap(adListener, UnitType.open, activity)) return;

        AdAdapter adAdapter = getShowAdapter(UnitType.open);
        if (adAdapter != null) {
            AdPlatform adPlatform = adAdapter.getPlatform();
            String openAdId = AppCodeManager.getOpen(adPlatform);
            OpenAdRequest openAdRequest = new OpenAdRequest(adPlatform, openAdId);
            adAdapter.showOpenAd(activity, openAdRequest, adListener);
        } else {
            // No adapter could be resolved, which is reported through the load failure callback
            // rather than a show failure.
            adListener.onAdLoadFailed(ErrorType.ERROR_NO_SHOW_ADAPTER, ErrorType.ERROR_NO_SHOW_ADAPTER_MSG);
        }
    }

    public static void showInterstitial(Activity activity, InterstitialListener adListener) {
        if (isLessThanTimeGap(adListener, UnitType.interstitial, activity)) return;

        AdAdapter adAdapter = getShowAdapter(UnitType.interstitial);
        if (adAdapter != null) {
            AdPlatform adPlatform = adAdapter.getPlatform();
            String interId = AppCodeManager.getInterstitial(adPlatform);
            InterstitialAdRequest interstitialAdRequest = new InterstitialAdRequest(adPlatform, interId);
            adAdapter.showInterstitial(activity, interstitialAdRequest, adListener);
        } else {
            adListener.onAdLoadFailed(ErrorType.ERROR_NO_SHOW_ADAPTER, ErrorType.ERROR_NO_SHOW_ADAPTER_MSG);
        }
    }

    public static void showReward(Activity activity, RewardAdListener adListener) {
        if (isLessThanTimeGap(adListener, UnitType.reward, activity)) return;

        AdAdapter adAdapter = getShowAdapter(UnitType.reward);
        if (adAdapter != null) {
            // Looked up only to decide whether an interstitial could stand in for the reward ad.
            AdAdapter interstitialAdapter = getShowAdapter(UnitType.interstitial);
            // Shows the reward ad when its adapter reports it enabled, or when no enabled
            // interstitial is available. Otherwise an interstitial is shown in its place.
            if (adAdapter.checkRewardEnable() || interstitialAdapter == null || !interstitialAdapter.checkInterstitialEnable()) {
                AdPlatform adPlatform = adAdapter.getPlatform();
                String rewardId = AppCodeManager.getReward(adPlatform);
                RewardAdRequest rewardAdRequest = new RewardAdRequest(adPlatform, rewardId);
                adAdapter.showReward(activity, rewardAdRequest, adListener);
            } else {
                LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW, "reward then show interstitial");
                // Goes through showInterstitial, so the interstitial's own time gap and adapter
                // choice apply, not the reward ones.
                rewardShowInterstitial(activity, adAdapter, adListener);
            }
        } else {
            adListener.onAdLoadFailed(ErrorType.ERROR_NO_SHOW_ADAPTER, ErrorType.ERROR_NO_SHOW_ADAPTER_MSG);
        }
    }

    /**
     * Adapts the reward listener to the interstitial callbacks, forwarding each event one to one
     * except dismiss.
     */
    private static void rewardShowInterstitial(Activity activity, AdAdapter rewardAdapter, final RewardAdListener rewardAdListener) {
        showInterstitial(activity, new InterstitialListener() {
            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                rewardAdListener.onAdLoadFailed(errorCode, message);
            }


            @Override
            public void onAdLoaded() {
                rewardAdListener.onAdLoaded();
            }

            @Override
            public void onAdShowFailed(int errorCode, String message) {
                rewardAdListener.onAdShowFailed(errorCode, message);
            }

            @Override
            public void onAdShow() {
                rewardAdListener.onAdShow();
            }

            @Override
            public void onAdDismiss(int value) {
                // The reward callback fires with (0, "") right before dismiss, so a caller of
                // showReward receives a reward even though an interstitial was shown.
                rewardAdListener.onReward(0, "");
                rewardAdListener.onAdDismiss(value);
            }

            @Override
            public void onAdClicked() {
                rewardAdListener.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                rewardAdListener.onAdImpression();
            }
        });
    }

    // true 表示不能继续下面的显示
    private static boolean isLessThanTimeGap(AdListener adListener, UnitType unitType, Context context) {
        // When the gap forbids showing and errorCanShow allows it, the full callback sequence is
        // faked: loaded, show, a reward for reward listeners, then dismiss with DISMISS_SKIP. A
        // toast follows for reward and interstitial, while open is skipped quietly. Otherwise the
        // caller gets ERROR_TIME_GAP; either way the show is stopped.
        if (!UnitTimeGap.getInstance().canShow(unitType)) {
            if (UnitTimeGap.getInstance().errorCanShow(unitType)) {
                // 模拟广告已展示
                adListener.onAdLoaded();
                adListener.onAdShow();
                if (adListener instanceof RewardAdListener) {
                    ((RewardAdListener) adListener).onReward(0, "");
                }
                adListener.onAdDismiss(ErrorType.DISMISS_SKIP);
                switch (unitType) {
                    case reward:
                    case interstitial:
                        ToastUtil.showLongToast("The ad has been skipped for you. Have fun! ", context);
                        break;
                }
            } else {
                adListener.onAdLoadFailed(ErrorType.ERROR_TIME_GAP, ErrorType.ERROR_TIME_GAP_MSG);
            }
            return true;
        }
        return false;
    }

    public static boolean canShowOpenAd() {
        // Uses the same selection as showOpen, which may fall back to an adapter that has nothing
        // loaded, so the answer rests on that adapter's checkOpenEnable.
        AdAdapter adAdapter = AdAdapterDispatcher.getInstance().getShowAdapter(UnitType.open);
        if (adAdapter != null) {
            return adAdapter.checkOpenEnable();
        }
        return false;
    }
}
