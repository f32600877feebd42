/*
 * All four defaults are empty, so a screen can implement the interface without overriding any
 * method.
 */
package listeners;

/**
 * The trim-result listener a screen hands to its trimmer (setOnTrimVideoListener). The trimmers
 * keep no reference to it, so none of these is called.
 */
public interface OnK4LVideoListener {
    default void onTrimComplete() {
    }

    default void onTrimDone() {
    }

    default void onTrimmerEvent() {
    }

    default void onTrimmerCallback() {
    }
}
