// Stand-in for the Google Mobile Ads SDK (not served here): only what AdmobAdAdapter calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean mediationAdapterInitializationDisabled;

    /** The stand-in has no mediation adapters; the request is only recorded. */
    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitializationDisabled = true;
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // Unlike the SDK, nothing starts here; the listener is only posted.
        final InitializationStatus status = new InitializationStatus(!mediationAdapterInitializationDisabled);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(status);
            }
        });
    }
}
