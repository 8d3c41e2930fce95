/*
 * Static entry point that picks one ad implementation at initialization and forwards every later
 * call to it. initAdSdk must run first: it reads the screen orientation from manifest meta-data,
 * chooses DemoTelraLiaAd or TelraLiaAdImpl by the debug boolean resource, stores the choice in a
 * shared static field and initializes it. The show methods and the listener getters all read that
 * field.
 */
package com.telralia.sdk;

import android.app.Activity;
import android.app.Application;

import com.telralia.sdk.ad.R;
import com.telralia.sdk.demo.DemoTelraLiaAd;
import com.telralia.sdk.internal.ITelraLiaAdInterface;
import com.telralia.sdk.internal.TelraLiaAdImpl;
import com.telralia.sdk.tools.MateDataUtil;

/**
 * 广告sdk入口：debug开关打开时使用模拟广告，否则使用聚合广告
 */
public class TelraLiaAdSdk {
    /**
     * 游戏是否竖屏，来自 meta-data telralia_game_screen_orientation
     */
    public static boolean _mIsPortrait = true;
    private static ITelraLiaAdInterface mAdInterface;

    public static void initAdSdk(Application application, TelraLiaInitListener initListener) {
        // Only the exact string "landscape" turns portrait off; a missing key, missing meta-data
        // or any other value keeps it true.
        _mIsPortrait = !"landscape".equals(MateDataUtil.getMetaDataString(application, "telralia_game_screen_orientation"));
        if (application.getResources().getBoolean(R.bool.telralia_enable_debug)) {
            mAdInterface = new DemoTelraLiaAd();
        } else {
            mAdInterface = new TelraLiaAdImpl();
        }
        mAdInterface.initSdk(application, null, initListener);
    }

    public static void showRewardAd(Activity activity, TelraLiaRewardListener listener) {
        mAdInterface.showRewardAd(activity, listener);
    }

    public static void showInterstitialAd(Activity activity, TelraLiaInterstitialAdListener listener) {
        mAdInterface.showInterstitialAd(activity, listener);
    }

    public static void showSplashAd(Activity activity, TelraLiaSplashAdListener listener) {
        mAdInterface.showSplashAd(activity, listener);
    }

    /**
     * Returns null whenever the chosen implementation is not the demo one, so callers get a
     * listener only when the debug resource is on.
     */
    public static TelraLiaRewardListener _getRewardAdListener() {
        return mAdInterface instanceof DemoTelraLiaAd ? ((DemoTelraLiaAd) mAdInterface).getTelraLiaRewardListener() : null;
    }

    public static TelraLiaInterstitialAdListener _getInterstitialListener() {
        return mAdInterface instanceof DemoTelraLiaAd ? ((DemoTelraLiaAd) mAdInterface).getTelraLiaInterstitialAdListener() : null;
    }
}
