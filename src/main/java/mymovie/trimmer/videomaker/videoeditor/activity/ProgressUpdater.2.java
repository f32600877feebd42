package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Posted to the main looper. runOnUiThread then runs the update at once, since it is already on
 * that thread.
 */
public class ProgressUpdater implements Runnable {
    public final VideotoImagesActivity activity;
    public final float elapsed;
    public final double percent;

    public ProgressUpdater(VideotoImagesActivity activity, double d, float f) {
        this.activity = activity;
        this.percent = d;
        this.elapsed = f;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ProgressUiUpdate(this));
    }
}
