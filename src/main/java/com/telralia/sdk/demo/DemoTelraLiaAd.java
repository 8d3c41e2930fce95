/*
 * Stands in for a real ad network behind ITelraLiaAdInterface. Init reports success at once.
 * Splash ads are drawn as a gray overlay on the caller's content view with a five-second
 * countdown. Reward and interstitial ads store their listener in a field and then start
 * DemoTelraLiaAdActivity. One main-thread Handler drives the splash countdown, and each of the
 * three splash exit paths clears it before telling the listener, so only one dismissal is
 * reported. The stored listeners are exposed only through the two getters; the activity reads its
 * listeners from TelraLiaAdSdk.
 */
package com.telralia.sdk.demo;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralia.sdk.TelraLiaInitListener;
import com.telralia.sdk.TelraLiaInterstitialAdListener;
import com.telralia.sdk.TelraLiaRewardListener;
import com.telralia.sdk.TelraLiaSplashAdListener;
import com.telralia.sdk.ad.R;
import com.telralia.sdk.internal.ITelraLiaAdInterface;
import com.telralia.sdk.tools.ViewUtil;

/**
 * 模拟展示广告实现类
 */
public class DemoTelraLiaAd implements ITelraLiaAdInterface {
    /**
     * Set by both showInterstitialAd overloads; each call replaces it, so only the latest listener
     * is kept.
     */
    private TelraLiaInterstitialAdListener mTelraLiaInterstitialAdListener;
    /**
     * Set by both showRewardAd overloads; each call replaces it, so only the latest listener is
     * kept.
     */
    private TelraLiaRewardListener mTelraLiaRewardListener;
    /**
     * Bound to the main looper so countdown ticks run on the UI thread and may change views;
     * removeCallbacksAndMessages(null) clears every pending message on it, not only the current
     * splash's.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TelraLiaRewardListener getTelraLiaRewardListener() {
        return mTelraLiaRewardListener;
    }
    public TelraLiaInterstitialAdListener getTelraLiaInterstitialAdListener() {
        return mTelraLiaInterstitialAdListener;
    }

    @Override
    public void initSdk(Application application, Class<?> activityClass,TelraLiaInitListener initListener) {
        // Success is reported synchronously, before initSdk returns.
        initListener.onInitSuccess();
    }

    @Override
    public void showSplashAd(final Activity activity, final TelraLiaSplashAdListener telraLiaSplashAdListener) {
        // 点击广告后的点击事件
        final View.OnClickListener contentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page first, then stops the countdown so it cannot fire a second
                // dismissal later.
                ViewUtil.goToPlay(activity);
                mHandler.removeCallbacksAndMessages(null);
                telraLiaSplashAdListener.onAdClick();
                // false marks a dismissal that did not come from the skip button.
                telraLiaSplashAdListener.onAdDismiss(false);
            }
        };
        // 点击“跳过广告”的按钮监听事件
        final View.OnClickListener skipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending tick before reporting, so onAdDismiss is not called again
                // when the countdown would have ended.
                mHandler.removeCallbacksAndMessages(null);
                // true tells the listener the user skipped.
                telraLiaSplashAdListener.onAdDismiss(true);
            }
        };
        // 构造开屏广告展示View
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // rootView is the activity's android.R.id.content frame, so the splash overlays whatever
        // layout the activity has already set.
        buildSplashView(activity, rootView, contentClickListener, skipClickListener, telraLiaSplashAdListener);
    }

    /**
     * 构造模拟广告样式的显示View
     *
     * @param activity                  activity
     * @param rootView                  contentView
     * @param contentClickListener      点击广告内容的事件
     * @param skipClickListener         跳过开屏广告的监听事件
     */
    private void buildSplashView(Activity activity, ViewGroup rootView, View.OnClickListener contentClickListener,
                                 View.OnClickListener skipClickListener, final TelraLiaSplashAdListener telraLiaSplashAdListener) {
        RelativeLayout container = new RelativeLayout(activity);
        // 背景设置为灰色
        container.setBackgroundColor(Color.GRAY);

        TextView contentTextView = new TextView(activity);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setText("This is splash AD");
        // 设置文字的大小
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        // 将文字把设置成居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(contentTextView, params);

        final TextView skipTextView = new TextView(activity);
        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
        skipTextView.setPadding(ViewUtil.dpToPx(activity, 2), ViewUtil.dpToPx(activity, 2), ViewUtil.dpToPx(activity, 4), ViewUtil.dpToPx(activity, 4));
        skipTextView.setTextColor(Color.WHITE);
        skipTextView.setText("Skip AD 5S");
        skipTextView.setBackground(activity.getResources().getDrawable(R.drawable.telralia_ad_spalsh_skip));
        // 放到右上角
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.topMargin = ViewUtil.dpToPx(activity, 25);
        skipParams.setMarginEnd(ViewUtil.dpToPx(activity, 25));
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        container.addView(skipTextView, skipParams);

        // MATCH_PARENT in both directions makes the container cover the whole content frame, and
        // it draws on top because it is added last.
        rootView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        contentTextView.setOnClickListener(contentClickListener);
        skipTextView.setOnClickListener(skipClickListener);

        // 模拟倒计时5s消失
        final int[] count = {5};
        // count lives in a one-element array so the anonymous Runnable can decrement it. Trace:
        // the tick at 1s shows "Skip AD 4S", the tick at 5s shows "Skip AD 0S", and the sixth tick
        // at about 6s sees 0 and dismisses with false.
        Runnable countDownRunnable = new Runnable() {
            @Override
            public void run() {
                if (count[0] <= 0) {
                    // Clears the handler so nothing stays pending once the countdown has ended.
                    mHandler.removeCallbacksAndMessages(null);
                    telraLiaSplashAdListener.onAdDismiss(false);
                    return;
                }
                count[0]--;
                skipTextView.setText("Skip AD " + count[0] + "S");
                // Reposts itself, one tick per second, until count reaches 0.
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(countDownRunnable, 1000);
        // Called right after the view is attached and the first tick is scheduled, so it runs
        // before any tick.
        telraLiaSplashAdListener.onAdLoaded();
    }

    @Override
    public void showRewardAd(Activity activity, TelraLiaRewardListener telraLiaRewardListener) {
        // Stored before the activity starts, so getTelraLiaRewardListener returns it while the ad
        // is on screen.
        this.mTelraLiaRewardListener = telraLiaRewardListener;
        DemoTelraLiaAdActivity.startReward(activity);
    }

    @Override
    public void showInterstitialAd(Activity activity, TelraLiaInterstitialAdListener telraLiaInterstitialAdListener) {
        this.mTelraLiaInterstitialAdListener = telraLiaInterstitialAdListener;
        DemoTelraLiaAdActivity.startInterstitial(activity);
    }

    @Override
    public void showInterstitialAd(Activity activity, String tag, TelraLiaInterstitialAdListener telraLiaInterstitialAdListener) {
        // The tag overload behaves the same as the two-argument form.
        this.mTelraLiaInterstitialAdListener = telraLiaInterstitialAdListener;
        DemoTelraLiaAdActivity.startInterstitial(activity);
    }

    @Override
    public void showRewardAd(Activity activity, String tag, TelraLiaRewardListener telraLiaRewardListener) {
        this.mTelraLiaRewardListener = telraLiaRewardListener;
        DemoTelraLiaAdActivity.startReward(activity);
    }

    @Override
    public boolean canShowSplashAd() {
        // Fixed at true, so splash ads are never refused.
        return true;
    }

    @Override
    public boolean isInit() {
        return true;
    }

}
