package mymovie.trimmer.videomaker.videoeditor.videowatermark;

/**
 * Progress of the two-pass export: the first pass shows 0–50, and once it has finished
 * (processFinished set) the second pass shows its 0–50 shifted by 50.
 */
public class HalfProgressRunnable implements Runnable {
    public final WatermarkActivity activity;
    public final double percent;
    public final float seconds;

    public HalfProgressRunnable(WatermarkActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int shown = (int) (activity.processFinished == 0 ? percent : percent + 50);
                activity.txtPercent.setText("" + shown);
                activity.progressBar.animateProgress((int) seconds, 0, shown);
            }
        });
    }
}
