package mymovie.trimmer.videomaker.videoeditor.activity;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * Runs on the UI thread and writes one progress sample to the dialog; the percent is truncated, so
 * 49.9 shows as 49.
 */
class PercentUpdater implements Runnable {
    private final PercentPoster poster;

    PercentUpdater(PercentPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        this.poster.activity.percentText.setText("" + ((int) this.poster.percent));
        RoundedHorizontalProgressBar progressBar = this.poster.activity.progressBar;
        PercentPoster current = this.poster;
        progressBar.updateProgress((int) current.seconds, 0, (int) current.percent);
    }
}
