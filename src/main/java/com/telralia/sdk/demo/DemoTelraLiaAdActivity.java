/*
 * Full-screen activity that mocks reward and interstitial ads, chosen by an int extra that
 * startReward or startInterstitial sets. onCreate locks the orientation to match
 * TelraLiaAdSdk._mIsPortrait. It then builds either a text with a Close button or a reward screen
 * whose button stays disabled through a random 5 to 9 second countdown. Listener callbacks are
 * fetched from TelraLiaAdSdk at each use and checked for null before each call or post. The
 * main-thread Handler holds the countdown ticks and deferred callbacks, and onDestroy clears it.
 * Back press and the interstitial Close button share dismiss(), which does nothing for reward ads
 * until the countdown has ended.
 */
package com.telralia.sdk.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralia.sdk.TelraLiaAdSdk;
import com.telralia.sdk.tools.ViewUtil;

import java.util.Random;

/**
 * 模拟展示广告实现Activity
 */
public class DemoTelraLiaAdActivity extends Activity {
    /**
     * Intent extra key that carries TYPE_REWARD or TYPE_INTERSTITIAL.
     */
    private static final String TYPE = "type";
    private static final int TYPE_REWARD = 1;
    private static final int TYPE_INTERSTITIAL = 2;
    /**
     * Uses the main looper so posted ticks may touch mButton; onDestroy clears it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both build methods create it during onCreate, so dismiss can read it without a null check
     * once onCreate has run.
     */
    private Button mButton;
    /**
     * onCreate overwrites this from the intent extra.
     */
    private int mType = TYPE_INTERSTITIAL;

    /**
     * 展示激励视频类型
     */
    public static void startReward(Context context) {
        start(context, TYPE_REWARD);
    }

    /**
     * 展示插屏视频类型
     */
    public static void startInterstitial(Context context) {
        start(context, TYPE_INTERSTITIAL);
    }

    // 启动目标activity
    private static void start(Context context, int type) {
        Intent intent = new Intent(context, DemoTelraLiaAdActivity.class);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置和主界面切换
        if (TelraLiaAdSdk._mIsPortrait) {
            // Requested before super.onCreate and setContentView, so the screen comes up already
            // in the host app's orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        RelativeLayout container = new RelativeLayout(this);
        setContentView(container);
        // A missing extra yields TYPE_REWARD here, even though the field's own default is
        // TYPE_INTERSTITIAL.
        mType = getIntent().getIntExtra(TYPE, TYPE_REWARD);
        setTitle("Mock ad display");
        if (mType == TYPE_REWARD) {
            buildRewardAd(container);
        } else {
            buildInterstitialAd(container);
        }
    }

    /**
     * 插屏构建实现
     */
    private void buildInterstitialAd(RelativeLayout container) {
        TextView textView = new TextView(this);
        // The generated id lets the button be positioned BELOW this text.
        int id = View.generateViewId();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setId(id);
        textView.setText("This is interstitial ad");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(textView, layoutParams);
        mButton = new Button(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout resolves BELOW against the sibling carrying id, which textView received
        // earlier in this method.
        buttonParams.addRule(RelativeLayout.BELOW, id);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mButton.setText("Close");
        container.addView(mButton, buttonParams);
        // 展示之后关闭逻辑
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Posting defers onAdLoaded and onAdShow to a later turn of the main loop, after onCreate
        // has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TelraLiaAdSdk._getInterstitialListener() != null) {
                    TelraLiaAdSdk._getInterstitialListener().onAdLoaded();
                    TelraLiaAdSdk._getInterstitialListener().onAdShow();
                }
            }
        });
    }

    /**
     * 激励视频构建实现
     */
    private void buildRewardAd(RelativeLayout container) {
        TextView textView = new TextView(this);
        int id = View.generateViewId();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setId(id);
        textView.setText("This is demo reward ad");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(textView, layoutParams);
        mButton = new Button(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.BELOW, id);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mButton.setText("Wait");
        // Starts disabled, and dismiss checks isEnabled, so neither this button nor back press
        // closes the ad before the reward.
        mButton.setEnabled(false);
        container.addView(mButton, buttonParams);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports dismissal and finishes directly, bypassing dismiss().
                if (TelraLiaAdSdk._getRewardAdListener() != null) {
                    TelraLiaAdSdk._getRewardAdListener().onAdDismiss();
                }
                finish();
            }
        });
        // A click on the container counts as an ad click: the listener hears of it first, then the
        // store page opens.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击广告后跳转到广告落地页，此处以跳转到google play为例
                if (TelraLiaAdSdk._getRewardAdListener() != null) {
                    TelraLiaAdSdk._getRewardAdListener().onAdClick();
                }
                ViewUtil.goToPlay(DemoTelraLiaAdActivity.this);
            }
        });
        // 模拟倒计时
        final int[] count = {new Random().nextInt(5) + 5};
        Runnable countDownRunnable = new Runnable() {
            @Override
            public void run() {
                if (count[0] <= 0) {
                    mButton.setEnabled(true);
                    mButton.setText("Award sent, click to return");
                    if (TelraLiaAdSdk._getRewardAdListener() != null) {
                        // This branch returns without reposting, so the countdown stops and the
                        // reward is granted once.
                        TelraLiaAdSdk._getRewardAdListener().onAdReward("test_reward", 1);
                    }
                    return;
                }
                count[0]--;
                mButton.setEnabled(false);
                mButton.setText("Award sent at " + count[0] + "S");
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(countDownRunnable, 1000);
        // Unlike the interstitial, these are called synchronously inside onCreate, before the
        // first tick.
        if (TelraLiaAdSdk._getRewardAdListener() != null) {
            TelraLiaAdSdk._getRewardAdListener().onAdLoaded();
            TelraLiaAdSdk._getRewardAdListener().onAdShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks, so no countdown Runnable touches mButton or the listener after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through dismiss, so the listener is told and reward ads cannot be
        // left early.
        dismiss();
    }

    // 关闭
    private void dismiss() {
        if (mType == TYPE_REWARD) {
            // While the countdown runs the button is disabled, so this call does nothing and the
            // activity stays open.
            if (mButton.isEnabled()) {
                if (TelraLiaAdSdk._getRewardAdListener() != null) {
                    // Posted, so onAdDismiss runs after this method has returned and the activity
                    // has begun finishing.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TelraLiaAdSdk._getRewardAdListener().onAdDismiss();
                        }
                    });
                }
                // super.onBackPressed performs the default back action, which finishes this
                // activity, because this class overrides onBackPressed itself.
                super.onBackPressed();
            }
        } else {
            if (TelraLiaAdSdk._getInterstitialListener() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TelraLiaAdSdk._getInterstitialListener().onAdDismiss();
                    }
                });
            }
            // Finishes the interstitial right away; the dismiss callback posted above runs
            // afterwards.
            super.onBackPressed();
        }
    }

}
