/*
 * Reads processFinished when the task runs on the UI thread. A sample posted before the flag
 * changed is therefore drawn according to the flag's current value.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Draws stage progress on the UI thread in the lower or upper half of the bar, depending on
 * processFinished.
 */
public class ReverseStageProgressUpdater implements Runnable {
    public final ReverseStageProgressPoster post;

    public ReverseStageProgressUpdater(ReverseStageProgressPoster post) {
        this.post = post;
    }

    @Override
    public void run() {
        // once the first ffmpeg pass has finished, the second pass fills the upper half
        if (this.post.activity.processFinished == 0) {
            // While processFinished is 0 the sample stays in 0..50, so 30 shows as 30. In either
            // branch only the percent is shifted, never seconds.
            this.post.activity.percentText.setText("" + ((int) this.post.percent));
            this.post.activity.progressBar.animateProgress((int) this.post.seconds, 0, (int) this.post.percent);
        }
        else
        {
            // percent arrives already scaled to 0..50, so the second pass is shifted into 50..100.
            // For example, 30 is shown as 80.
            this.post.activity.percentText.setText("" + ((int) (this.post.percent + 50.0d)));
            this.post.activity.progressBar.animateProgress((int) this.post.seconds, 0, (int) (this.post.percent + 50.0d));
        }
    }
}
