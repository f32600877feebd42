/*
 * Produces a new mutable ARGB_8888 copy of the picture with the frame drawn over it, scaled with
 * filtering to fill the whole picture; the bitmaps set beforehand are only read.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Lays a decorative frame, stretched to the picture's size, over a slideshow picture.
 */
public class FrameOverlay {
    public Context context;
    public Bitmap frame, image;

    public FrameOverlay(Context context) {
        this.context = context;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getResult() {
        // image must be set before this call; without a frame the result is just the copy.
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        if (frame != null) {
            new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }
}
