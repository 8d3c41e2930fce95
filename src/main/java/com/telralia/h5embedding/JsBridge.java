package com.telralia.h5embedding;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telralia.sdk.TelraLiaAdSdk;
import com.telralia.sdk.TelraLiaInterstitialAdListener;
import com.telralia.sdk.TelraLiaRewardListener;

import org.json.JSONObject;

public class JsBridge {
    public final WebView mWebView;
    private Context mContext;

    private final static String TAG = "JsBridge";
    /**
     * Holds the name of the page function from the latest showad URL. Both ad listeners call back
     * through this one field, so a newer request also retargets an ad that is still showing.
     */
    private String mCurrentCallback;

    public JsBridge(WebView webView) {
        this.mWebView = webView;
        this.mContext = webView.getContext();
    }

    /**
     * Throws when a URL needs the activity if the WebView was created from a non-Activity context.
     */
    private Activity getActivity() {
        if (mContext == null || !(mContext instanceof Activity)) {
            throw new RuntimeException("Activity can not be null.");
        }
        return (Activity) mContext;
    }

    public void init() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "onProgressChanged() called with: view = [" + view + "], newProgress = [" + newProgress + "]");
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // Returning true keeps the WebView from navigating to a handled telralia URL. Anything
            // else falls through to the default, which lets the WebView load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (handleUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    private boolean handleUrl(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (Constants.scheme_telralia.equals(scheme)) {
            if (Constants.scheme_telralia_host_exit.equals(host)) {
                getActivity().finish();
                return true;
            }
            if (!Constants.scheme_telralia_host_showad.equals(host)) {
                return false;
            }
            // js入参
            String type = uri.getQueryParameter(Constants.scheme_telralia_query_key_type);
            // A showad URL that lacks type or a callback name is not consumed and is left to the
            // WebView's default handling.
            if (TextUtils.isEmpty(type)) {
                // 参数错误
                return false;
            } else {
                // 前端回调方法名
                mCurrentCallback = uri.getQueryParameter(Constants.scheme_telralia_query_key_callback);
                if (TextUtils.isEmpty(mCurrentCallback)) {
                    return false;
                }
            }

            // The callback is stored before this switch, so a type other than reward or
            // interstitial still replaces mCurrentCallback before returning false.
            switch (type) {
                case Constants.scheme_telralia_query_value_reward: {
                    TelraLiaAdSdk.showRewardAd(getActivity(), new TelraLiaRewardListener() {
                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClick() {
                        }

                        @Override
                        public void onAdReward(String id, int rewardAmount) {
                        }

                        @Override
                        public void onAdDismiss() {
                            // Dismissal reports success whether or not onAdReward fired, and the
                            // reward id and amount never reach the page.
                            callbackSuccess();
                        }

                        @Override
                        public void onAdLoadFailed(String msg) {
                            callbackFail(msg);
                        }
                    });
                    return true;
                }
                case Constants.scheme_telralia_query_value_interstitial: {
                    TelraLiaAdSdk.showInterstitialAd(getActivity(), new TelraLiaInterstitialAdListener() {
                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClick() {
                        }

                        @Override
                        public void onAdDismiss() {
                            callbackSuccess();
                        }

                        @Override
                        public void onAdLoadFailed(String msg) {
                            callbackFail(msg);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * String.valueOf turns a null message into the text null before quoting. The callback name is
     * inserted as-is, so the page decides which expression runs.
     */
    private void callbackFail(String message) {
        // 消息作为JS字符串字面量转义后传入
        String s = String.format("%s(false, %s)", mCurrentCallback, JSONObject.quote(String.valueOf(message)));
        Log.d(TAG, "callbackFail() called with: s = [" + s + "]");
        // The call runs asynchronously in the page, and its return value is only logged.
        mWebView.evaluateJavascript(s, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "callbackFail onReceiveValue() called with: value = [" + value + "]");
            }
        });
    }

    private void callbackSuccess() {
        // The second argument is always the string literal "success", for example onAd(true,
        // "success").
        String s = String.format("%s(true, \"%s\")", mCurrentCallback, "success");
        Log.d(TAG, "callbackSuccess() called with: s = [" + s + "]");
        mWebView.evaluateJavascript(s, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "callbackSuccess onReceiveValue() called with: value = [" + value + "]");
            }
        });
    }
}
