package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Posts a stage-aware progress update to the UI thread.
 */
public class SlowSpeedActivity$StageProgressUpdate implements Runnable {
    public final SlowSpeedActivity activity;
    public final double targetProgress;
    public final float progress;


    /**
     * The target comes before the current progress here, the reverse of ProgressUpdate's
     * constructor.
     */
    public SlowSpeedActivity$StageProgressUpdate(SlowSpeedActivity slowSpeedActivity, double d, float f) {
        this.activity = slowSpeedActivity;
        this.targetProgress = d;
        this.progress = f;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new SlowSpeedActivity$StageProgressUpdate$UiUpdate(this));
    }
}
