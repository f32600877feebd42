/*
 * Applies one sample on the UI thread: it writes the whole percent into the label and animates the
 * bar toward it.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

/**
 * Expects percentText and progressBar to have been set by ConvertTask.onPreExecute.
 */
public class ConverterProgressUpdater implements Runnable {
    public final ConverterProgressPoster update;

    public ConverterProgressUpdater(ConverterProgressPoster update) {
        this.update = update;
    }

    @Override
    public void run() {
        // Percent is truncated for the label, so 49.9 shows as 49.
        this.update.activity.percentText.setText("" + (int) update.percent);
        // Both values are truncated to int, so 3.7 seconds passes 3.
        this.update.activity.progressBar.animateProgress((int) update.seconds, 0, (int) update.percent);
    }
}
