/*
 * Adapts the Google Mobile Ads SDK to the base adapter contract for three full-screen formats:
 * app-open, rewarded and interstitial. Each format follows the same cycle. A dispatchLoad method
 * posts an SDK load onto mHandler, keeps the returned ad in a field and reports through a wrapped
 * load listener, retrying a failed load up to MAX_RETRY times. A dispatchShow method attaches a
 * content callback that forwards events to the listener the base currently holds, then shows the
 * ad. On dismissal, and for rewarded and interstitial also on a show failure, the unit is marked
 * shown and a fresh load starts, while the check methods need both a stored ad and a loaded status
 * from the base.
 */
package com.telralia.sdk.ad.integration.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telralia.sdk.ad.integration.core.AdLoadStatus;
import com.telralia.sdk.ad.integration.core.BaseAdAdapter;
import com.telralia.sdk.ad.integration.core.ErrorType;
import com.telralia.sdk.ad.integration.core.request.InitAdRequest;
import com.telralia.sdk.ad.integration.core.request.InterstitialAdRequest;
import com.telralia.sdk.ad.integration.core.request.OpenAdRequest;
import com.telralia.sdk.ad.integration.core.request.RewardAdRequest;
import com.telralia.sdk.config.UnitType;
import com.telralia.sdk.internal.listeners.AdLoadListener;
import com.telralia.sdk.internal.listeners.InitListener;
import com.telralia.sdk.internal.listeners.InterstitialListener;
import com.telralia.sdk.internal.listeners.OpenAdListener;
import com.telralia.sdk.internal.listeners.RewardAdListener;
import com.telralia.sdk.tools.TelraLiaSdkTools;
import com.telralia.sdk.tools.LogUtilsTool;
import com.telralia.sdk.tools.MateDataUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobAdAdapter extends BaseAdAdapter {


    /**
     * Extra load attempts allowed after the first failure, so each format is tried three times.
     * With 2, the first failure moves the counter 0→1 and retries, and the second moves it 1→2 and
     * retries. The third failure finds 2 not below 2, resets the counter to 0 and reports the
     * error.
     */
    public static final int MAX_RETRY = 2;

    //开屏
    private AppOpenAd openAd;
    @Override
    public void init(Context context, InitAdRequest initAdParams, InitListener initListener) {
        // Base setup runs before the SDK starts, so it is already in place when the asynchronous
        // completion callback fires.
        super.init(context, initAdParams,initListener);
        // Keeps the Mobile Ads SDK from initializing mediation adapters, so only the Google SDK
        // itself is started here.
        MobileAds.disableMediationAdapterInitialization(context);
        // Completion arrives asynchronously. The InitializationStatus is not inspected, so every
        // completion is reported to the listener as success.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                setInitComplete();
                initListener.onInitSuccess(initAdParams.adplatform);
                LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_INIT, getPlatform(), "Init success");
            }
        });
    }


    // 开屏
    @Override
    public void dispatchLoadOpenAd(Context context, OpenAdRequest openAdRequest, AdLoadListener listener) {
        // The SDK load is given the application context. The retry call further down passes the
        // original context parameter instead.
        Context finalContext = TelraLiaSdkTools.getApplicationContext(context);

        // This wrapped listener is also handed to every retry, so a success or the final failure
        // after any retry reaches the same caller listener.
        AdapterLoadListener adapterLoadListener = generateDirectLoadListener(UnitType.open, listener);

        // Any value other than exactly "landscape", including a missing one, leaves the
        // orientation at portrait (1).
        String optionString = MateDataUtil.getMetaDataString(finalContext, "telralia_game_screen_orientation");
        // 1 = portrait, 2 = landscape
        int orientation = 1;
        if ("landscape".equals(optionString)) {
            orientation = 2;
        }
        // Effectively-final copy so the anonymous Runnable can capture the chosen orientation.
        final int finalOrientation = orientation;
        // The SDK load runs on the thread that owns mHandler rather than on the caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                AppOpenAd.load(
                        finalContext, openAdRequest.adId, adRequest,
                        finalOrientation,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd appOpenAd) {
                                super.onAdLoaded(appOpenAd);
                                // A success clears the retry counter, so the next load cycle gets
                                // its full retry allowance.
                                retryOpen = 0;
                                // The stored ad is what dispatchShowOpenAd shows and what
                                // checkOpenEnable tests for null.
                                openAd = appOpenAd;
                                adapterLoadListener.onAdLoaded();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // While retries remain, a new load start is reported for the unit
                                // and the load is issued again. Otherwise the SDK error code and
                                // message go to the wrapped listener.
                                if (retryOpen < MAX_RETRY) {
                                    retryOpen++;
                                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, getPlatform(), String.format("Retry open %s", retryOpen));
                                    //发送开始加载
                                    makeAdStart(UnitType.open);
                                    // The retry goes back through loadOpenAd rather than calling
                                    // this method directly, and it reuses the wrapped listener.
                                    loadOpenAd(context,openAdRequest,adapterLoadListener);
                                } else {
                                    // The counter is reset before reporting, so a later load cycle
                                    // starts counting from zero again.
                                    retryOpen = 0;
                                    adapterLoadListener.onAdLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Needs a prior successful load, since openAd is used without a null check; callers gate on
     * checkOpenEnable. The callback is attached before show so that every event of this showing
     * reaches it.
     */
    @Override
    public void dispatchShowOpenAd(Activity activity, OpenAdRequest openAdRequest, OpenAdListener listener) {

        openAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Events go to the listener the base holds at the moment each event fires, not to
                // the listener parameter of this method.
                OpenAdListener openListeners = getOpenListeners();
                if (null != openListeners) {
                    openListeners.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                OpenAdListener openListeners = getOpenListeners();
                if (null != openListeners) {
                    openListeners.onAdDismiss(ErrorType.DISMISS_NORMAL);
                }

                //发送当前广告展示完成
                makeAdShowed(UnitType.open);
                // Dismissal starts the next open-ad load with the application context and an
                // auto-reload listener instead of a caller's listener.
                loadOpenAd(TelraLiaSdkTools.getApplicationContext(activity),openAdRequest,generateAutoReloadAdListener(UnitType.open));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Unlike the rewarded and interstitial paths, a show failure here neither marks
                // the unit shown nor starts a reload.
                super.onAdFailedToShowFullScreenContent(adError);
                OpenAdListener openListeners = getOpenListeners();
                if (null != openListeners) {
                    openListeners.onAdShowFailed(adError.getCode(), adError.getMessage());
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, getPlatform(), "onAdFailedToShowFullScreenContent not find listener");
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                OpenAdListener openListeners = getOpenListeners();
                if (null != openListeners) {
                    openListeners.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                OpenAdListener openListeners = getOpenListeners();
                if (null != openListeners) {
                    openListeners.onAdShow();
                }
            }
        });
        // Shows over the given activity. Results arrive only through the callback set above.
        openAd.show(activity);
    }


    // 激励
    private RewardedAd mRewardedAd;

    @Override
    public void dispatchLoadReward(Activity activity, RewardAdRequest rewardAdRequest, AdLoadListener listener) {
        // Application context for the SDK load. The retry below still passes the activity to
        // loadReward.
        Context finalContext = TelraLiaSdkTools.getApplicationContext(activity);

        // Any previous ad is dropped before loading, so checkRewardEnable reports false until the
        // new load succeeds.
        if (null != mRewardedAd) {
            mRewardedAd = null;
        }
        AdapterLoadListener adapterLoadListener = generateDirectLoadListener(UnitType.reward, listener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(
                        finalContext, rewardAdRequest.adId,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                // A success resets the reward retry counter for the next cycle.
                                retryReward = 0;
                                adapterLoadListener.onAdLoaded();
                                mRewardedAd = rewardedAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Same retry rule as the open ad: two retries, then the final
                                // error goes to the wrapped listener with the counter reset to 0.
                                if (retryReward < MAX_RETRY) {
                                    retryReward++;
                                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, getPlatform(), String.format("Retry reward %s", retryReward));
                                    //发送开始加载事件()
                                    makeAdStart(UnitType.reward);
                                    // The retry goes back through loadReward with the same
                                    // activity, request and wrapped listener.
                                    loadReward(activity, rewardAdRequest, adapterLoadListener);
                                } else {
                                    retryReward = 0;
                                    adapterLoadListener.onAdLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Needs a loaded mRewardedAd, which is used without a null check; checkRewardEnable guards
     * this. Each event looks up the current reward listener, and missing listeners are only
     * logged.
     */
    @Override
    public void dispatchShowReward(Activity activity, RewardAdRequest rewardAdRequest, RewardAdListener listener) {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                RewardAdListener rewardListeners = getRewardListeners();
                if (null != rewardListeners) {
                    rewardListeners.onAdClicked();
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,getPlatform(), String.format("Retry reward %s", retryReward));
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdClicked not find listener", getPlatform()));
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // The dismiss is forwarded first, and then the unit is marked shown and a reload
                // begins with the same request.
                RewardAdListener rewardListeners = getRewardListeners();
                if (null != rewardListeners) {
                    rewardListeners.onAdDismiss(ErrorType.DISMISS_NORMAL);
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdDismissedFullScreenContent not find listener", getPlatform()) );
                }
                //发送当前广告展示完成
                makeAdShowed(UnitType.reward);
                // 自动加载下一条广告
                loadReward(activity, rewardAdRequest, generateAutoReloadAdListener(UnitType.reward));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A show failure is treated like a dismissal: the unit is marked shown and a fresh
                // load starts, so a broken ad is not kept for the next show.
                RewardAdListener rewardListeners = getRewardListeners();
                if (null != rewardListeners) {
                    rewardListeners.onAdShowFailed(adError.getCode(), adError.getMessage());
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdFailedToShowFullScreenContent not find listener", getPlatform()));
                }
                //发送当前广告展示完成
                makeAdShowed(UnitType.reward);

                //自动刷新广告
                loadReward(activity, rewardAdRequest, generateAutoReloadAdListener(UnitType.reward));

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                RewardAdListener rewardListeners = getRewardListeners();
                if (null != rewardListeners) {
                    rewardListeners.onAdImpression();
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdImpression not find listener", getPlatform()));
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                RewardAdListener rewardListeners = getRewardListeners();
                if (null != rewardListeners) {
                    rewardListeners.onAdShow();
                }else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdShowedFullScreenContent not find listener", getPlatform()));
                }
            }
        });
        // The reward arrives through this separate listener, not through the content callback, and
        // carries the RewardItem's amount and type.
        mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                RewardAdListener rewardListeners = getRewardListeners();
                if (null != rewardListeners) {
                    rewardListeners.onReward(rewardItem.getAmount(), rewardItem.getType());
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onUserEarnedReward not find listener", getPlatform()));
                }
            }
        });
    }


    // 插屏
    private InterstitialAd mInterstitialAd;

    @Override
    public void dispatchLoadInterstitial(Activity activity, InterstitialAdRequest interstitialAdRequest, AdLoadListener listener) {
        // Any previous ad is dropped before loading, so checkInterstitialEnable reports false
        // until the new load succeeds.
        if (null != mInterstitialAd) {
            mInterstitialAd = null;
        }
        AdapterLoadListener adapterLoadListener = generateDirectLoadListener(UnitType.interstitial, listener);
        // The request is built before posting, and unlike the other two formats the load below is
        // given the activity itself rather than the application context.
        AdRequest adRequest = new AdRequest.Builder().build();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.load(activity, interstitialAdRequest.adId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The interstitial retry counter is cleared on success before the ad is
                        // stored and the listener is told.
                        retryInterstitial = 0;
                        mInterstitialAd = interstitialAd;
                        adapterLoadListener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Two retries at most, each reported as a new load start; the third
                        // failure resets the counter and reports the SDK error.
                        if (retryInterstitial < MAX_RETRY) {
                            retryInterstitial++;
                            LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_LOAD, String.format("Retry interstitial %s", retryInterstitial));
                            makeAdStart(UnitType.interstitial);
                            loadInterstitial(activity, interstitialAdRequest, adapterLoadListener);
                        } else {
                            retryInterstitial = 0;
                            adapterLoadListener.onAdLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs a loaded mInterstitialAd, which is used without a null check; checkInterstitialEnable
     * guards this. The callback must be set before show for its events to be delivered.
     */
    @Override
    public void dispatchShowInterstitial(Activity activity, InterstitialAdRequest interstitialAdRequest, InterstitialListener listener) {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                InterstitialListener interstitialListeners = getInterstitialListeners();
                if (null != interstitialListeners) {
                    interstitialListeners.onAdClicked();
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdClicked not find listener", getPlatform()));
                }

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The dismiss is forwarded first, and then the unit is marked shown and the next
                // interstitial load starts with the same activity and request.
                super.onAdDismissedFullScreenContent();
                InterstitialListener interstitialListeners = getInterstitialListeners();
                if (null != interstitialListeners) {
                    interstitialListeners.onAdDismiss(ErrorType.DISMISS_NORMAL);
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdDismissedFullScreenContent not find listener", getPlatform()));

                }
                //发送当前广告展示完成
                makeAdShowed(UnitType.interstitial);
                //加载下一条广告
                loadInterstitial(activity, interstitialAdRequest, generateAutoReloadAdListener(UnitType.interstitial));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A show failure also marks the unit shown and reloads, matching the rewarded
                // path.
                super.onAdFailedToShowFullScreenContent(adError);
                InterstitialListener interstitialListeners = getInterstitialListeners();
                if (null != interstitialListeners) {
                    interstitialListeners.onAdShowFailed(adError.getCode(), adError.getMessage());
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdFailedToShowFullScreenContent not find listener", getPlatform()));
                }
                //发送当前广告展示完成
                makeAdShowed(UnitType.interstitial);

                //加载下一条广告
                loadInterstitial(activity, interstitialAdRequest, generateAutoReloadAdListener(UnitType.interstitial));
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                InterstitialListener interstitialListeners = getInterstitialListeners();
                if (null != interstitialListeners) {
                    interstitialListeners.onAdImpression();
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdImpression not find listener", getPlatform()));
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                InterstitialListener interstitialListeners = getInterstitialListeners();
                if (null != interstitialListeners) {
                    interstitialListeners.onAdShow();
                } else {
                    LogUtilsTool.d(LogUtilsTool.SUB_TAG_AD_SHOW,String.format("%s , onAdShowedFullScreenContent not find listener", getPlatform()) );

                }
            }
        });
        // Results arrive only through the callback set above.
        mInterstitialAd.show(activity);
    }

    /**
     * Only delegates to the base; the stored ad fields are left as they are.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }


    /**
     * Bound to the Looper of the thread that constructs the adapter, so every load posted through
     * it runs on that thread. As a field initializer it is set during construction, before any
     * method above can use it.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());


    /**
     * True only when an ad object is held and the base reports the reward unit as loaded; a null
     * ad returns false before the status is read.
     */
    @Override
    public boolean checkRewardEnable() {
        if (null == mRewardedAd) return false;
        else {
            return getAdStatus(UnitType.reward) == AdLoadStatus.loaded;
        }
    }

    /**
     * Same rule for the open ad: a stored openAd plus a loaded status for the open unit.
     */
    @Override
    public boolean checkOpenEnable() {
        if (null == openAd) return false;
        else {
            return getAdStatus(UnitType.open) == AdLoadStatus.loaded;
        }
    }

    /**
     * Same rule for interstitials: a stored mInterstitialAd plus a loaded status for the
     * interstitial unit.
     */
    @Override
    public boolean checkInterstitialEnable() {
        if (null == mInterstitialAd) return false;
        else {
            return getAdStatus(UnitType.interstitial) == AdLoadStatus.loaded;
        }
    }
}
