/*
 * Holds a percent and elapsed time for the video-to-images screen. The constructor takes percent
 * before elapsed, and run wraps this object in a VideotoImagesSecondPassUiUpdate that reads both
 * fields.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Posted to the main looper. runOnUiThread then runs VideotoImagesSecondPassUiUpdate at once on
 * that thread.
 */
public class VideotoImagesSecondPassUpdater implements Runnable {
    public final VideotoImagesActivity activity;
    public final float elapsed;
    public final double percent;

    public VideotoImagesSecondPassUpdater(VideotoImagesActivity activity, double percent, float elapsed) {
        this.activity = activity;
        this.percent = percent;
        this.elapsed = elapsed;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new VideotoImagesSecondPassUiUpdate(this));
    }
}
