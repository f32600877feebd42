/*
 * Wraps one second-pass mirror sample and forwards it to a new MirrorSecondPassUpdater through
 * runOnUiThread. The fields are final, so each sample needs its own poster.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Carries a 0–50 sample from postSecondPassProgress; MirrorSecondPassUpdater decides whether to
 * shift it by 50.
 */
class MirrorSecondPassPoster implements Runnable {
    final double percent;
    final float seconds;


    final MirrorVideoActivity activity;

    MirrorSecondPassPoster(MirrorVideoActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new MirrorSecondPassUpdater(this));
    }


}
