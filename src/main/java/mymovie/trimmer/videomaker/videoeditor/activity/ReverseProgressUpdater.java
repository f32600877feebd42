/*
 * Draws a ReverseProgressPoster sample with no stage offset, unlike ReverseStageProgressUpdater.
 * Seconds is cast to int and passed as animateProgress's first argument.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Shows the full-scale percent, truncated toward zero, and animates the bar to it.
 */
public class ReverseProgressUpdater implements Runnable {
    public final ReverseProgressPoster post;

    public ReverseProgressUpdater(ReverseProgressPoster post) {
        this.post = post;
    }

    @Override
    public void run() {
        this.post.activity.percentText.setText("" + ((int) this.post.percent));
        this.post.activity.progressBar.animateProgress((int) this.post.seconds, 0, (int) this.post.percent);
    }
}
