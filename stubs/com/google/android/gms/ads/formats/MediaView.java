// Stand-in for Google Mobile Ads' MediaView (com.google.android.gms.ads.formats): the frame a native
// ad's media would fill; it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No media is ever shown, so there is no image to scale. */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
