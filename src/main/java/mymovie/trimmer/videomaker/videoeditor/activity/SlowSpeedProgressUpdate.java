/*
 * Holds one slow-speed progress sample and, when run, passes a SlowSpeedProgressUiUpdate to
 * runOnUiThread. That task reads activity, progress and targetProgress back through this object,
 * so these fields must stay set.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

// Moves the progress bar from the current value to the target value on the UI thread.
public class SlowSpeedProgressUpdate implements Runnable {
    public final SlowSpeedActivity activity;
    public final double targetProgress;
    public final float progress;


    public SlowSpeedProgressUpdate(SlowSpeedActivity activity, float progress, double targetProgress) {
        this.activity = activity;
        this.progress = progress;
        this.targetProgress = targetProgress;
    }

    @Override
    public void run() {
        // run may be called from a worker thread, so the view changes are handed to the UI thread.
        this.activity.runOnUiThread(new SlowSpeedProgressUiUpdate(this));
    }
}
