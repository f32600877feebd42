package mymovie.trimmer.videomaker.videoeditor.videojoiner;

/**
 * Carries one progress value from the ffmpeg reading thread to the UI.
 */
public class ProgressPoster implements Runnable {
    public final VideoJoinerActivity activity;
    public final double percent;
    public final float seconds;

    public ProgressPoster(VideoJoinerActivity videoJoinerActivity, double percent, float seconds) {
        this.activity = videoJoinerActivity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // Already on the main thread, so runOnUiThread runs the update at once.
        activity.runOnUiThread(new ProgressUiUpdate(this));
    }
}
