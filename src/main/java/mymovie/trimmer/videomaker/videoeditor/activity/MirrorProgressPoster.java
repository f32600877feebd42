/*
 * Captures one progress sample (percent and seconds) for the mirror screen. When it runs, it hands
 * the sample to a new MirrorProgressUpdater, which reads the fields back through this object.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Posted through the main Looper, so run() is already on the UI thread and runOnUiThread executes
 * the updater immediately.
 */
class MirrorProgressPoster implements Runnable {
    final double percent;
    final float seconds;

    final MirrorVideoActivity activity;

    MirrorProgressPoster(MirrorVideoActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new MirrorProgressUpdater(this));
    }
}
