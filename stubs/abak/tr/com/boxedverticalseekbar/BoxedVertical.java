// Stand-in for the BoxedVerticalSeekBar library (abak.tr.com.boxedverticalseekbar): a box filled from
// the bottom up to its value; a touch or vertical drag sets the value between 0 and the maximum.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {
    private final Paint backgroundPaint = new Paint();
    private final Paint valuePaint = new Paint();
    private int max = 100;
    private int value;

    public BoxedVertical(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the library's own XML attributes, such as its max or start value, so
     * a layout's settings are dropped and max stays 100.
     */
    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.DKGRAY);
        valuePaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        setValue(value);
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        float top = max > 0 ? getHeight() - (float) getHeight() * value / max : getHeight();
        canvas.drawRect(0, top, getWidth(), getHeight(), valuePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            setValue(Math.round(max * (getHeight() - event.getY()) / getHeight()));
        }
        return true;
    }
}
