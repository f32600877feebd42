/*
 * Every method is static and returns a new bitmap. decodeRotatedBitmap loads a file small and
 * upright, cropToFill and scaleBitmap size it to the frame, and drawOver builds a fitted
 * foreground over a blurred fill. Only drawOver recycles anything, and only its own temporary.
 */
package app.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers of the slideshow and the overlay screens: decoding a picture upright, cropping and
 * scaling it to the video size, and laying it over a blurred copy of itself.
 */
public class BitmapUtils {
    /**
     * Pictures are decoded at about this many pixels on their longer side.
     */
    public static final int MAX_SIDE = 1280;

    /**
     * Decodes a picture, subsampled to about MAX_SIDE, and turns it upright as its EXIF
     * orientation says.
     */
    public static Bitmap decodeRotatedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass allocates no pixels, so the sample size is known before any memory
        // is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again still leaves at least MAX_SIDE: a 5000-pixel side
        // stops at 2, since 5000/4 = 1250 < 1280, and decodes at 2500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds from the first pass is not carried over.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = 0;
        try {
            // Only the three plain rotations change degrees; mirrored values and an unreadable
            // EXIF leave the picture as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed decode returns null here.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the picture to cover w x h and cuts off what sticks out on both sides equally.
     */
    public static Bitmap cropToFill(Bitmap bitmap, int w, int h) {
        // The larger ratio covers the frame: 1000x500 into 400x400 scales by 0.8 to 800x400, and
        // dx = -200 cuts 200 pixels off each side.
        float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        float dx = (w - bitmap.getWidth() * scale) / 2f, dy = (h - bitmap.getHeight() * scale) / 2f;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * A new w x h picture: a blurred copy of src fills it, and fg is laid centred on top, as large
     * as fits.
     */
    public static Bitmap drawOverBlurredBackground(Bitmap src, Bitmap fg, int w, int h, Context context) {
        // context is not used. The two variants differ only in the result's pixel format:
        // ARGB_4444 uses half the memory of ARGB_8888.
        return drawOver(src, fg, w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap drawOverBlurredBackgroundArgb4444(Bitmap src, Bitmap fg, int w, int h, Context context) {
        return drawOver(src, fg, w, h, Bitmap.Config.ARGB_4444);
    }

    private static Bitmap drawOver(Bitmap src, Bitmap fg, int w, int h, Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Shrinking to a sixteenth and stretching back with filtering blurs the background.
        Bitmap small = cropToFill(src, Math.max(1, w / 16), Math.max(1, h / 16));
        // The tiny copy is at least 1x1 for frames under 16 pixels and is recycled once it has
        // been stretched; src and fg are left untouched.
        canvas.drawBitmap(small, null, new RectF(0, 0, w, h), paint);
        small.recycle();
        // The smaller ratio fits fg inside: 800x400 into 720x1280 scales by 0.9 to 720x360,
        // centred from y 460 to 820.
        float scale = Math.min(w / (float) fg.getWidth(), h / (float) fg.getHeight());
        float fw = fg.getWidth() * scale, fh = fg.getHeight() * scale;
        canvas.drawBitmap(fg, null, new RectF((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f), paint);
        return result;
    }
}
