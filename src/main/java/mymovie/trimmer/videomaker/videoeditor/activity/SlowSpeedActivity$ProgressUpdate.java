package mymovie.trimmer.videomaker.videoeditor.activity;

// Moves the progress bar from the current value to the target value on the UI thread.
public class SlowSpeedActivity$ProgressUpdate implements Runnable {
    public final SlowSpeedActivity activity;
    public final double targetProgress;
    public final float progress;


    public SlowSpeedActivity$ProgressUpdate(SlowSpeedActivity slowSpeedActivity, float f, double d) {
        this.activity = slowSpeedActivity;
        this.progress = f;
        this.targetProgress = d;
    }

    @Override
    public void run() {
        // run may be called from a worker thread, so the view changes are handed to the UI thread.
        this.activity.runOnUiThread(new SlowSpeedActivity$ProgressUpdate$UiUpdate(this));
    }
}
