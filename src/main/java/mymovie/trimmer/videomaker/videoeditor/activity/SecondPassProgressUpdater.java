package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Posted to the main looper. runOnUiThread then runs SecondPassUiUpdate at once on that thread.
 */
public class SecondPassProgressUpdater implements Runnable {
    public final VideotoImagesActivity activity;
    public final float elapsed;
    public final double percent;

    public SecondPassProgressUpdater(VideotoImagesActivity activity, double d, float f) {
        this.activity = activity;
        this.percent = d;
        this.elapsed = f;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new SecondPassUiUpdate(this));
    }
}
