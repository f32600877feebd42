/*
 * Each default delegates, so overriding clearEditMode also answers resetEditMode calls; with no
 * override, both do nothing.
 */
package app.imageutil;

/**
 * Takes the sticker and text overlays of a screen out of edit mode. The slideshow editor names it
 * resetEditMode and the watermark screen clearEditMode; each one calls its own name.
 */
public interface EditModeListener {
    default void resetEditMode() {
        clearEditMode();
    }

    default void clearEditMode() {
    }
}
