/*
 * Name and count are set by the constructor; only the count has a getter, and the name is read
 * from the field.
 */
package media;

/**
 * An image album and the number of pictures in it.
 */
public class FolderInfo {
    public String name;
    public int imageCount;

    public FolderInfo(String name, int imageCount) {
        this.name = name;
        this.imageCount = imageCount;
    }

    public int getImageCount() {
        return imageCount;
    }
}
