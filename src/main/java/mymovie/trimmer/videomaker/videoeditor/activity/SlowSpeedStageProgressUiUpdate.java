/*
 * Draws one SlowSpeedStageProgressUpdate. It reads the activity's conversionDone counter when the
 * task runs to choose between the plain range and the range shifted by 50.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Runs on the UI thread and shifts the shown value by 50 once the conversion counter is non-zero.
 */
public class SlowSpeedStageProgressUiUpdate implements Runnable {
    public final SlowSpeedStageProgressUpdate update;


    public SlowSpeedStageProgressUiUpdate(SlowSpeedStageProgressUpdate update) {
        this.update = update;
    }

    @Override
    public void run() {
        // After the first stage the shown progress is offset by 50.
        if (this.update.activity.conversionDone == 0) {
            // While conversionDone is still 0, the target is shown as is, so 30.0 shows as 30 and
            // the bar animates to 30.
            this.update.activity.progressText.setText("" + ((int) this.update.targetProgress));
            this.update.activity.progressBar.animateProgress((int) this.update.progress, 0, (int) this.update.targetProgress);
            return;
        }
        // For example, a target of 30.0 in the later stage shows 80 and animates to 80. The
        // current progress value is passed unshifted.
        this.update.activity.progressText.setText("" + ((int) (this.update.targetProgress + 50.0)));
        this.update.activity.progressBar.animateProgress((int) this.update.progress, 0, (int) (this.update.targetProgress + 50.0));
    }
}
