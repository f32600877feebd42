/*
 * Applies a SlowSpeedProgressUpdate to the slow-speed screen. The bar animates with the current
 * progress as its first argument and the target as its last, both cast to int.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Runs on the UI thread. The label shows the target truncated toward zero, so 42.9 displays as 42.
 */
public class SlowSpeedProgressUiUpdate implements Runnable {
    public final SlowSpeedProgressUpdate update;


    public SlowSpeedProgressUiUpdate(SlowSpeedProgressUpdate update) {
        this.update = update;
    }

    @Override
    public void run() {
        this.update.activity.progressBar.animateProgress((int) this.update.progress, 0, (int) this.update.targetProgress);
        this.update.activity.progressText.setText("" + ((int) this.update.targetProgress));
    }
}
