/*
 * Keeps one picture and a Matrix that maps picture coordinates to view coordinates; drawing, hit
 * tests and handle positions all go through this same matrix. onDraw places the picture the first
 * time it is drawn with a size, then draws it and, in edit mode, its outline and handles at the
 * mapped corners. onTouchEvent picks delete, turn or drag on the down event, and later move events
 * change the matrix until the gesture ends.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture laid over the video that the user drags with one finger. In edit mode it shows a frame
 * with two handles: the red one at the top left deletes it, and dragging the blue one at the bottom
 * right scales and turns it about its centre.
 */
public class StickerOverlayView extends View {
    /**
     * onDeleteClick fires on a down touch on the red handle, onTop on every drag or turn that
     * starts, and onEdit right after onTop when the sticker was not in edit mode; this view never
     * changes inEdit itself.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onTop(StickerOverlayView view);

        void onEdit(StickerOverlayView view);
    }

    /**
     * Adds no methods, so one can be passed wherever an OperationListener is taken.
     */
    public interface StickerOperationListener extends OperationListener {
    }

    public static final float HANDLE_RADIUS = 24f;
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean inEdit;
    public OperationListener operationListener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * placed stays false until the first sized draw sets the start position; dragging and turning
     * hold the gesture chosen on the down event.
     */
    private boolean placed, dragging, turning;
    private float lastX, lastY;

    public StickerOverlayView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the next draw re-centre and re-size the new picture, which drops
        // any earlier moves.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The corners of the picture on the view: left top, right top, right bottom, left bottom.
     */
    public float[] corners() {
        // Because the corners go through the matrix, they are no longer axis-aligned after a turn;
        // bitmap must be set.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (!placed && getWidth() > 0) {
            // Starts centred, at most half the view's size.
            float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
            // For a 1000 x 800 view and a 1000 x 1000 picture the scale is min(1, 0.5, 0.4) = 0.4,
            // giving 400 x 400 moved by (300, 200).
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setColor(Color.WHITE);
            line.setStrokeWidth(3f);
            for (int i = 0; i < 4; i++) {
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[(i * 2 + 2) % 8], c[(i * 2 + 3) % 8], line);
            }
            line.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, line);
            line.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, line);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit area is twice the drawn handle radius; delete wins over any other
                // gesture, and nothing else happens on this touch.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= HANDLE_RADIUS * 2) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                turning = inEdit && Math.hypot(x - c[4], y - c[5]) <= HANDLE_RADIUS * 2;
                float[] inside = {x, y};
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                inverse.mapPoints(inside);
                // The touch is mapped back into picture coordinates, so a drag starts only on the
                // turned and scaled shape itself, not its bounding box.
                dragging = !turning && new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(inside[0], inside[1]);
                if (!turning && !dragging) {
                    // Returning false on the down event leaves the touch unconsumed, so it can
                    // reach views underneath.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onTop(this);
                    if (!inEdit) {
                        operationListener.onEdit(this);
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (turning) {
                    // Corners 0 and 2 are diagonal, so their midpoint is the picture's centre
                    // under any scale and turn.
                    float cx = (c[0] + c[4]) / 2f, cy = (c[1] + c[5]) / 2f;
                    float before = (float) Math.hypot(lastX - cx, lastY - cy), after = (float) Math.hypot(x - cx, y - cy);
                    if (before > 0 && after > 0) {
                        // The finger's distance from the centre sets the scale and its angle sets
                        // the turn: moving from 100 px to 150 px away scales by 1.5, and the
                        // picture turns by the angle the finger swept.
                        matrix.postScale(after / before, after / before, cx, cy);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Any other action, such as up, cancel or a second finger going down, ends the
                // gesture.
                dragging = false;
                turning = false;
                return true;
        }
    }
}
