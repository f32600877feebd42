/*
 * Holds one progress reading with its start value and, when run from any thread, posts a
 * ProgressUiUpdate to the activity's UI thread to display it.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

public class ProgressUpdater implements Runnable {
    public final AnimationActivity1 activity;
    public final double progress;
    public final float startProgress;

    public ProgressUpdater(AnimationActivity1 activity, double progress, float startProgress) {
        this.activity = activity;
        this.progress = progress;
        this.startProgress = startProgress;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ProgressUiUpdate(this));
    }
}
