/*
 * Holds an id, a name and a date for the folder, media, playlist and video item classes that
 * extend it. Only the name can be changed after construction.
 */
package dallavan.com.videoplayer.model.item;

public class BaseItem {
    private long itemId;
    private String name;
    private long date;

    public BaseItem(long itemId, String name, long date) {
        this.itemId = itemId;
        this.name = name;
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }


    public long getItemId() {
        return itemId;
    }


    public String getName() {
        return name;
    }


    public long getDate() {
        return date;
    }

}
