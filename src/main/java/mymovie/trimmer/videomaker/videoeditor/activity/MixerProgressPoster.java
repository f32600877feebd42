/*
 * Carries one percent and elapsed-seconds reading for the audio-video mixer. When it runs, it
 * wraps itself in a MixerProgressUpdater and passes that to runOnUiThread.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Holds one progress reading taken on the ffmpeg reader thread.
 */
class MixerProgressPoster implements Runnable {

    final AudioVideoMixerActivity activity;

    final double percent;
    final float seconds;

    public MixerProgressPoster(AudioVideoMixerActivity activity, double percent, float seconds) {
        this.activity = activity;
        this.percent = percent;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // Hands the reading to the UI thread, where the views may be updated.
        this.activity.runOnUiThread(new MixerProgressUpdater(this));
    }
}
