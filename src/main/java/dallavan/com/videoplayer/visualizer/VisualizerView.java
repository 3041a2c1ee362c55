/*
 * Plots the latest audio waveform as connected line segments across the view, centred vertically.
 * updateWaveform only stores the array and asks for a redraw with postInvalidate, which works from
 * any thread. onDraw does nothing until start() has set the flag and at least two samples exist.
 */
package dallavan.com.videoplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last waveform handed over by VisualizerManager as a line across the view, once
 * start() was called.
 */
public class VisualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] waveform;
    private float[] points;
    private boolean started = false;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        started = true;
        invalidate();
    }

    /**
     * Takes 8-bit unsigned samples, 128 being silence, as Visualizer captures them.
     */
    public void updateWaveform(byte[] bytes) {
        waveform = bytes;
        if (started) postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || waveform == null || waveform.length < 2) return;
        int count = waveform.length - 1;
        // Reused across frames and reallocated only when the sample count changes; each segment
        // takes four floats: x0, y0, x1 and y1.
        if (points == null || points.length != count * 4) points = new float[count * 4];
        float width = getWidth();
        float half = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            points[i * 4] = width * i / count;
            // Adding 128 with byte wrap turns the unsigned sample into a signed offset: a stored
            // 128 gives 0 (the midline), 255 gives 127 (near the bottom) and 0 gives -128 (the
            // top).
            points[i * 4 + 1] = half + ((byte) (waveform[i] + 128)) * half / 128;
            points[i * 4 + 2] = width * (i + 1) / count;
            points[i * 4 + 3] = half + ((byte) (waveform[i + 1] + 128)) * half / 128;
        }
        canvas.drawLines(points, paint);
    }
}
