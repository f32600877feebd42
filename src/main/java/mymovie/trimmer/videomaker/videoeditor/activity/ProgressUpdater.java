package mymovie.trimmer.videomaker.videoeditor.activity;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * Runs on the UI thread. The cast truncates the percent, so 49.9 shows as "49".
 */
class ProgressUpdater implements Runnable {
    ProgressPoster poster;

    public ProgressUpdater(ProgressPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {

       // Progress text shows the truncated integer percent only.
       poster.activity.getProgressText().setText("" + (int) ((poster.percent)));
        RoundedHorizontalProgressBar progressBar = poster.activity.getProgressBar();
        float f = poster.seconds;
        double d2 = poster.percent;
        progressBar.animateProgress((int) f, 0, (int) d2);
    }

}
