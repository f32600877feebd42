/*
 * The default does nothing, so implementers override it only when they need the prepared signal.
 */
package listeners;

/**
 * Told by the trimmer views (K4LVideoTrimmer, K4LVideoTrimmer1) once their player is prepared.
 */
public interface K4LVideoListener {
    default void onVideoPrepared() {
    }
}
