/*
 * Describes a folder of media by id, name, subfolder count and item count, and sorts folders by
 * name or by item count. The static sortField and sortOrder are shared by all folders, so a caller
 * sets them before sorting. Any sortOrder other than ascending sorts descending.
 */
package dallavan.com.videoplayer.model.item;

import androidx.annotation.NonNull;

import dallavan.com.videoplayer.util.AppConstants;

import java.io.Serializable;

public class MediaFolder extends BaseItem implements Comparable<MediaFolder>, Serializable {
    private long folderId;
    /**
     * Shadows the name in BaseItem, and getName and setName use only this copy.
     */
    private String name;
    private int childCount;
    private int itemCount;
    public static int sortOrder;
    public static int sortField;

    public MediaFolder(long id, String name, int subFolderCount, int itemCount, long date) {
        super(id, name, date);
        this.childCount = subFolderCount;
        this.itemCount = itemCount;
        this.folderId = id;
        this.name = name;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Override
    public long getItemId() {
        return folderId;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Name order lowercases both names, so "apple" comes before "Banana". A sortField that matches
     * neither constant makes every pair compare equal.
     */
    @Override
    public int compareTo(@NonNull MediaFolder o) {
        // SORT_BY_NAME sorts by name, SORT_BY_SIZE by item count
        if (sortField == AppConstants.SORT_BY_NAME) {
            if (sortOrder == AppConstants.ASCENDING_SORT) {
                return this.getName().toLowerCase().compareTo(o.getName().toLowerCase());
            } else {
                return o.getName().toLowerCase().compareTo(this.getName().toLowerCase());
            }
        } else if (sortField == AppConstants.SORT_BY_SIZE) {

            int diff;
            if (sortOrder == AppConstants.ASCENDING_SORT) {
                diff = this.getItemCount() - o.getItemCount();
            } else
                diff = o.getItemCount() - this.getItemCount();
            // Reduces the count difference to -1, 0 or 1. Ascending counts 3 and 7 give a
            // difference of -4, so the result is -1.
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }
        return 0;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
