// Stand-in for the ad library com.dallavan.core: a banner loader that puts no banner in its holder
// and answers every load as failed (no fill) through the Listener, posted like an async load.
package com.dallavan.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

public final class AdBannerLoader {
    private Listener listener;

    private AdBannerLoader() {
    }

    public static AdBannerLoader create(Activity activity, FrameLayout holder) {
        return new AdBannerLoader();
    }

    public AdBannerLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public AdBannerLoader setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public interface Listener {
        void onAdFailedToLoad(int code);

        void onAdLoaded();
    }
}
