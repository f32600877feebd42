package media;

/**
 * The media item MyApplication keeps for the screen being edited.
 */
public class MediaItem {
}
