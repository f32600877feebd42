package listeners;

/**
 * Told by the trimmer views (K4LVideoTrimmer, K4LVideoTrimmer1) once their player is prepared.
 * The screens that host a trimmer name this event in their own words; those names are kept here
 * so that each screen's method overrides one of them.
 */
public interface K4LVideoListener {
    default void onVideoPrepared() {
    }

    default void onVideoLoaded() {
    }

    default void onVideoReady() {
    }
}
