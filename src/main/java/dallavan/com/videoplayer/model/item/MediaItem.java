/*
 * Describes a media file by id, name, path, size and duration, and sorts items by name or by size.
 * The static sortField and sortOrder are shared across all items and must be set before sorting.
 * Any sortOrder other than ascending gives descending order.
 */
package dallavan.com.videoplayer.model.item;

import androidx.annotation.NonNull;

import dallavan.com.videoplayer.util.AppConstants;

import java.io.Serializable;

public class MediaItem extends BaseItem implements Comparable<MediaItem>, Serializable {
    /**
     * Shadows the name in BaseItem, and the overridden getName and setName read and write only
     * this copy.
     */
    private String name;
    private String path;
    private long duration;
    private int size;
    public static int sortOrder;
    public static int sortField;

    public MediaItem(long itemId, String name, String path, int size, long date) {
        super(itemId, name, date);
        this.path = path;
        this.size = size;
        this.name = name;
        this.duration = itemId;
    }


    @Override
    public void setName(String name) {
        this.name = name;
    }


    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Sizes are ints. In descending order, sizes 10 and 4 give a difference of 4 - 10 = -6, so the
     * result is -1 and the larger item comes first.
     */
    @Override
    public int compareTo(@NonNull MediaItem o) {
        // SORT_BY_NAME sorts by name, SORT_BY_SIZE by size
        if (sortField == AppConstants.SORT_BY_NAME) {
            if (sortOrder == AppConstants.ASCENDING_SORT) {
                return this.getName().toLowerCase().compareTo(o.getName().toLowerCase());
            } else {
                return o.getName().toLowerCase().compareTo(this.getName().toLowerCase());
            }
        } else if (sortField == AppConstants.SORT_BY_SIZE) {

            int diff;
            if (sortOrder == AppConstants.ASCENDING_SORT) {
                diff = this.getSize() - o.getSize();
            } else
                diff = o.getSize() - this.getSize();
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }
        // A sortField that is neither constant leaves every pair equal.
        return 0;
    }
}
