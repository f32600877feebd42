package mymovie.trimmer.videomaker.videoeditor.videojoiner;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * txtper and progressb must first be set by a task's onPreExecute.
 */
public class ProgressUiUpdate implements Runnable {
    public final ProgressPoster poster;

    public ProgressUiUpdate(ProgressPoster progressPoster) {
        this.poster = progressPoster;
    }

    @Override
    public void run() {
        // The percent is truncated to a whole number, e.g. 65.5 is shown as 65.
        poster.activity.txtper.setText(""+(int) poster.percent);
        RoundedHorizontalProgressBar roundedHorizontalProgressBar = poster.activity.progressb;
        roundedHorizontalProgressBar.animateProgress((int) poster.seconds, 0, (int) poster.percent);
    }
}
