// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): no ad service is reached.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code every load in these stand-ins reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
