package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Runs on the UI thread and shifts the shown value by 50 once the conversion counter is non-zero.
 */
public class SlowSpeedActivity$StageProgressUpdate$UiUpdate implements Runnable {
    public final SlowSpeedActivity$StageProgressUpdate runnable;


    public SlowSpeedActivity$StageProgressUpdate$UiUpdate(SlowSpeedActivity$StageProgressUpdate stageProgressUpdate) {
        this.runnable = stageProgressUpdate;
    }

    @Override
    public void run() {
        // After the first stage the shown progress is offset by 50.
        if (SlowSpeedActivity.getConversionDone(this.runnable.activity) == 0) {
            this.runnable.activity.progressText.setText("" + ((int) this.runnable.targetProgress));
            SlowSpeedActivity.getProgressBar(this.runnable.activity).animateProgress((int) this.runnable.progress, 0, (int) this.runnable.targetProgress);
            return;
        }
        // For example, a target of 30.0 in the later stage shows 80 and animates to 80. The
        // current progress value is passed unshifted.
        this.runnable.activity.progressText.setText("" + ((int) (this.runnable.targetProgress + 50.0)));
        SlowSpeedActivity.getProgressBar(this.runnable.activity).animateProgress((int) this.runnable.progress, 0, (int) (this.runnable.targetProgress + 50.0));
    }
}
