package mymovie.trimmer.videomaker.videoeditor.activity;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * Draws merge progress on the UI thread in the lower or upper half of the bar, depending on
 * processFinished.
 */
public class ReverseVideoActivity$MergeProgressPostRunnable$MergeProgressUiRunnable implements Runnable {
    public final ReverseVideoActivity$MergeProgressPostRunnable post;

    public ReverseVideoActivity$MergeProgressPostRunnable$MergeProgressUiRunnable(ReverseVideoActivity$MergeProgressPostRunnable post) {
        this.post = post;
    }

    @Override
    public void run() {
        // once the first ffmpeg pass has finished, the second pass fills the upper half
        if (this.post.activity.processFinished == 0) {
            this.post.activity.per.setText("" + ((int) this.post.percent));
            RoundedHorizontalProgressBar bar = this.post.activity.progressBar;
            ReverseVideoActivity$MergeProgressPostRunnable post = this.post;
            bar.animateProgress((int) post.seconds, 0, (int) post.percent);
        }
        else
        {
            // percent arrives already scaled to 0..50, so the second pass is shifted into 50..100.
            // For example, 30 is shown as 80.
            this.post.activity.per.setText("" + ((int) (this.post.percent + 50.0d)));
            RoundedHorizontalProgressBar bar = this.post.activity.progressBar;
            ReverseVideoActivity$MergeProgressPostRunnable post = this.post;
            bar.animateProgress((int) post.seconds, 0, (int) (post.percent + 50.0d));
        }
    }
}
