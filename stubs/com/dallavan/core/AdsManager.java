// Stand-in for the ad library com.dallavan.core: an interstitial manager that never loads an ad, so
// show() shows nothing.
package com.dallavan.core;

import android.content.Context;

public final class AdsManager {
    private AdsManager() {
    }

    public static AdsManager getInstance(Context context) {
        return new AdsManager();
    }

    /** Whether a new ad is loaded after one is shown; nothing ever loads here. */
    public AdsManager setAutoLoad(boolean autoLoad) {
        return this;
    }

    /** Whether an ad is shown as soon as it loads; nothing ever loads here. */
    public AdsManager setAutoShow(boolean autoShow) {
        return this;
    }

    public AdsManager setDebugMode(boolean debugMode) {
        return this;
    }

    public AdsManager setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
