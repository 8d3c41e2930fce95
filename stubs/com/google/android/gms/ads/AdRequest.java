// Stand-in for the Google Mobile Ads SDK (not served here): only what AdmobAdAdapter calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code of a load with an invalid ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
