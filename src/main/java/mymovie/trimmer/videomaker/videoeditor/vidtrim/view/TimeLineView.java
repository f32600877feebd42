/*
 * Draws a strip of video frames across the view. setVideo and each width change call loadFrames,
 * which reads the frames on a new thread and posts the finished list back to the view; onDraw
 * paints whatever list is current. Each load takes a new number from loads, and the posted step
 * keeps only the newest load's list, so a slow older thread cannot overwrite a newer strip.
 */
package mymovie.trimmer.videomaker.videoeditor.vidtrim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of square frames along the clip, as wide as the view: n = ceil(width / height) frames
 * taken at i * duration / n, read off the UI thread. A frame that cannot be read leaves a gap.
 */
public class TimeLineView extends View {
    private Uri videoUri;
    private List<Bitmap> frames = new ArrayList<>();
    private int loads;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        // Before layout the size is 0, so this load returns at once, and onSizeChanged starts it
        // once the view has a width.
        loadFrames(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (videoUri != null && w != oldw) {
            loadFrames(w, h);
        }
    }

    private void loadFrames(final int width, final int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        final Uri uri = videoUri;
        final int load = ++loads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> strip = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The metadata gives milliseconds and getFrameAtTime takes microseconds; with
                    // no duration, every frame comes from time 0.
                    long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                    // Ceiling of width / height: a 1000 x 120 view gives (1000 + 119) / 120 = 9
                    // frames, with the last one partly cut off.
                    int count = (width + height - 1) / height;
                    for (int i = 0; i < count; i++) {
                        Bitmap frame = retriever.getFrameAtTime(i * durationUs / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // A null keeps its slot, so later frames still land at i * height in
                        // onDraw.
                        strip.add(frame == null ? null : Bitmap.createScaledBitmap(frame, height, height, false));
                    }
                } catch (Exception e) {
                    // no frames for this clip: the strip stays empty
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loads) {
                            // The list is replaced whole and never filled in place, so onDraw
                            // never sees a half-built strip.
                            frames = strip;
                            invalidate();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i) != null) {
                canvas.drawBitmap(frames.get(i), i * getHeight(), 0, null);
            }
        }
    }
}
