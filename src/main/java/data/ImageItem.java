/*
 * Built from a path and an album name, so albumName and folderName start equal and selectedCount
 * starts at 0.
 */
package data;

import java.io.File;

/**
 * One picture on the device, as the image picker lists it: its file, the album (MediaStore bucket)
 * it is in, and how many times it is in the current selection.
 */
public class ImageItem {
    public String imagePath;
    public String albumName;
    public String folderName;
    public int selectedCount;

    public ImageItem(String imagePath, String folderName) {
        this.imagePath = imagePath;
        this.albumName = folderName;
        this.folderName = folderName;
    }

    /**
     * Takes the last path segment on each call without touching the disk: a path ending
     * /DCIM/a.jpg gives a.jpg.
     */
    public String getName() {
        return new File(imagePath).getName();
    }
}
