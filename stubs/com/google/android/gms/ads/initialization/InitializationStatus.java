// Stand-in for the Google Mobile Ads SDK (not served here): only what AdmobAdAdapter calls.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    private final boolean mediationAdaptersStarted;

    public InitializationStatus(boolean mediationAdaptersStarted) {
        this.mediationAdaptersStarted = mediationAdaptersStarted;
    }

    @Override
    public String toString() {
        return "InitializationStatus{mediationAdaptersStarted=" + mediationAdaptersStarted + "}";
    }
}
