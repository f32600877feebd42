/*
 * Mutable fields with no constructor: a new instance has a null path and name and a duration of 0.
 */
package data;

/**
 * The soundtrack of the slideshow: the audio file, its title and its length in milliseconds.
 */
public class MusicData {
    public String path;
    public String name;
    public int duration;
}
