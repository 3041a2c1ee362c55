package dallavan.com.videoplayer.util;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide transformation that crops the cover art to a circle. Glide's own CircleCrop does the work.
 */
public class CircleCropTransform extends CircleCrop {
}
