/*
 * Describes a playlist by id, name and item count, and sorts playlists by name or by count. The
 * static sortField and sortOrder are shared by every playlist, and the caller sets them before
 * sorting.
 */
package dallavan.com.videoplayer.model.item;

import androidx.annotation.NonNull;

import dallavan.com.videoplayer.util.AppConstants;

import java.io.Serializable;

public class Playlist extends BaseItem implements Comparable<Playlist>, Serializable {
    /**
     * getItemId returns this id, so setPlaylistId changes the reported id while the copy in
     * BaseItem keeps the constructor value.
     */
    private long playlistId;
    /**
     * Shadows the name in BaseItem, and only this copy changes on setName.
     */
    private String name;
    private int count;
    public static int sortOrder;
    public static int sortField;

    public Playlist(long id, String name, int itemCount, long date) {
        super(id, name, date);
        this.count = itemCount;
        this.name = name;
        this.playlistId = id;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public long getItemId() {
        return playlistId;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Lowercasing makes name order ignore case. For count order, ascending counts 5 and 2 give a
     * difference of 3 and return 1, and an unknown sortField returns 0.
     */
    @Override
    public int compareTo(@NonNull Playlist o) {
        // SORT_BY_NAME sorts by name, SORT_BY_SIZE by count
        if (sortField == AppConstants.SORT_BY_NAME) {
            if (sortOrder == AppConstants.ASCENDING_SORT) {
                return this.getName().toLowerCase().compareTo(o.getName().toLowerCase());
            } else {
                return o.getName().toLowerCase().compareTo(this.getName().toLowerCase());
            }
        } else if (sortField == AppConstants.SORT_BY_SIZE) {

            int diff;
            if (sortOrder == AppConstants.ASCENDING_SORT) {
                diff = this.getCount() - o.getCount();
            } else
                diff = o.getCount() - this.getCount();
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }
        return 0;
    }
}
