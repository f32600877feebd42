/*
 * Has a single method, so it can be supplied as a lambda.
 */
package listeners;

/**
 * Playback tick of K4LVideoTrimmer: the player position and duration in ms, and the position in
 * percent.
 */
public interface PlaybackListener {
    void onProgressUpdate(int currentMs, int totalMs, float percent);
}
