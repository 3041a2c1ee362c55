/*
 * Static access point for ads: both getInstance overloads return the single AdsProvider.INSTANCE,
 * and the Application argument is ignored.
 */
package ads;

import android.app.Application;
import android.content.Context;

public final class AdManager {
    private AdManager() {
        throw new AssertionError();
    }

    public static AdsProvider getInstance(Application application) {
        return AdsProvider.INSTANCE;
    }

    public static AdsProvider getInstance() {
        return AdsProvider.INSTANCE;
    }

    /** Always false. */
    public static boolean isPremium(Context context) {
        return false;
    }
}
