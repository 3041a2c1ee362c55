/*
 * Draws a three-bar orange level meter; setPlaying redraws only on a real state change, and onDraw
 * splits the width into equal bars and gaps, taking heights from the playing profile or the single
 * paused height.
 */
package dallavan.com.videoplayer.custtom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small "now playing" indicator for song rows: three bars, raised while playing and flat while
 * paused.
 */
public class WaveBar extends View {
    /**
     * Fractions of the view height; the array length also sets the bar count.
     */
    private static final float[] PLAYING_HEIGHTS = {0.6f, 1f, 0.4f};
    private static final float PAUSED_HEIGHT = 0.15f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;

    public WaveBar(Context context) {
        this(context, null);
    }

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF9800"));
    }

    public void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = PLAYING_HEIGHTS.length;
        // Bars and the gaps between them share the width equally.
        float barWidth = getWidth() / (2f * count - 1);
        int height = getHeight();
        for (int i = 0; i < count; i++) {
            float barHeight = height * (playing ? PLAYING_HEIGHTS[i] : PAUSED_HEIGHT);
            // With a 50x20 view the bars are 10 wide at x 0, 20 and 40; the playing middle bar
            // spans y 0 to 20, and a paused bar spans 17 to 20.
            float left = i * 2 * barWidth;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }
}
