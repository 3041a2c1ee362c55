// Stand-in for the Vitamio player library (io.vov.vitamio): playback is handed on to the platform
// player, which needs no native libraries to be set up first.
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {
    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
