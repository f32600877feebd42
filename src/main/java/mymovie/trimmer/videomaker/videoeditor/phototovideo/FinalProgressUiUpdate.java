/*
 * Runs on the UI thread to show the final progress: it writes the truncated progress as text and
 * animates the activity's bar from startProgress up to it.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

public class FinalProgressUiUpdate implements Runnable {
    public final FinalProgressUpdater updater;

    public FinalProgressUiUpdate(FinalProgressUpdater updater) {
        this.updater = updater;
    }

    public void run()
    {
        AnimationActivity1.getProgressText(this.updater.activity).setText("" + (int) this.updater.progress);
        AnimationActivity1.getProgressBar(this.updater.activity).animateProgress((int) this.updater.startProgress, 0, (int) this.updater.progress);
    }
}
