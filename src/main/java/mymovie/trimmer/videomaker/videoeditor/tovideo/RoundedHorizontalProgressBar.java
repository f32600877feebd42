/*
 * A horizontal progress bar drawn from the progress1 layer drawable, with its background and
 * progress layers colored from two fields, plus a helper that animates between two values.
 * Constructors that take attributes read both colors from XML before the drawable is applied. The
 * plain constructor keeps the resource colors set by the field initializers.
 */
package mymovie.trimmer.videomaker.videoeditor.tovideo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import mymovie.trimmer.videomaker.videoeditor.R;

import animation.ProgressAnimation;

import androidx.core.content.res.ResourcesCompat;

public class RoundedHorizontalProgressBar extends ProgressBar {
    /**
     * Field initializers run after the ProgressBar constructor returns but before initView or
     * initAttributes, so these values are in place when setColors reads them.
     */
    public int backgroundColor = getResources().getColor(R.color.textblue1);
    public int progressColor = getResources().getColor(R.color.colorAccent);

    public RoundedHorizontalProgressBar(Context context) {
        super(context);
        initView();
    }

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attributeSet) {
        readAttributes(context, attributeSet);
        setProgressDrawable((LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.progress1, null));
        setColors(this.backgroundColor, this.progressColor);
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundedHorizontalProgressBar);
        // Absent attributes fall back to Color.GRAY and Color.BLUE, not to the resource colors
        // above, so a bar inflated from XML always replaces those.
        this.backgroundColor = typedArray.getColor(R.styleable.RoundedHorizontalProgressBar_rhpb_backgroundColor, Color.GRAY);
        this.progressColor = typedArray.getColor(R.styleable.RoundedHorizontalProgressBar_rhpb_progressColor, Color.BLUE);
        // recycle hands the TypedArray back for reuse and must follow the last read.
        typedArray.recycle();
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public final void initView() {
        setProgressDrawable((LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.progress1, null));
        setColors(this.backgroundColor, this.progressColor);
    }

    /**
     * Expects a LayerDrawable whose android.R.id.background layer is a GradientDrawable and whose
     * android.R.id.progress layer is a ClipDrawable; any other structure fails on the casts. The
     * background color is set outright, but the progress layer is multiplied by progressColor, so
     * the color shown mixes with the drawable's own.
     */
    public void setColors(int backgroundColor, int progressColor) {
        LayerDrawable progressDrawables = (LayerDrawable) getProgressDrawable();
        ((GradientDrawable) progressDrawables.findDrawableByLayerId(android.R.id.background)).setColor(backgroundColor);
        ((ClipDrawable) progressDrawables.findDrawableByLayerId(android.R.id.progress)).setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
        setProgressDrawable(progressDrawables);
    }

    /**
     * Starts a ProgressAnimation built from this bar and the from and to values, running for
     * duration milliseconds; updateProgress only forwards to this method.
     */
    public void animateProgress(int duration, int from, int to) {
        Animation animation = new ProgressAnimation(this, from, to);
        animation.setDuration(duration);
        startAnimation(animation);
    }

    public void updateProgress(int duration, int from, int to) {
        animateProgress(duration, from, to);
    }
}
