/*
 * Callback that receives a list of MediaItem objects from its caller.
 */
package dallavan.com.videoplayer.callback;

import dallavan.com.videoplayer.model.item.MediaItem;

import java.util.List;

public interface MediaItemListener {
    void onMediaItems(List<MediaItem> mediaItemList);
}
