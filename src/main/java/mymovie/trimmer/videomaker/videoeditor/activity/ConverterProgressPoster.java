/*
 * Holds the activity, percent and seconds of one sample. When run, it wraps itself in a
 * ConverterProgressUpdater, which does the drawing.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Carries one progress sample from the worker thread to the main looper.
 */
public class ConverterProgressPoster implements Runnable {
    public final VideoConverteractivity activity;
    public final double percent;
    /**
     * seconds goes on as the first argument of animateProgress.
     */
    public final float seconds;

    public ConverterProgressPoster(VideoConverteractivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // Already on the main looper here, so runOnUiThread runs the update at once.
        this.activity.runOnUiThread(new ConverterProgressUpdater(this));
    }
}
