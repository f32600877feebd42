/*
 * Applies one full-scale mirror sample from MirrorProgressPoster to the activity's percent label
 * and progress bar. The seconds value goes to updateProgress's first argument, truncated like the
 * percent.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Runs on the UI thread and writes one progress sample to the dialog; the percent is truncated, so
 * 49.9 shows as 49.
 */
class MirrorProgressUpdater implements Runnable {
    private final MirrorProgressPoster poster;

    MirrorProgressUpdater(MirrorProgressPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        this.poster.activity.percentText.setText("" + ((int) this.poster.percent));
        this.poster.activity.progressBar.updateProgress((int) this.poster.seconds, 0, (int) this.poster.percent);
    }
}
