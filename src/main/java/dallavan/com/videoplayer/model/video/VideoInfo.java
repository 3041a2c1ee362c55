/*
 * Serializable description of a video file: path, album, duration, size, title, URI string, MIME
 * type, folder and date added. compareTo reads the KEY_SORT_BY preference through PrefsHelper each
 * time it runs, using the context field. The resulting order can therefore change between sorts as
 * the stored setting changes.
 */
package dallavan.com.videoplayer.model.video;

import android.content.Context;

import dallavan.com.videoplayer.util.PrefsHelper;

import java.io.Serializable;

public class VideoInfo implements Serializable, Comparable<VideoInfo> {
    public VideoInfo(String path, long duration, String album, long size, String title, String uri, String mimeType, String folder, long dateAdded) {
        this.path = path;
        this.duration = duration;
        this.album = album;
        this.size = size;
        this.title = title;
        this.uri = uri;
        this.mimeType = mimeType;
        this.folder = folder;
        this.dateAdded = dateAdded;
    }


    public VideoInfo() {

    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    private String path, album;
    private long duration;
    private long size;
    private String title, uri, mimeType, folder;
    private long dateAdded;
    /**
     * Set only by the one-argument constructor; the other two constructors leave it null.
     */
    private Context context;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public long getDuration() {
        return duration;
    }


    public long getSize() {
        return size;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }


    public String getAlbum() {
        return album;
    }

    public VideoInfo(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Setting 0 puts newer videos first, and 2 and 3 order by path ascending and descending. 1 and
     * any other value fall through to oldest first.
     */
    @Override
    public int compareTo(VideoInfo o) {
        switch (PrefsHelper.getInt(context, "KEY_SORT_BY")) {
            case 0:
                // Comparing directly rather than subtracting keeps long date gaps from overflowing
                // the int result.
                if (this.dateAdded < o.dateAdded) {
                    return 1;
                } else if (this.dateAdded == o.dateAdded) {
                    return 0;
                }
                return -1;
            case 1:
                break;
            case 2:
                // Path order is case-sensitive String order, so "/b/A.mp4" sorts before
                // "/b/a.mp4".
                return path.compareTo(o.path);
            case 3:
                return o.path.compareTo(path);
        }
        // For dates 100 and 200, the first video returns -1 and sorts earlier.
        if (this.dateAdded > o.dateAdded) {
            return 1;
        } else if (this.dateAdded == o.dateAdded) {
            return 0;
        }
        return -1;
    }
}
