/*
 * Writes one mixer reading to the views the activity exposes through getProgressText and
 * getProgressBar. The bar is animated with the truncated seconds and percent.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Runs on the UI thread. The cast truncates the percent, so 49.9 shows as "49".
 */
class MixerProgressUpdater implements Runnable {
    MixerProgressPoster poster;

    public MixerProgressUpdater(MixerProgressPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {

       // Progress text shows the truncated integer percent only.
       poster.activity.getProgressText().setText("" + (int) ((poster.percent)));
        poster.activity.getProgressBar().animateProgress((int) poster.seconds, 0, (int) poster.percent);
    }

}
