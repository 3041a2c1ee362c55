/*
 * Holds a video's path, thumbnail, resolution, size, duration and last playback position, with id,
 * name and date kept in BaseItem. In this class only position and resolution have setters.
 */
package dallavan.com.videoplayer.model.item;

import java.io.Serializable;

public class VideoItem extends BaseItem implements Serializable {
    private String thumbnail;
    private String resolution;
    private long size;
    private String path;
    private long duration;

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Declared below its accessors; the constructor sets it and setPosition replaces it.
     */
    private long position;
    public static int sortOrder;
    public static int sortField;

    /**
     * Passes id, name and date to BaseItem; this class does not shadow the name, so BaseItem holds
     * it.
     */
    public VideoItem(long id, String name, String path, String thumbnail, String resolution, long size, long duration, long position, long date) {
        super(id, name, date);
        this.thumbnail = thumbnail;
        this.resolution = resolution;
        this.size = size;
        this.path = path;
        this.duration = duration;
        this.position = position;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }


    public String getThumbnail() {
        return thumbnail;
    }


    public long getDuration() {
        return duration;
    }


    public String getResolution() {
        return resolution;
    }

}
