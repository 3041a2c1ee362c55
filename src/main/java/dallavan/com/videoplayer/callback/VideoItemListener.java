/*
 * Callback that receives a list of VideoItem objects from its caller.
 */
package dallavan.com.videoplayer.callback;

import dallavan.com.videoplayer.model.item.VideoItem;

import java.util.List;

public interface VideoItemListener {
    void onVideoItems(List<VideoItem> itemList);
}
