/*
 * Slides a view to the right across the screen in an endless loop, measuring the display width to
 * set how far it moves.
 */
package dallavan.com.videoplayer.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    public static void startRepeatingSlide(View view, Context context) {
        view.setVisibility(View.VISIBLE);

        // The x delta is the full display width in pixels. The view starts at its own position,
        // ends one screen width to the right, and restarts every 1200 ms.
        TranslateAnimation animation = new TranslateAnimation(0, getScreenSize(context)[0], 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(1200);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    private static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new int[]{width, height};
    }
}
