package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Carries a 0–50 sample from postSecondPassProgress; SecondPassUpdater decides whether to shift it
 * by 50.
 */
class SecondPassPoster implements Runnable {
    final double percent;
    final float seconds;


    final MirrorVideoActivity activity;

    SecondPassPoster(MirrorVideoActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new SecondPassUpdater(this));
    }


}
