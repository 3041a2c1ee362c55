/*
 * Serializable record of a saved playback position, with a title, an index and a content URI
 * string that can all be set after creation.
 */
package dallavan.com.videoplayer.model.item;

import java.io.Serializable;

public class Bookmark implements Serializable {
    private long position;
    private String title;
    private int index;
    private String uri;

    /**
     * Leaves position and index at zero and title and uri null until the setters fill them.
     */
    public Bookmark(){

    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sets all four fields at once and stores the values as given, with no range or null checks.
     */
    public Bookmark(long position, String title, int index, String uri) {
        this.position = position;
        this.title = title;
        this.index = index;
        this.uri = uri;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
