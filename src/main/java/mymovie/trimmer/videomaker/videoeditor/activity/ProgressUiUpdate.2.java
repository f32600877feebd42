package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Applies one first-pass progress value on the UI thread.
 */
public class ProgressUiUpdate implements Runnable {
    public final ProgressUpdater updater;

    public ProgressUiUpdate(ProgressUpdater progressUpdater) {
        this.updater = progressUpdater;
    }

    @Override
    public void run() {
        // Needs the views ExportTask.onPreExecute created. The casts truncate, so 24.9 shows as
        // 24.
        this.updater.activity.progressText.setText("" + (int)this.updater.percent);
        this.updater.activity.progressBar.animateProgress((int)this.updater.elapsed, 0, (int)this.updater.percent);
    }
}
