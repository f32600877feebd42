/*
 * Full-scale progress path for the reverse screen. This poster holds one sample, and a
 * ReverseProgressUpdater created on each run reads its public fields to update percentText and
 * progressBar.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Carries one progress sample from the worker thread. It is posted to the main looper, so
 * runOnUiThread runs its inner task immediately.
 */
public class ReverseProgressPoster implements Runnable {
    public final ReverseVideoActivity activity;
    public final double percent;
    public final float seconds;

    public ReverseProgressPoster(ReverseVideoActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ReverseProgressUpdater(this));
    }
}
