package mymovie.trimmer.videomaker.videoeditor.activity;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * Shows second-pass samples in the lower or upper half of the bar, depending on processDone.
 */
class SecondPassUpdater implements Runnable
{
    private final SecondPassPoster poster;

    SecondPassUpdater(SecondPassPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        // While processDone is 0, the watermark run is still in its first ffmpeg pass, so the
        // sample is shown unshifted in 0–50, e.g. 25.0 shows as 25.
        if (this.poster.activity.processDone == 0) {
            this.poster.activity.percentText.setText("" + ((int) this.poster.percent));
            RoundedHorizontalProgressBar progressBar = this.poster.activity.progressBar;
            SecondPassPoster current = this.poster;
            progressBar.updateProgress((int) current.seconds, 0, (int) current.percent);
            return;
        }
        // Once the first pass is done, the second pass fills the upper half
        this.poster.activity.percentText.setText("" + ((int) (this.poster.percent + 50.0d)));
        RoundedHorizontalProgressBar progressBar2 = this.poster.activity.progressBar;
        SecondPassPoster current = this.poster;
        progressBar2.updateProgress((int) current.seconds, 0, (int) (current.percent + 50.0d));
    }
}
