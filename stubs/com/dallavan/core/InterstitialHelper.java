// Stand-in for the ad library com.dallavan.core: a shared interstitial that never loads, so show()
// shows nothing.
package com.dallavan.core;

import android.app.Activity;

public final class InterstitialHelper {
    private InterstitialHelper() {
    }

    public static void load(Activity activity, String adUnitId) {
    }

    public static void show() {
    }
}
