/*
 * Stage-aware counterpart of ReverseProgressPoster, with the same fields and hand-off. Its
 * updater, ReverseStageProgressUpdater, decides from processFinished whether to shift the sample.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Carries one half-scale progress sample. It is posted to the main looper, so runOnUiThread runs
 * its inner task immediately.
 */
public class ReverseStageProgressPoster implements Runnable {
    public final ReverseVideoActivity activity;
    public final double percent;
    public final float seconds;

    public ReverseStageProgressPoster(ReverseVideoActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ReverseStageProgressUpdater(this));
    }
}
