/*
 * Holds one GIF choice: a thumbnail drawable resource, an id compared against the stored
 * selection, and a display name.
 */
package ui.adapter;

public class GifItem {

    public int thumbnailRes;
    public int id;
    public final String name;


    public GifItem(int position, int thumbnailRes, int id, String name) {
        this.thumbnailRes = thumbnailRes;
        this.id = id;
        this.name = name;
    }

    public  int getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    public int getThumbnail() {
        return thumbnailRes;
    }
}
