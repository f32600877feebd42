/*
 * Decodes the frame drawable through BitmapFactory into a new bitmap on every call; a resource
 * that is not a decodable image gives null.
 */
package frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The decorative frames laid over the slideshow, by drawable id.
 */
public class FrameProvider {
    public static Bitmap getFrameBitmap(Context context, int frameRes) {
        return BitmapFactory.decodeResource(context.getResources(), frameRes);
    }
}
