/*
 * Has a single abstract method, so a lambda can implement it.
 */
package listeners;

/**
 * Playback tick of K4LVideoTrimmer1: the player position and duration in ms, and the position in
 * percent.
 */
public interface PositionCallback {
    void updateProgress(int currentPosition, int duration, float percent);
}
