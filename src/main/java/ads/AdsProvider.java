package ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the native ads that SplashActivity loads and hands them to the list adapters.
 */
public enum AdsProvider {
    INSTANCE;

    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public void addNativeAd(UnifiedNativeAd nativeAd) {
        nativeAds.add(nativeAd);
    }

    /**
     * A read-only view: adapters see ads added later and none after destroy().
     */
    public List<UnifiedNativeAd> getNativeAds() {
        return Collections.unmodifiableList(nativeAds);
    }

    /**
     * Destroys every kept ad and empties the list.
     */
    public void destroy() {
        for (UnifiedNativeAd nativeAd : nativeAds) {
            nativeAd.destroy();
        }
        nativeAds.clear();
    }
}
