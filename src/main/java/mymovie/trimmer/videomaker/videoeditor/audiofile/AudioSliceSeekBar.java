package mymovie.trimmer.videomaker.videoeditor.audiofile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-thumb bar that selects a slice of the picked song, in milliseconds from 0 to maxValue,
 * with a marker for the playback position. Thumb 1 is the left one and thumb 2 the right one.
 */
public class AudioSliceSeekBar extends View {
    public int maxValue = 100;
    public int leftProgress;
    public int rightProgress;
    public int progressMinDiff;
    public int selectedThumb;
    public int playbackMarker = -1;
    public boolean sliceBlocked;
    public SliceSeekBarListener listener;
    public final float thumbRadius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Told the slice's left and right ends whenever either one moves. The screens override the
     * method under the name they know it by.
     */
    public interface SliceSeekBarListener {
        default void onValueChanged(int leftMillis, int rightMillis) {
        }

        default void onSliceChanged(int leftMillis, int rightMillis) {
        }

        default void onSeekBarValueChanged(int leftMillis, int rightMillis) {
        }
    }

    public AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SliceSeekBarListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setLeftProgress(int progress) {
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        notifySliceChanged();
    }

    public void setRightProgress(int progress) {
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        notifySliceChanged();
    }

    public void setPlaybackMarker(int millis) {
        playbackMarker = millis;
        invalidate();
    }

    public void resetPlaybackMarker() {
        playbackMarker = -1;
        invalidate();
    }

    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    public final void notifySliceChanged() {
        invalidate();
        if (listener != null) {
            listener.onValueChanged(leftProgress, rightProgress);
            listener.onSliceChanged(leftProgress, rightProgress);
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    public final float toX(int millis) {
        float width = getWidth() - 2 * thumbRadius;
        return thumbRadius + (maxValue <= 0 ? 0 : width * millis / maxValue);
    }

    public final int toMillis(float x) {
        float width = Math.max(1, getWidth() - 2 * thumbRadius);
        return (int) ((long) maxValue * Math.max(0, Math.min(width, x - thumbRadius)) / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked || maxValue <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one toward the touch.
                selectedThumb = Math.abs(x - toX(leftProgress)) < Math.abs(x - toX(rightProgress))
                        || (leftProgress == rightProgress && x < toX(leftProgress)) ? 1 : 2;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == 1) {
                    setLeftProgress(toMillis(x));
                } else if (selectedThumb == 2) {
                    setRightProgress(toMillis(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = 0;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * thumbRadius), heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(255, 152, 0));
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        if (playbackMarker >= 0) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(toX(playbackMarker), y - 1.5f * thumbRadius, toX(playbackMarker), y + 1.5f * thumbRadius, paint);
        }
    }
}
