package mymovie.trimmer.videomaker.videoeditor.vidtrim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import listeners.RangeSeekListener;
import thumbs.RangeThumb;

/**
 * The two range handles laid over the frame strip. Values are percent (0 to 100) of the bar
 * between one handle width in from each edge; the start handle cannot pass the end handle.
 * Dragging a handle reports onSeekStart, onSeek for each move and onSeekStop; setThumbValue
 * moves a handle without reporting.
 */
public class RangeSeekBarView extends View {
    private final List<RangeThumb> thumbs = new ArrayList<>();
    private final List<RangeSeekListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint();
    private final Paint pressedPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private int touchedIndex = -1;
    private float lastTouchX;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int thumbWidth = Math.round(16 * getResources().getDisplayMetrics().density);
        thumbs.add(new RangeThumb(0, thumbWidth, 0));
        thumbs.add(new RangeThumb(1, thumbWidth, 100));
        thumbPaint.setColor(Color.rgb(255, 193, 7));
        pressedPaint.setColor(Color.rgb(255, 236, 179));
        shadePaint.setColor(Color.argb(160, 0, 0, 0));
    }

    public List<RangeThumb> getThumbs() {
        return thumbs;
    }

    public void addOnRangeSeekBarListener(RangeSeekListener listener) {
        listeners.add(listener);
    }

    public void setThumbValue(int index, float value) {
        thumbs.get(index).setValue(Math.max(0, Math.min(100, value)));
        invalidate();
    }

    public void refreshThumbs() {
        invalidate();
    }

    private float barWidth() {
        return Math.max(1, getWidth() - 2 * thumbs.get(0).getWidth());
    }

    private float xOf(int index) {
        return thumbs.get(0).getWidth() + thumbs.get(index).getValue() * barWidth() / 100f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0) {
            for (RangeThumb thumb : thumbs) {
                for (RangeSeekListener listener : listeners) {
                    listener.onThumbUpdate(this, thumb.getIndex(), thumb.getValue());
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = thumbs.get(0).getWidth();
        float start = xOf(0);
        float end = xOf(1);
        canvas.drawRect(w, 0, start, getHeight(), shadePaint);
        canvas.drawRect(end, 0, getWidth() - w, getHeight(), shadePaint);
        canvas.drawRect(start - w, 0, start, getHeight(), touchedIndex == 0 ? pressedPaint : thumbPaint);
        canvas.drawRect(end, 0, end + w, getHeight(), touchedIndex == 1 ? pressedPaint : thumbPaint);
        canvas.drawRect(start, 0, end, w / 4f, thumbPaint);
        canvas.drawRect(start, getHeight() - w / 4f, end, getHeight(), thumbPaint);
    }

    /**
     * The handle under x, the start handle covering [x0 - width, x0] and the end handle
     * [x1, x1 + width], each with half a width of slack; -1 when none is hit.
     */
    private int thumbAt(float x) {
        float slack = thumbs.get(0).getWidth() * 1.5f;
        float start = xOf(0) - thumbs.get(0).getWidth() / 2f;
        float end = xOf(1) + thumbs.get(1).getWidth() / 2f;
        float toStart = Math.abs(x - start);
        float toEnd = Math.abs(x - end);
        if (toStart <= slack && toStart <= toEnd) {
            return 0;
        }
        return toEnd <= slack ? 1 : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIndex = thumbAt(event.getX());
                if (touchedIndex < 0) {
                    return false;
                }
                lastTouchX = event.getX();
                for (RangeSeekListener listener : listeners) {
                    listener.onSeekStart(this, touchedIndex, thumbs.get(touchedIndex).getValue());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedIndex < 0) {
                    return false;
                }
                float value = thumbs.get(touchedIndex).getValue() + (event.getX() - lastTouchX) * 100f / barWidth();
                lastTouchX = event.getX();
                if (touchedIndex == 0) {
                    value = Math.min(value, thumbs.get(1).getValue());
                } else {
                    value = Math.max(value, thumbs.get(0).getValue());
                }
                setThumbValue(touchedIndex, value);
                for (RangeSeekListener listener : listeners) {
                    listener.onSeek(this, touchedIndex, thumbs.get(touchedIndex).getValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedIndex < 0) {
                    return false;
                }
                int index = touchedIndex;
                touchedIndex = -1;
                for (RangeSeekListener listener : listeners) {
                    listener.onSeekStop(this, index, thumbs.get(index).getValue());
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
