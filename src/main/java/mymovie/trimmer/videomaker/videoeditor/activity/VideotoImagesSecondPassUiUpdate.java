/*
 * Draws one second-pass sample for the video-to-images screen on the UI thread, reading doneFlag
 * when it runs. Only the percent is shifted; elapsed reaches the bar unshifted.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * doneFlag 0 means the first pass is running, and percent is shown as is (0–50). After
 * runFfmpegWithProgress has returned once, doneFlag is 1 and 50 is added, so 25 becomes 75.
 * Nothing shown here ever sets it back to 0.
 */
public class VideotoImagesSecondPassUiUpdate implements Runnable {
    public final VideotoImagesSecondPassUpdater updater;

    public VideotoImagesSecondPassUiUpdate(VideotoImagesSecondPassUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        if(this.updater.activity.doneFlag==0) {
            this.updater.activity.progressText.setText("" + (int) this.updater.percent);
            // elapsed is truncated to int before it reaches animateProgress.
            this.updater.activity.progressBar.animateProgress((int) this.updater.elapsed, 0, (int) this.updater.percent);
        }else {
            this.updater.activity.progressText.setText("" + (int) (this.updater.percent+50));
            this.updater.activity.progressBar.animateProgress((int) this.updater.elapsed, 0, (int) (this.updater.percent+50));
        }
    }
}
