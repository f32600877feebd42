package mymovie.trimmer.videomaker.videoeditor.activity;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * Expects percentText and progressBar to have been set by ConvertTask.onPreExecute.
 */
public class ProgressUiUpdate implements Runnable {
    public final ProgressUpdate update;

    public ProgressUiUpdate(ProgressUpdate update) {
        this.update = update;
    }

    @Override
    public void run() {
        // Percent is truncated for the label, so 49.9 shows as 49.
        this.update.activity.percentText.setText("" + (int) update.percent);
        RoundedHorizontalProgressBar bar = this.update.activity.progressBar;
        bar.animateProgress((int) update.seconds, 0, (int) update.percent);
    }
}
