/*
 * A card view that measures itself to the largest size with a fixed width:height ratio that fits
 * the space its parent offers. The constructor used from code keeps 360 by 640, while the
 * constructors that take attributes read the ratio from the layout and fall back to
 * MyApplication's video size. onMeasure scales the height from the width and, when that is too
 * tall, scales the width from the height instead.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import mymovie.trimmer.videomaker.videoeditor.R;

import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

public class VideoPreviewLayout extends CardView
{
    public int ratioHeight = 640;
    public int ratioWidth = 360;

    public VideoPreviewLayout(Context context) {
        super(context);
    }

    public VideoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VideoPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleCardLayout);
        // Index 0 is taken as the height and index 1 as the width; a missing attribute takes the
        // app's current video dimension.
        this.ratioHeight = typedArray.getInt(0, MyApplication.videoHeight);
        this.ratioWidth = typedArray.getInt(1, MyApplication.videoWidth);
        // Returns the array to the shared pool, so it must not be read after this call.
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.ratioWidth == this.ratioHeight) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Fit the preview into the available space while keeping the aspect ratio
        int newHeight = (int) ((((float) this.ratioHeight) * width) / this.ratioWidth);
        // With ratioWidth 360, ratioHeight 640 and width 1080, newHeight is 1920. If only 1600 is
        // available, width becomes 900, so the result is 900x1600.
        if (newHeight > height) {
            width = (int) ((((float) this.ratioWidth) * height) / this.ratioHeight);
        } else {
            height = newHeight;
        }
        // The computed size is forced on the card.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
