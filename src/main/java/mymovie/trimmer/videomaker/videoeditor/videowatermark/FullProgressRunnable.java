package mymovie.trimmer.videomaker.videoeditor.videowatermark;

/**
 * Progress of a single-pass export, shown as passed in (0–100).
 */
public class FullProgressRunnable implements Runnable {
    public final WatermarkActivity activity;
    public final double percent;
    public final float seconds;

    public FullProgressRunnable(WatermarkActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.txtPercent.setText("" + (int) percent);
                activity.progressBar.animateProgress((int) seconds, 0, (int) percent);
            }
        });
    }
}
