/*
 * Process-wide static fields, written and read directly with no locking, so every screen sees the
 * latest pick.
 */
package audio;

/**
 * The song picked in audiofile.SelectAudio, read by the screens that put a slice of it under a
 * video. selectedType is 1 once a song is picked and 0 when it is cleared.
 */
public class SelectedAudioState {
    public static int selectedType = 0;
    public static String audioName = "";
    public static String audioPath = "";
}
