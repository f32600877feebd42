/*
 * Creates the MediaPlayer for trimmer.videoPath after loadVideo's delay and, once the player
 * reports prepared, finishes setting up the trimmer. The prepared callback fills totalDuration and
 * any unset endPos. It then either attaches the current texture and sizes the video and timeline
 * at once (withSurface) or defers both to the next global layout pass. Finally it notifies the
 * listener, applies the default range and registers the trimmer as the texture's listener.
 */
package mymovie.trimmer.videomaker.videoeditor.vidtrim;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.ViewTreeObserver;

/**
 * creates the media player and sets up the views once it is prepared
 */
public class PlayerSetupTask implements Runnable {
    public final K4LVideoTrimmer1 trimmer;
    public final boolean withSurface;

    public PlayerSetupTask(K4LVideoTrimmer1 trimmer, boolean withSurface) {
        this.trimmer = trimmer;
        this.withSurface = withSurface;
    }

    @Override
    public void run() {
        Log.e("print", "run: handler called");
        Uri videoUri = Uri.parse(trimmer.videoPath);
        // MediaPlayer.create returns null when creation fails; then nothing below runs, and the
        // trimmer's null checks make playback calls return.
        trimmer.mediaPlayer = MediaPlayer.create(trimmer.getContext(), videoUri);


        if (trimmer.mediaPlayer != null) {

            class PreparedListener implements MediaPlayer.OnPreparedListener {
                @Override
                public void onPrepared(MediaPlayer mediaPlayerInstance) {

                    // clear the prepared listener to avoid duplicate calls
                    trimmer.mediaPlayer.setOnPreparedListener(null);

                    // Set before notifyListener and applyRangeBoundsDefault, which read these
                    // values and divide by totalDuration. A range already chosen (a reload after
                    // a pause) is kept.
                    trimmer.totalDuration = trimmer.mediaPlayer.getDuration();
                    // A value of 0 or less means no range was chosen yet, so the range defaults to
                    // the whole video.
                    if (trimmer.endPos <= 0) {
                        trimmer.endPos = trimmer.totalDuration;
                    }

                    if (withSurface) {

                        SurfaceTexture surfaceTexture = trimmer.textureView.getSurfaceTexture();
                        if (surfaceTexture != null) {
                            trimmer.mediaPlayer.setSurface(new Surface(surfaceTexture));
                        }

                        // Sizing at once assumes videoLayout has already been measured.
                        trimmer.updateVideoLayoutSize();

                        if (trimmer.timeLineView != null) {
                            trimmer.timeLineView.setVideo(Uri.parse(trimmer.videoPath));
                        }

                    } else {

                        class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                            @Override
                            public void onGlobalLayout() {
                                // Removes itself so the sizing runs once, after measured sizes
                                // exist.
                                trimmer.videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                trimmer.updateVideoLayoutSize();
                            }
                        }

                        trimmer.videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener());

                        // Forces a layout pass so the listener above fires.
                        trimmer.videoLayout.requestLayout();

                        if (trimmer.timeLineView != null) {

                            class TimelineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                                @Override
                                public void onGlobalLayout() {
                                    // Runs once, after the timeline's next layout, so it is laid
                                    // out before it receives the video.
                                    trimmer.timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    trimmer.timeLineView.setVideo(Uri.parse(trimmer.videoPath));
                                }
                            }

                            trimmer.timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new TimelineLayoutListener());
                            trimmer.timeLineView.requestLayout();
                        }
                    }

                    // The order matters: the labels and onVideoPrepared come first, then the
                    // default range, which may move startPos and endPos.
                    trimmer.notifyListener();
                    trimmer.applyRangeBoundsDefault();
                    trimmer.isPlaying = false;

                    // only set listener if not already set
                    if (trimmer.textureView.getSurfaceTextureListener() == null) {
                        trimmer.textureView.setSurfaceTextureListener(trimmer);
                    }
                }
            }
            trimmer.mediaPlayer.setOnPreparedListener(new PreparedListener());
        }
    }
}
