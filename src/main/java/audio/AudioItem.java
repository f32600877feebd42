/*
 * Holds the fields of one song row exactly as given to the constructor; nothing is parsed or
 * checked.
 */
package audio;

/**
 * One song row of the audio pickers: name, file path, duration as "mm:ss" and size as text.
 */
public class AudioItem {
    public String name;
    public String path;
    public String duration;
    public String size;
    public Long albumId;

    public AudioItem(String name, String path, String duration, String size, int position, boolean selected, Long albumId) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    /**
     * Unboxes albumId, so an item built with a null albumId throws a NullPointerException here.
     */
    public long getAlbumId() {
        return albumId;
    }
}
