/*
 * Shares global state: frameCount sets the pace of every effect, and firstImage and secondImage
 * hold the current slide pair. Each effect turns a frame number into progress p from 0 to 1. It
 * then either draws a black mask sized by p or builds a frame with both slides shifted by p.
 * Callers run prepare before a new pair and setImages to store it; the mask and frame methods take
 * their inputs as arguments and never read those fields.
 */
package transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The transitions between two slides. Each runs over frameCount frames: the mask effects give the
 * shape through which the second slide shows (growing until it covers the whole frame on the last
 * frame), and the Roll2D effects give whole frames in which the second slide pushes the first one
 * out. SQUARE_OUT, SLIDE_ANIM and X_FADE are drawn by the frame service itself.
 */
public class ImageTransition {
    /**
     * With 22 frames, frame 0 gives p = 0, frame 11 gives 11 / 21 ≈ 0.52, and frame 21 gives 1;
     * later frames stay at 1.
     */
    public static int frameCount = 22;
    public static Bitmap firstImage, secondImage;

    /**
     * Forgets the slides of the previous pair.
     */
    public static void prepare() {
        firstImage = null;
        secondImage = null;
    }

    public enum TransitionEffect {
        SQUARE_OUT, SLIDE_ANIM, X_FADE, Roll2D_RL, Roll2D_LR, Roll2D_BT, Roll2D_TB,
        CROSS_IN, FOUR_TRIANGLE, ECLIPSE_IN, PIN_WHEEL, SQUARE_IN, CIRCLE_IN, OPEN_DOOR, HORIZONTAL_RECT, FENCE;

        /**
         * Writes the shared static fields, so the result is the same whichever effect it is called
         * on.
         */
        public void setImages(Bitmap first, Bitmap second) {
            firstImage = first;
            secondImage = second;
        }

        /**
         * The opaque part of the mask is where the second slide shows at this frame.
         */
        public Bitmap getMask(int w, int h, int frame) {
            float p = progress(frame);
            // A new ARGB_8888 bitmap starts fully transparent, so only the black parts mark where
            // the second slide shows.
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            float cx = w / 2f, cy = h / 2f;
            switch (this) {
                case CROSS_IN:
                    canvas.drawRect(0, cy - cy * p, w, cy + cy * p, paint);
                    canvas.drawRect(cx - cx * p, 0, cx + cx * p, h, paint);
                    break;
                case FOUR_TRIANGLE:
                    // Each triangle has one edge on a side of the frame and its apex moving toward
                    // the centre, meeting there at p = 1.
                    canvas.drawPath(triangle(0, 0, w, 0, cx, cy * p), paint);
                    canvas.drawPath(triangle(0, h, w, h, cx, h - cy * p), paint);
                    canvas.drawPath(triangle(0, 0, 0, h, cx * p, cy), paint);
                    canvas.drawPath(triangle(w, 0, w, h, w - cx * p, cy), paint);
                    break;
                case ECLIPSE_IN:
                    // The 1.5 factor lets the oval cover the corners at p = 1: a corner gives 1 /
                    // 2.25 + 1 / 2.25 ≈ 0.89 in the oval's equation, which is inside it.
                    canvas.drawOval(new RectF(cx - 1.5f * cx * p, cy - 1.5f * cy * p, cx + 1.5f * cx * p, cy + 1.5f * cy * p), paint);
                    break;
                case PIN_WHEEL:
                    // One pixel more than half the diagonal, so the full sweep reaches the
                    // corners; the sweep starts at -90 degrees, straight up, and grows clockwise.
                    float r = (float) Math.hypot(cx, cy) + 1;
                    canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, 360 * p, true, paint);
                    break;
                case SQUARE_IN:
                    canvas.drawRect(cx - cx * p, cy - cy * p, cx + cx * p, cy + cy * p, paint);
                    break;
                case CIRCLE_IN:
                    canvas.drawCircle(cx, cy, ((float) Math.hypot(cx, cy) + 1) * p, paint);
                    break;
                case OPEN_DOOR:
                    canvas.drawRect(cx - cx * p, 0, cx + cx * p, h, paint);
                    break;
                case HORIZONTAL_RECT:
                    canvas.drawRect(0, cy - cy * p, w, cy + cy * p, paint);
                    break;
                case FENCE:
                // Eight bars, each w / 8 wide, fill from their left edges. Every effect without
                // its own case, including the Roll2D ones and those drawn by the frame service,
                // gets this mask.
                default:
                    float bar = w / 8f;
                    for (int i = 0; i < 8; i++) {
                        canvas.drawRect(i * bar, 0, i * bar + bar * p, h, paint);
                    }
                    break;
            }
            return mask;
        }

        /**
         * A new frame of the pair at this frame: the second slide pushes the first one out of the
         * picture, in the effect's direction, until only the second slide shows.
         */
        public Bitmap getTransitionFrame(Bitmap first, Bitmap second, int frame) {
            // Both slides are drawn unscaled at the first slide's size, so the second must be the
            // same size to fill the frame.
            int w = first.getWidth(), h = first.getHeight();
            float p = progress(frame);
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            float dx = 0, dy = 0;
            switch (this) {
                case Roll2D_RL:
                    // With w = 720 at p = 0.5, the first slide sits at x = -360 and the second at
                    // 360, each showing half.
                    dx = -w * p;
                    canvas.drawBitmap(first, dx, 0, null);
                    canvas.drawBitmap(second, dx + w, 0, null);
                    break;
                case Roll2D_LR:
                    dx = w * p;
                    canvas.drawBitmap(first, dx, 0, null);
                    canvas.drawBitmap(second, dx - w, 0, null);
                    break;
                case Roll2D_BT:
                    dy = -h * p;
                    canvas.drawBitmap(first, 0, dy, null);
                    canvas.drawBitmap(second, 0, dy + h, null);
                    break;
                // Roll2D_TB and every effect that is not a Roll2D land here and roll downward.
                default:
                    dy = h * p;
                    canvas.drawBitmap(first, 0, dy, null);
                    canvas.drawBitmap(second, 0, dy - h, null);
                    break;
            }
            return result;
        }

        private static float progress(int frame) {
            return Math.min(1f, frame / (float) (frameCount - 1));
        }

        private static Path triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
            Path path = new Path();
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
            path.lineTo(x3, y3);
            path.close();
            return path;
        }
    }
}
