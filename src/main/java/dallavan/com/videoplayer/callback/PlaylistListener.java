/*
 * Callback that receives a list of Playlist objects from its caller.
 */
package dallavan.com.videoplayer.callback;

import dallavan.com.videoplayer.model.item.Playlist;

import java.util.List;

public interface PlaylistListener {
    void onPlaylists(List<Playlist> playlists);
}
