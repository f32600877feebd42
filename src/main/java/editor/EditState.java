/*
 * Mode has a single value, NONE, so a Mode field can only be NONE or null.
 */
package editor;

/**
 * The editing state the images-to-video screens share through MyApplication.
 */
public class EditState {
    public enum Mode {
        NONE
    }
}
