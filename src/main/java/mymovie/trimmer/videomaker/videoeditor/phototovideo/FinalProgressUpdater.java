/*
 * Holds a final progress value and its start point for an AnimationActivity1, and when run from
 * any thread posts a FinalProgressUiUpdate to that activity's UI thread to display them.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

public class FinalProgressUpdater implements Runnable
{
    public final AnimationActivity1 activity;
    public final double progress;
    public final float startProgress;

    public FinalProgressUpdater(AnimationActivity1 activity, double progress, float startProgress) {
        this.activity = activity;
        this.progress = progress;
        this.startProgress = startProgress;
    }

    @Override
    public void run()
    {
        this.activity.runOnUiThread(new FinalProgressUiUpdate(this));
    }
}
