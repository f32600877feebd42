/*
 * Holds one stage sample for the slow-speed screen and forwards it to
 * SlowSpeedStageProgressUiUpdate on the UI thread. All offsetting happens there; this class does
 * no scaling itself.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Posts a stage-aware progress update to the UI thread.
 */
public class SlowSpeedStageProgressUpdate implements Runnable {
    public final SlowSpeedActivity activity;
    public final double targetProgress;
    public final float progress;


    /**
     * The target comes before the current progress here, the reverse of SlowSpeedProgressUpdate's
     * constructor.
     */
    public SlowSpeedStageProgressUpdate(SlowSpeedActivity activity, double targetProgress, float progress) {
        this.activity = activity;
        this.targetProgress = targetProgress;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new SlowSpeedStageProgressUiUpdate(this));
    }
}
