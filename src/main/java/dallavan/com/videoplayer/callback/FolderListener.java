/*
 * Callback that receives a list of MediaFolder objects from its caller.
 */
package dallavan.com.videoplayer.callback;

import dallavan.com.videoplayer.model.item.MediaFolder;

import java.util.List;

public interface FolderListener {
    void onFolders(List<MediaFolder> folders);
}
