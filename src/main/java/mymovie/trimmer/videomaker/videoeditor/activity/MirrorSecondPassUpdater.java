/*
 * Draws one second-pass mirror sample. It reads the activity's processDone flag when this task
 * runs, not when the sample was posted, so the shift depends on the flag's value at draw time.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Shows second-pass samples in the lower or upper half of the bar, depending on processDone.
 */
class MirrorSecondPassUpdater implements Runnable
{
    private final MirrorSecondPassPoster poster;

    MirrorSecondPassUpdater(MirrorSecondPassPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        // While processDone is 0, the watermark run is still in its first ffmpeg pass, so the
        // sample is shown unshifted in 0–50, e.g. 25.0 shows as 25.
        if (this.poster.activity.processDone == 0) {
            this.poster.activity.percentText.setText("" + ((int) this.poster.percent));
            this.poster.activity.progressBar.updateProgress((int) this.poster.seconds, 0, (int) this.poster.percent);
            return;
        }
        // Once the first pass is done, the second pass fills the upper half
        this.poster.activity.percentText.setText("" + ((int) (this.poster.percent + 50.0d)));
        // Only the percent is shifted; seconds is passed unshifted. For example, a sample of 30.0
        // becomes 80 in both the label and the bar.
        this.poster.activity.progressBar.updateProgress((int) this.poster.seconds, 0, (int) (this.poster.percent + 50.0d));
    }
}
