/*
 * Wraps Log.d behind a DEBUG constant that is false, so both methods log nothing until it is set
 * to true.
 */
package dallavan.com.videoplayer.util;

import android.util.Log;

public class Logger {
    private static final boolean DEBUG = false;
    private static final String TAG = "VideoPlayer";

    public static void log(String message) {
        if (DEBUG) Log.d(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        if (DEBUG) Log.d(tag, message);
    }
}
