/*
 * Drives a ProgressBar between two values fixed at construction; every animation frame sets the
 * progress afresh.
 */
package animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar from one value to another over the animation's duration.
 */
public class ProgressAnimation extends Animation {
    private final ProgressBar progressBar;
    private final int from;
    private final int to;

    public ProgressAnimation(ProgressBar progressBar, int from, int to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear in interpolatedTime and truncated: from 0 to 100 at 0.505 gives 50.5, set as 50.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
