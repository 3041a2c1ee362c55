/*
 * Callback that receives a list of VideoInfo objects from its caller.
 */
package dallavan.com.videoplayer.callback;

import dallavan.com.videoplayer.model.video.VideoInfo;

import java.util.List;

public interface VideoInfoListener {
    void onVideoInfos(List<VideoInfo> videoInfoList);
}
