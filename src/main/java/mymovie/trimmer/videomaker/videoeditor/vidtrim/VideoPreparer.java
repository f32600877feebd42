/*
 * Builds a MediaPlayer for the trimmer's videoPath when prepareVideo posts it. Once the player is
 * prepared, it reads the duration, attaches the video either at once or after a layout pass, and
 * resets the trimmer's range. It writes directly into K4LVideoTrimmer's public fields and calls
 * its methods, so it runs on the thread that posted it.
 */
package mymovie.trimmer.videomaker.videoeditor.vidtrim;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.ViewTreeObserver;

public class VideoPreparer implements Runnable {
    public final K4LVideoTrimmer trimmer;
    /**
     * True attaches the texture and sizes the video at once; false waits for global layout
     * listeners.
     */
    public final boolean useSurface;
    public VideoPreparer(K4LVideoTrimmer trimmer, boolean useSurface) {
        this.trimmer    = trimmer;
        this.useSurface = useSurface;
    }

    @Override
    public void run() {
        Log.e("print","run: handler called");

        Uri uri = Uri.parse(trimmer.videoPath);
        // MediaPlayer.create returns null when the source cannot be opened, and in that case
        // nothing further happens.
        trimmer.mediaPlayer = MediaPlayer.create(trimmer.getContext(), uri);
        if (trimmer.mediaPlayer != null) {
            trimmer.mediaPlayer.setOnPreparedListener(new PreparedListener());
        }
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Clears itself so this setup runs once per player. rightThumbMs starts at the full
            // duration before resetRange adjusts it; a range already chosen (a reload after a
            // pause) is kept.
            trimmer.mediaPlayer.setOnPreparedListener(null);
            // The duration becomes the base for every percent and per-mille conversion in the
            // trimmer.
            trimmer.videoDurationMs = trimmer.mediaPlayer.getDuration();
            if (trimmer.rightThumbMs <= 0) {
                trimmer.rightThumbMs  = trimmer.videoDurationMs;
            }

            // If the texture does not exist yet, onSurfaceTextureAvailable attaches it later, once
            // the trimmer is registered as the listener below.
            if (useSurface) {
                SurfaceTexture surfaceTexture = trimmer.videoView.getSurfaceTexture();
                if (surfaceTexture != null) {
                    trimmer.mediaPlayer.setSurface(new Surface(surfaceTexture));
                }
                trimmer.fitVideoToLayout();
                if (trimmer.timeLineView != null) {
                    trimmer.timeLineView.setVideo(Uri.parse(trimmer.videoPath));
                }
            } else {
                // Sizing waits for the next layout so fitVideoToLayout reads measured sizes; the
                // timeline thumbnails likewise wait for their own view's layout.
                trimmer.videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener(this));
                trimmer.videoLayout.requestLayout();
                if (trimmer.timeLineView != null) {
                    trimmer.timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new TimeLineLayoutListener(this));
                    trimmer.timeLineView.requestLayout();
                }
            }

            // Labels are updated first, then the range is placed; the surface listener is
            // registered only if none is set, so repeated preparations keep the same one.
            trimmer.onVideoReady();
            trimmer.resetRange();
            trimmer.isVideoPlaying = false;
            if (trimmer.videoView.getSurfaceTextureListener() == null) {
                trimmer.videoView.setSurfaceTextureListener(trimmer);
            }
        }

        /**
         * One-shot: removes itself on the first layout callback, then fits the video.
         */
        public class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
            public VideoLayoutListener(PreparedListener ignored) {}
            @Override
            public void onGlobalLayout() {
                trimmer.videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                trimmer.fitVideoToLayout();
            }
        }

        /**
         * One-shot: removes itself, then loads the video into the timeline after its first layout.
         */
        public class TimeLineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
            public TimeLineLayoutListener(PreparedListener ignored) {}
            @Override
            public void onGlobalLayout() {
                trimmer.timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                trimmer.timeLineView.setVideo(Uri.parse(trimmer.videoPath));
            }
        }
    }
}
