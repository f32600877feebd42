package mymovie.trimmer.videomaker.videoeditor.activity;

import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

/**
 * Shows the full-scale percent, truncated toward zero, and animates the bar to it.
 */
public class ReverseVideoActivity$ProgressPostRunnable$ProgressUiRunnable implements Runnable {
    public final ReverseVideoActivity$ProgressPostRunnable post;

    public ReverseVideoActivity$ProgressPostRunnable$ProgressUiRunnable(ReverseVideoActivity$ProgressPostRunnable post) {
        this.post = post;
    }

    @Override
    public void run() {
        this.post.activity.per.setText("" + ((int) this.post.percent));
        RoundedHorizontalProgressBar bar = this.post.activity.progressBar;
        ReverseVideoActivity$ProgressPostRunnable post = this.post;
        bar.animateProgress((int) post.seconds, 0, (int) post.percent);
    }
}
