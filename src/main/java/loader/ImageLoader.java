/*
 * getInstance builds a new loader on each call and keeps only the application context, so a loader
 * never holds an activity. clearMemory returns at once, and the clearing happens later on the main
 * thread.
 */
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Empties the app's in-memory picture cache (Glide's) from any thread: Glide clears it only on the
 * main thread, so the request is posted there.
 */
public class ImageLoader {
    public Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public void clearMemory() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
    }
}
