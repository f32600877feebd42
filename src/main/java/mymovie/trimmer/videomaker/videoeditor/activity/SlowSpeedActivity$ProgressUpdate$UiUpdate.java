package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Runs on the UI thread. The label shows the target truncated toward zero, so 42.9 displays as 42.
 */
public class SlowSpeedActivity$ProgressUpdate$UiUpdate implements Runnable {
    public final SlowSpeedActivity$ProgressUpdate runnable;


    public SlowSpeedActivity$ProgressUpdate$UiUpdate(SlowSpeedActivity$ProgressUpdate progressUpdate) {
        this.runnable = progressUpdate;
    }

    @Override
    public void run() {
        SlowSpeedActivity.getProgressBar(this.runnable.activity).animateProgress((int) this.runnable.progress, 0, (int) this.runnable.targetProgress);
        this.runnable.activity.progressText.setText("" + ((int) this.runnable.targetProgress));
    }
}
