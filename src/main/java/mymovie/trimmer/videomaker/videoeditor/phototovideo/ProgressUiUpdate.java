/*
 * Applies one progress update on the UI thread, and the value shown depends on the activity's
 * processing step. In step 0 the progress is shown as it is; in any other step 50 is added, so
 * both the text and the bar's target continue from 50.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

public class ProgressUiUpdate implements Runnable {
    public final ProgressUpdater updater;

    public ProgressUiUpdate(ProgressUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // The second processing step continues the progress from 50 upwards
        if (AnimationActivity1.getProcessStep(this.updater.activity) == 0) {
            AnimationActivity1.getProgressText(this.updater.activity).setText("" + (int) this.updater.progress);
            // The bar animates from startProgress to the truncated progress, so 12.9 shows as 12
            // in both places.
            AnimationActivity1.getProgressBar(this.updater.activity).animateProgress((int) this.updater.startProgress, 0, (int) this.updater.progress);

        } else {
            AnimationActivity1.getProgressText(this.updater.activity).setText("" + (int) (this.updater.progress + 50.0d));
            // The cast truncates progress + 50, so 29.7 shows as 79.
            AnimationActivity1.getProgressBar(this.updater.activity).animateProgress((int) this.updater.startProgress, 0, (int) (this.updater.progress + 50.0d));

        }
    }
}
