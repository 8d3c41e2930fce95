// Stand-in for the Google Mobile Ads SDK (not served here): only what AdmobAdAdapter calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A loaded full-screen ad: showing it runs the content callbacks on the main looper,
 * shown, impression, the reward when there is one, then dismissed.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(final Runnable reward) {
        final FullScreenContentCallback current = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.onAdShowedFullScreenContent();
                    current.onAdImpression();
                }
                if (reward != null) {
                    reward.run();
                }
                if (current != null) {
                    current.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
