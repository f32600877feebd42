/*
 * Hosts a video trimming screen: a TextureView showing a MediaPlayer, a RangeSeekBarView whose two
 * thumbs pick a time range, a SeekBar handle that shows and sets the playback position, and start
 * and end time labels. setVideoPath calls prepareVideo, which hands off to VideoPreparer; once the
 * player is prepared, the duration is filled in and resetRange places the thumbs. While playing,
 * ProgressHandler polls about every 15 ms and routes the position through TimeLineListener to
 * checkPlaybackBounds, which moves the handle and stops or skips at the thumbs. All positions live
 * in shared millisecond fields; the range bar works in percent and the handle in per-mille of
 * videoDurationMs. In fixedDurationMode the part between the thumbs is skipped instead of being
 * the only part played.
 */
package mymovie.trimmer.videomaker.videoeditor.vidtrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;
import listeners.PlaybackListener;
import listeners.RangeSeekListener;

import thumbs.RangeThumb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.GifVideoActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.MirrorVideoActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.MuteVideoActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.ReverseVideoActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.TrimmingActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.VideoConverteractivity;
import mymovie.trimmer.videomaker.videoeditor.activity.VideoSplitterActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.VideotoImagesActivity;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.TimeLineView;

/**
 * Video trimming view with a range seek bar, a playback progress handle and a watermark overlay.
 */
public class K4LVideoTrimmer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Shows the watermark image that fitVideoToLayout decodes; its clicks are forwarded to
     * clickWatermarkListener.
     */
    public ImageView          watermarkView;
    public Bitmap watermarkBitmap;
    public RelativeLayout     videoLayout;
    public RelativeLayout     videoContainer;
    public android.graphics.Bitmap displayedWatermark = null;
    public float splitLength = 0f;   // Split length in seconds, 0 disables it

    /**
     * Default for minDurationMs; in standard mode onRangeThumbMoved keeps the thumbs at least this
     * many milliseconds apart.
     */
    private static final int MIN_DURATION_MS = 1;       // Minimum trim length
    /**
     * What ProgressHandler's messages are: startPlayback sends one and pausing removes them, which
     * ends the polling loop.
     */
    private static final int SHOW_PROGRESS = 2;

    /**
     * Notified when the watermark image is tapped; registered through setClickWatermarkListener.
     */
    public interface WatermarkClickListener {
        void onWatermarkClick();
    }

    public void onDetachVideo() {}

    public void setClickWatermarkListener(WatermarkClickListener listener) {
        this.clickWatermarkListener = listener;
    }

    public void setOnCompleteCallback(TrimmingActivity.CompleteCallback completeListener) {}
    public void setOnCompleteCallback(GifVideoActivity.CompleteCallback completeListener) {}
    public void setOnCompleteCallback(VideoSplitterActivity.CompleteCallback completeListener) {}
    public void setOnCompleteCallback(VideoConverteractivity.CompleteCallback completeListener) {}
    public void setOnCompleteCallback(MuteVideoActivity.CompleteListener completeListener) {}
    public void setOnCompleteCallback(MirrorVideoActivity.CompleteListener completeListener) {}
    public void setOnCompleteCallback(ReverseVideoActivity.DefaultCompleteCallback completeListener) {}
    public void setOnCompleteCallback(VideotoImagesActivity.TrimCompleteCallback completeListener) {}
    public void setOnProgressCallback(TrimmingActivity.ProgressCallback progressListener) {}
    public void setOnProgressCallback(GifVideoActivity.ProgressCallback progressListener) {}
    public void setOnProgressCallback(VideoSplitterActivity.ProgressCallback progressListener) {}
    public void setOnProgressCallback(VideoConverteractivity.ProgressCallback progressListener) {}
    public void setOnProgressCallback(MuteVideoActivity.ProgressListener progressListener) {}
    public void setOnProgressCallback(MirrorVideoActivity.ProgressListener progressListener) {}
    public void setOnProgressCallback(ReverseVideoActivity.DefaultProgressCallback progressListener) {}
    public void setOnProgressCallback(VideotoImagesActivity.TrimProgressCallback progressListener) {}
    public void setOnTrimVideoListener(OnK4LVideoListener listener) {}

    // Fields
    public TextView endTimeText;
    public TextView startTimeText;
    public ImageView playIcon;
    public RangeSeekBarView rangeSeekBar;
    public TextureView videoView;
    public SeekBar           trimHandle;
    public TimeLineView      timeLineView;
    public MediaPlayer       mediaPlayer;
    public K4LVideoListener videoListener;
    public WatermarkClickListener clickWatermarkListener;

    public String videoPath;

    /**
     * Receives each playback position from updateTimeLines; initListeners fills it with a single
     * TimeLineListener.
     */
    public List<PlaybackListener> timeLineListeners;

    /**
     * Longest range in milliseconds that resetRange centres on the video; stays 0 until
     * setMaxDuration is called.
     */
    public int    maxDurationMs;
    /**
     * Minimum gap between the thumbs in milliseconds, enforced only in standard mode.
     */
    public int    minDurationMs    = MIN_DURATION_MS;
    /**
     * When true, the part between the thumbs is skipped during playback and seeking, and the rest
     * of the video is what plays.
     */
    public boolean fixedDurationMode = false;
    /**
     * Filled from MediaPlayer.getDuration by VideoPreparer and 0 until then;
     * setProgressBarPosition and updateTimeLines check for 0 before dividing by it.
     */
    public int     videoDurationMs    = 0;
    public boolean isVideoPlaying     = false;
    /**
     * Range ends in milliseconds from the start of the video; a right end at 0 or below counts as
     * unset and is replaced by the full duration.
     */
    public int  leftThumbMs   = 0;
    public int rightThumbMs = 0;
    /**
     * Last position passed to seekTo, or the player position captured when a range thumb drag
     * starts; onSeekStop may seek back to it.
     */
    public int seekPositionMs = 0;
    public boolean prepared = false;

    /**
     * Polls playback about every 15 ms while playing and holds this view only weakly.
     */
    public final ProgressHandler progressHandler = new ProgressHandler(this);

    /**
     * Guards the fixed-mode skip in checkPlaybackBounds so that only one seek to rightThumbMs is
     * issued while the reported position is still inside the range.
     */
    public boolean stopRightSeek = false;

    // Constructors

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout and wires the listeners during construction, so the view fields are
        // set before any other call.
        initViews(context);
    }

    // Initialization

    public final void initListeners() {
        // Only one listener is registered, so updateTimeLines(true) drives checkPlaybackBounds
        // alone.
        timeLineListeners = new ArrayList<>();
        timeLineListeners.add(new TimeLineListener());
        // Tapping the video area and tapping the play icon both toggle playback.
        if (videoContainer != null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new PlayPauseClickListener());
        }
        if (playIcon != null) {
            playIcon.setOnClickListener(new PlayIconClickListener());
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.addOnRangeSeekBarListener(new RangeChangeListener());
        }
        // trimHandle is not null-checked here, so the inflated layout must contain it.
        trimHandle.setOnSeekBarChangeListener(new TrimSeekBarListener());
    }

    public final void updateSeekBarMargins() {
        // The left range thumb's position is the offset applied to both the seek bar and the
        // timeline strip, so they line up with the range bar's track; the seek bar is pulled out
        // further by its own thumb's minimum width.
        int thumbWidthOffset = (rangeSeekBar != null) ? ((RangeThumb) rangeSeekBar.getThumbs().get(0)).getPosition() : 0;
        int seekBarPadding   = trimHandle.getThumb().getMinimumWidth();

        RelativeLayout.LayoutParams seekBarParams =
                (RelativeLayout.LayoutParams) trimHandle.getLayoutParams();
        seekBarParams.setMargins(thumbWidthOffset - seekBarPadding, 0,
                thumbWidthOffset - seekBarPadding, 15);
        trimHandle.setLayoutParams(seekBarParams);

        RelativeLayout.LayoutParams timeLineParams =
                (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        timeLineParams.setMargins(thumbWidthOffset, 0, thumbWidthOffset, 0);
        timeLineView.setLayoutParams(timeLineParams);
    }

    public final void initViews(Context context) {
        // attachToRoot true places the inflated views inside this FrameLayout, which is why
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);

        trimHandle    = findViewById(R.id.trimHandlerTop);
        rangeSeekBar    = findViewById(R.id.timeLineBar);
        videoView   = findViewById(R.id.video_loader);
        playIcon   = findViewById(R.id.icon_video_play);
        timeLineView  = findViewById(R.id.timeLineView);
        startTimeText    = findViewById(R.id.textTimeTrimStart);
        endTimeText = findViewById(R.id.textTimeTrimEnd);

        // ** Watermark and video layout **
        watermarkView       = findViewById(R.id.bitmap);
        videoLayout      = findViewById(R.id.videoLayout);
        videoContainer          = findViewById(R.id.videoContainer);

        // Listeners are wired first and margins set second; both read the views found just above.
        initListeners();
        updateSeekBarMargins();
    }

    // Watermark & Video Fitting

    public void fitVideoToLayout() {
        // The video size comes from the player, so this does nothing until VideoPreparer has
        // created one.
        if (videoView == null || mediaPlayer == null) {
            return;
        }

        int containerWidth  = videoLayout.getMeasuredWidth();
        int containerHeight = videoLayout.getMeasuredHeight();
        float containerRatio = (float) containerWidth / containerHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        int videoW = mediaPlayer.getVideoWidth();
        int videoH = mediaPlayer.getVideoHeight();
        float videoRatio = (float) videoW / videoH;

        // Both branches scale the same way: the side of the video that is relatively wider fills
        // the container, and the other side keeps the aspect ratio. For example, a 1080x720
        // container (1.5) with a 1920x1080 video (1.78) gives 1080x607, and a 720x1280 video
        // (0.5625) gives 405x720.
        if (videoRatio >= 1.0f) {
            if (videoRatio > containerRatio) {
                params.width  = containerWidth;
                params.height = (int) (containerWidth / videoRatio);
            } else {
                params.height = containerHeight;
                params.width  = (int) (containerHeight * videoRatio);
            }
        } else {
            if (videoRatio > containerRatio) {
                params.width  = containerWidth;
                params.height = (int) (containerWidth / videoRatio);
            } else {
                params.height = containerHeight;
                params.width  = (int) (containerHeight * videoRatio);
            }
        }

        // The watermark image is decoded again on every call, and its click goes to
        // clickWatermarkListener when one is set.
        watermarkBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_dellogo);
        displayedWatermark = watermarkBitmap;
        watermarkView.setImageBitmap(displayedWatermark);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickWatermarkListener != null) {
                    clickWatermarkListener.onWatermarkClick();
                }
            }
        });
        // The new size is applied last, then a layout pass is requested on the parent so it takes
        // effect.
        videoContainer.setLayoutParams(params);
        videoLayout.requestLayout();
    }

    // SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Attaches the player to the texture as soon as the texture exists; when the texture is
        // already there, VideoPreparer attaches it in the useSurface path.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        isVideoPlaying = false;
        return true;
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A new Surface is wrapped around the same texture on each resize.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Called for each new frame, which the player already draws into this texture.
    }

    public boolean isVideoPlaying() {
        // The flag and the player must agree, so a player that stopped on its own reads as not
        // playing.
        return mediaPlayer != null && isVideoPlaying && mediaPlayer.isPlaying();
    }

    // Configuration Methods

    /**
     * Sets the maximum trim duration in seconds.
     */
    public void setMaxDuration(int durationInSeconds) {
        // Converts seconds to milliseconds: 30 gives 30000.
        maxDurationMs = durationInSeconds * 1000;
    }

    public void setMinDuration(int minDuration) {
        // Takes milliseconds, unlike setMaxDuration.
        minDurationMs = minDuration;
    }

    public void setOnK4LVideoListener(K4LVideoListener listener) {
        this.videoListener = listener;
    }

    public void setVideoPath(String videoPath) {
        // Prepares in layout-listener mode (useSurface false), which waits for a layout pass
        // before sizing the video.
        this.videoPath = videoPath;
        prepareVideo(false);
    }

    /**
     * Called when the video metadata is ready.
     * Updates the time texts and notifies any registered listener.
     */
    public void onVideoReady() {
        // VideoPreparer calls this before resetRange, so the labels show the thumb values held at
        // that moment.
        updateTimeTexts();
        if (videoListener != null) {
            videoListener.onVideoPrepared();
        }
    }

    // UI Helpers

    @SuppressLint("WrongConstant")
    public void showPlayIcon() {
        if (playIcon != null) {
            AlphaAnimation introAnimation = new AlphaAnimation(0f, 1f);
            introAnimation.setDuration(500);
            playIcon.setImageResource(R.drawable.ivplay);
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    public void hidePlayIcon() {
        if (playIcon != null) {
            AlphaAnimation outroAnimation = new AlphaAnimation(1f, 0f);
            outroAnimation.setDuration(500);
            playIcon.setImageResource(R.drawable.ivpause);
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    // Playback Control

    public final void togglePlayback() {
        // Decides by the real player state, not only the flag.
        if (isVideoPlaying()) {
            pausePlayback();
        } else {
            playFromPosition();
        }
    }

    public void playFromPosition() {
        if (videoView == null || mediaPlayer == null) {
            return;
        }
        // The action depends on where the player currently is relative to the thumbs.
        int currentPos = mediaPlayer.getCurrentPosition();

        // Fixed mode plays what lies outside the range: near the very end it rewinds to 0, inside
        // the range it jumps past the right thumb, and elsewhere it resumes. For a 20000 ms video,
        // 0.99 of the duration is 19800 ms.
        if (fixedDurationMode) {
            // If near the end of the video, restart from the beginning
            if (currentPos > videoDurationMs * 0.99) {
                // Playback starts only in the seek-complete callback, so it begins at the new
                // position rather than the old one.
                seekToWithListener(0, new SeekToStartThenPlayListener(this));
            } else if (currentPos > leftThumbMs && currentPos < rightThumbMs) {
                // Inside the range between the thumbs; skip to the right thumb then play
                seekToWithListener(rightThumbMs, new SeekToRightThenPlayListener(this));
            } else {
                startPlayback();
            }
        } else {
            // Standard mode keeps playback inside the range: before the range it starts at the
            // left thumb, and at or past 99 % of the right thumb (9900 ms for a thumb at 10000 ms)
            // it loops back to the left thumb.
            if (currentPos < leftThumbMs) {
                // Move to left thumb before playing
                seekToWithListener(leftThumbMs, new SeekToLeftThenPlayListener(this));
            } else if (currentPos >= rightThumbMs * 0.99) {
                // If at end, loop back to left thumb
                seekToWithListener(leftThumbMs, new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Clears itself first so later plain seeks do not restart playback.
                        mp.setOnSeekCompleteListener(null);
                        startPlayback();
                    }
                });
            } else {
                startPlayback();
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void startPlayback() {
        Log.i("PlaybackSpeed", "Play");
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.ivpause);
            // The icon is hidden while playing; hidePlayIcon below switches it to the pause image
            // and keeps it invisible.
            playIcon.setVisibility(View.GONE);
        }
        videoView.setVisibility(View.VISIBLE);
        // Clears any background so the TextureView's frames show through.
        videoView.setBackground(null);
        mediaPlayer.start();
        hidePlayIcon();
        if (trimHandle != null) {
            // Starts the ProgressHandler polling loop, which keeps itself going while
            // isVideoPlaying() is true.
            progressHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        isVideoPlaying = true;
    }

    public void pausePlayback() {
        if (videoView == null || mediaPlayer == null) {
            return;
        }
        Log.i("PlaybackSpeed", "Pause");
        // The player is paused and polling stopped only when it is actually playing; the icon and
        // flag are reset either way.
        if (isVideoPlaying()) {
            mediaPlayer.pause();
            progressHandler.removeMessages(SHOW_PROGRESS);
        }
        showPlayIcon();
        isVideoPlaying = false;
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            // stop is called only while playing; the surface and display are then detached before
            // reset and release.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);

            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // Nulling the field makes every method that needs the player skip until a new one is
        // created.
        mediaPlayer   = null;
        isVideoPlaying = false;
    }

    // Reset or prepare based on mode

    public final void resetRange() {
        // When the video is at least maxDurationMs long, the range is a maxDurationMs window
        // centred on the middle: a 60000 ms video with a 20000 ms maximum gives 20000..40000 and
        // thumbs at 33 and 66 percent. While maxDurationMs is still 0, both thumbs land at the
        // middle.
        if (videoDurationMs >= maxDurationMs) {
            // Center a segment of maxDurationMs around the middle of the video
            leftThumbMs = videoDurationMs / 2 - maxDurationMs / 2;
            rightThumbMs = videoDurationMs / 2 + maxDurationMs / 2;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, leftThumbMs * 100 / videoDurationMs);
                rangeSeekBar.setThumbValue(1, rightThumbMs * 100 / videoDurationMs);
            }
        } else if (rightThumbMs <= 0) {
            rightThumbMs = videoDurationMs;
        }

        // Fixed mode sets the thumbs to 25 % and 75 % and runs them through onRangeThumbMoved, so
        // the millisecond fields and labels follow; the playback position goes to 0.
        if (fixedDurationMode) {
            // Place the thumbs at 25 % and 75 % of the duration
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, 25f);
                rangeSeekBar.setThumbValue(1, 75f);
            }
            onRangeThumbMoved(0, 25f);
            onRangeThumbMoved(1, 75f);
            setProgressBarPosition(0);
            seekTo(0);
        } else {
            // Standard mode parks the progress handle and the player on the left thumb.
            setProgressBarPosition(leftThumbMs);
            seekTo(leftThumbMs);
        }

        if (rangeSeekBar != null) {
            rangeSeekBar.refreshThumbs();
        }
    }

    // RangeSeekBar Callbacks
    public final void onRangeThumbMoved(int thumbIndex, float percentage) {
        // Converts a thumb's percentage of the video into milliseconds, applies the mode's limits,
        // stores the result and seeks there, then lets applySplitLength adjust it; the progress
        // handle and labels are refreshed afterwards.
        switch (thumbIndex) {
            case 0: // Left thumb
                // For example, 25 % of a 20000 ms video is 5000 ms.
                int newLeftMs = (int) (videoDurationMs * percentage / 100f);
                if (fixedDurationMode) {
                    seekTo(0);

                    // Keep the left thumb at least 500 ms from the start
                    if (newLeftMs < 500) {
                        // 500 ms expressed as a percentage, 500 * 100 / duration: 5 for a 10000 ms
                        // video.
                        float clampedPercentage = 50000L / videoDurationMs;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, clampedPercentage);
                        }
                    }
                } else {
                    // Enforce minimum duration
                    int rightLimitMs = rightThumbMs;
                    // If the left thumb would come within minDurationMs of the right one, it is
                    // held at rightThumbMs - minDurationMs. With the right thumb at 8000, a
                    // minimum of 1000 and a drag to 7500, the left thumb becomes 7000, drawn at 35
                    // % of a 20000 ms video.
                    if (rightLimitMs - newLeftMs < minDurationMs) {
                        float clampedPercentage = (rightLimitMs - minDurationMs) * 100L / videoDurationMs;
                        newLeftMs = rightLimitMs - minDurationMs;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, clampedPercentage);
                        }
                    }
                }
                leftThumbMs = newLeftMs;
                // Seeking to the thumb shows the frame under it while dragging.
                seekTo(leftThumbMs);
                // In split mode, either thumb may be moved again after this.
                applySplitLength(0);
                break;
            case 1: // Right thumb
                int newRightMs = (int) (videoDurationMs * percentage / 100f);
                if (fixedDurationMode) {
                    // Keep the right thumb at least 500 ms from the end
                    if ((videoDurationMs - newRightMs) < 500) {
                        // (duration - 500) as a percentage: 95 for a 10000 ms video.
                        float clampedPercentage = ((videoDurationMs - 500) * 100L) / videoDurationMs;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, clampedPercentage);
                        }
                    }
                } else {
                    int leftLimitMs = leftThumbMs;
                    // Mirrors the left-thumb rule: the right thumb stays at least minDurationMs
                    // after the left one.
                    if (newRightMs - leftLimitMs < minDurationMs) {
                        float clampedPercentage = (leftLimitMs + minDurationMs) * 100L / videoDurationMs;
                        newRightMs = leftLimitMs + minDurationMs;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, clampedPercentage);
                        }
                    }
                }
                rightThumbMs = newRightMs;
                seekTo(rightThumbMs);
                applySplitLength(1);
                break;
            default:
                break;
        }

        // The progress handle returns to 0 in fixed mode and to the left thumb otherwise.
        if (fixedDurationMode) {
            setProgressBarPosition(0);
        } else {
            setProgressBarPosition(leftThumbMs);
        }

        updateTimeTexts();

        if (fixedDurationMode) {

        }
    }

    /**
     * Whole seconds, truncated: 5999 ms gives 5.
     */
    public int getLeftPos() {
        return leftThumbMs / 1000;
    }

    public int getRightPos() {
        return rightThumbMs / 1000;
    }

    /**
     * Each end is truncated before subtracting, so a range of 1500..3400 ms gives 3 - 1 = 2.
     */
    public int getDiffrence() {
        return (rightThumbMs / 1000) - (leftThumbMs / 1000);
    }

    public final void updateTimeTexts() {
        // Both text views must exist; they are not null-checked.
        startTimeText.setText(formatTime(leftThumbMs));
        endTimeText.setText(formatTime(rightThumbMs));
    }

    public static String formatTime(int millis) {
        // Shows hundredths of a second, wraps minutes at 60 and leaves hours unbounded: 3725430 ms
        // gives 1:02:05.43 and 65430 ms gives 01:05.43.
        int secondsTotal = millis / 1000;
        int milliPart  = (millis % 1000) / 10;
        int seconds    = secondsTotal % 60;
        int minutes    = (secondsTotal / 60) % 60;
        int hours      = (secondsTotal / 3600);

        Formatter formatter = new Formatter();
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d.%02d", hours, minutes, seconds, milliPart).toString();
        } else {
            return formatter.format("%02d:%02d.%02d", minutes, seconds, milliPart).toString();
        }
    }

    // TimeLineListener: Checks playback bounds against thumb positions

    public class TimeLineListener implements PlaybackListener {
        @Override
        public void onProgressUpdate(int currentMs, int totalMs, float positionPercent) {
            // Each progress tick ends up here.
            checkPlaybackBounds(currentMs);
        }
    }

    @SuppressLint("WrongConstant")
    public final void checkPlaybackBounds(int currentMs) {
        if (videoView == null) {
            return;
        }

        if (fixedDurationMode) {
            // Skip over the range between the thumbs
            if (currentMs > leftThumbMs && currentMs < rightThumbMs && !stopRightSeek) {
                stopRightSeek = true;
                seekTo(rightThumbMs);
            }
            if (stopRightSeek && currentMs > rightThumbMs) {
                stopRightSeek = false;
            }
        } else {
            // Standard trimming: if past right thumb, pause
            if (currentMs >= rightThumbMs) {
                progressHandler.removeMessages(SHOW_PROGRESS);
                pausePlayback();
                playIcon.setImageResource(R.drawable.ivplay);
                playIcon.setVisibility(View.VISIBLE);
                return;
            }
        }

        if (trimHandle != null) {
            setProgressBarPosition(currentMs);
        }
    }

    @SuppressLint("WrongConstant")
    public final void resetPlayState() {
        // Stops polling, pauses and shows the play icon; runs when a range thumb is released.
        progressHandler.removeMessages(SHOW_PROGRESS);
        pausePlayback();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(View.VISIBLE);
    }

    // Split-Mode Length Application

    public final void applySplitLength(int thumbIndex) {
        // Split mode fixes the range length at splitLength seconds; 0 or less leaves the thumbs
        // where they were moved.
        if (splitLength <= 0) {
            return;
        }
        int splitDurationMs = (int) (splitLength * 1000);
        // A split as long as the video selects the whole video.
        if (splitDurationMs >= videoDurationMs) {
            leftThumbMs  = 0;
            rightThumbMs = videoDurationMs;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, leftThumbMs * 100 / videoDurationMs);
                rangeSeekBar.setThumbValue(1, rightThumbMs * 100 / videoDurationMs);
            }
        } else {
            // Otherwise, with a 5 s split on a 20000 ms video: a left thumb at 17000 would
            // overrun, so the range becomes 15000..20000; a left-thumb move to 3000 gives
            // 3000..8000; a right-thumb move to 3000 gives -2000, clamped to 0..5000.
            if (leftThumbMs + splitDurationMs > videoDurationMs) {
                rightThumbMs = videoDurationMs;
                leftThumbMs  = rightThumbMs - splitDurationMs;
                if (rangeSeekBar != null) {
                    rangeSeekBar.setThumbValue(0, leftThumbMs * 100 / videoDurationMs);
                    rangeSeekBar.setThumbValue(1, rightThumbMs * 100 / videoDurationMs);
                }
            } else if (thumbIndex == 0) {
                rightThumbMs = leftThumbMs + splitDurationMs;
                if (rangeSeekBar != null) {
                    rangeSeekBar.setThumbValue(1, rightThumbMs * 100 / videoDurationMs);
                }
            } else {
                leftThumbMs = rightThumbMs - splitDurationMs;
                if (leftThumbMs < 0) {
                    leftThumbMs  = 0;
                    rightThumbMs = splitDurationMs;
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(1, rightThumbMs * 100 / videoDurationMs);
                    }
                }
                if (rangeSeekBar != null) {
                    rangeSeekBar.setThumbValue(0, leftThumbMs * 100 / videoDurationMs);
                }
            }
        }
    }

    // Seek Operations
    public void seekTo(int timeMs) {
        // Seeks without replacing the current seek-complete listener.
        seekToWithListener(timeMs, null);
    }
    public void seekToWithListener(int timeMs, MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            // The listener is registered after seekTo is issued and stays registered for later
            // seeks, so each callback clears it itself.
            mediaPlayer.seekTo(timeMs);
            if (listener != null) {
                mediaPlayer.setOnSeekCompleteListener(listener);
            }
        }
        // Recorded even when there is no player.
        seekPositionMs = timeMs;
    }

    // Message handling and listeners

    public static class ProgressHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a detached view alive.
         */
        public final WeakReference<K4LVideoTrimmer> trimmerRef;

        public ProgressHandler(K4LVideoTrimmer trimmer) {
            this.trimmerRef = new WeakReference<>(trimmer);
        }

        @Override
        public void handleMessage(Message msg) {
            K4LVideoTrimmer trimmer = trimmerRef.get();
            // Drops the tick if the view is gone.
            if (trimmer == null || trimmer.videoView == null) {
                return;
            }
            // updateTimeLines(true) runs checkPlaybackBounds, which can pause; because
            // isVideoPlaying() is checked afterwards, a pause there ends the loop.
            trimmer.updateTimeLines(true);
            if (trimmer.isVideoPlaying()) {
                // Reschedules itself about every 15 ms.
                sendEmptyMessageDelayed(SHOW_PROGRESS, 15);
            }
        }
    }

    /**
     * Both click listeners toggle playback through the outer instance.
     */
    public class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            K4LVideoTrimmer trimmer = K4LVideoTrimmer.this;
            trimmer.togglePlayback();
        }
    }
    public class PlayIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            K4LVideoTrimmer trimmer = K4LVideoTrimmer.this;
            trimmer.togglePlayback();
        }
    }

    /**
     * Connects range bar gestures: drag start saves the playback position, each move goes through
     * onRangeThumbMoved, and release pauses and may return the player to the saved position.
     */
    public class RangeChangeListener implements RangeSeekListener {
        @Override
        public void onSeekStop(RangeSeekBarView view, int thumbIndex, float percentage) {
            K4LVideoTrimmer trimmer = K4LVideoTrimmer.this;
            trimmer.resetPlayState();

            if (fixedDurationMode) {
                // In fixed mode, the saved position is restored only if it lies outside the range,
                // the part that plays; in standard mode it is restored only if it lies inside the
                // range.
                if (seekPositionMs < leftThumbMs || seekPositionMs > rightThumbMs) {
                    trimmer.seekTo(seekPositionMs);
                    trimmer.updateTimeLines(false);
                }
            } else {
                if (seekPositionMs >= leftThumbMs && seekPositionMs <= rightThumbMs) {
                    trimmer.seekTo(seekPositionMs);
                    trimmer.updateTimeLines(false);
                }
            }
        }

        @Override
        public void onSeekStart(RangeSeekBarView view, int thumbIndex, float percentage) {
            K4LVideoTrimmer trimmer = K4LVideoTrimmer.this;
            if (trimmer.mediaPlayer != null) {
                trimmer.seekPositionMs = trimmer.mediaPlayer.getCurrentPosition();
            }
        }

        @Override
        public void onSeek(RangeSeekBarView view, int thumbIndex, float percentage) {
            K4LVideoTrimmer.this.onRangeThumbMoved(thumbIndex, percentage);
        }

        @Override
        public void onThumbUpdate(RangeSeekBarView view, int thumbIndex, float percentage) {
            // No-op
        }
    }

    /**
     * Handle drags: each user move seeks with clamping, touch start pauses, and release seeks to
     * the final position.
     */
    public class TrimSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            K4LVideoTrimmer.this.seekToProgress(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            K4LVideoTrimmer.this.pauseAndUpdateTimes();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            K4LVideoTrimmer.this.onTrimHandleReleased(seekBar);
        }
    }

    public void prepareVideo(boolean useSurface) {
        // Needs both views from the inflated layout.
        if (videoView == null || videoLayout == null) {
            return;
        }
        prepared = false;
        // Any previous player is released before a new one is created.
        releasePlayer();
        isVideoPlaying = false;
        // The player is built 500 ms later on the Looper of the calling thread, so the caller must
        // be on a thread that has a Looper.
        new Handler().postDelayed(new VideoPreparer(this, useSurface), 500);
    }

    // Seek on User Drag
    public final void seekToProgress(int progress, boolean fromUser) {
        // Only user drags seek; setProgress calls made by setProgressBarPosition arrive here with
        // fromUser false and are ignored.
        if (!fromUser) {
            return;
        }

        // Turns per-mille progress back into milliseconds, computed in long to avoid overflow: 250
        // on a 20000 ms video is 5000 ms.
        int targetMs = (int) ((long) videoDurationMs * progress / 1000L);

        // Fixed mode pushes a target inside the range out to the right thumb; standard mode clamps
        // the target into the range and moves the handle to match.
        if (fixedDurationMode) {
            // Jump over the range between the thumbs
            if (targetMs > leftThumbMs && targetMs < rightThumbMs) {
                setProgressBarPosition(rightThumbMs);
                targetMs = rightThumbMs;
            }
        } else {
            if (targetMs < leftThumbMs) {
                setProgressBarPosition(leftThumbMs);
                targetMs = leftThumbMs;
            } else if (targetMs > rightThumbMs) {
                setProgressBarPosition(rightThumbMs);
                targetMs = rightThumbMs;
            }
        }
        seekTo(targetMs);
    }

    // Pause & Update UI upon dragging handle
    @SuppressLint("WrongConstant")
    public final void pauseAndUpdateTimes() {
        // Runs when a handle drag starts.
        progressHandler.removeMessages(SHOW_PROGRESS);
        pausePlayback();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(View.VISIBLE);
        updateTimeLines(false);
    }

    // Seek after the progress handle is released
    @SuppressLint("WrongConstant")
    public final void onTrimHandleReleased(final SeekBar seekBar) {
        progressHandler.removeMessages(SHOW_PROGRESS);
        pausePlayback();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(View.VISIBLE);

        // Uses the handle's final progress; the timeline refresh waits until the seek finishes.
        int targetMs = (int) ((long) videoDurationMs * seekBar.getProgress() / 1000L);
        seekToWithListener(targetMs, new SeekThenUpdateListener(this));
    }

    /**
     * Refreshes the timelines once the seek lands, clearing itself first.
     */
    public class SeekThenUpdateListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer trimmer;
        public SeekThenUpdateListener(K4LVideoTrimmer trimmer) { this.trimmer = trimmer; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.updateTimeLines(false);
        }
    }

    /**
     * The three seek-then-play listeners behave alike: each clears itself so later seeks do not
     * restart playback, then starts playback.
     */
    public class SeekToLeftThenPlayListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer trimmer;
        public SeekToLeftThenPlayListener(K4LVideoTrimmer trimmer) { this.trimmer = trimmer; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();
        }
    }
    public class SeekToRightThenPlayListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer trimmer;
        public SeekToRightThenPlayListener(K4LVideoTrimmer trimmer) { this.trimmer = trimmer; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();
        }
    }
    public class SeekToStartThenPlayListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer trimmer;
        public SeekToStartThenPlayListener(K4LVideoTrimmer trimmer) { this.trimmer = trimmer; }
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();
        }
    }

    private void setProgressBarPosition(int positionMs) {
        // Skipped until the duration is known, which avoids dividing by zero.
        if (videoDurationMs > 0) {
            // Converts milliseconds to per-mille of the duration: 5000 of 20000 ms gives 250. The
            // update is posted to the UI thread, which requires getContext() to be an Activity.
            final long progressVal = positionMs * 1000L / videoDurationMs;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trimHandle.setProgress((int) progressVal);
                }
            });
        }
    }

    // Notifies all timeline listeners, or only the second one when notifyAll is false
    public final void updateTimeLines(boolean notifyAll) {
        // Does nothing until the player is prepared.
        if (videoDurationMs == 0 || mediaPlayer == null) {
            return;
        }
        int currentMs = mediaPlayer.getCurrentPosition();
        float percentage = 100 * currentMs / videoDurationMs;

        if (notifyAll) {
            for (PlaybackListener listener : timeLineListeners) {
                listener.onProgressUpdate(currentMs, videoDurationMs, percentage);
            }
        } else if (timeLineListeners.size() > 2) {
            timeLineListeners.get(1).onProgressUpdate(currentMs, videoDurationMs, percentage);
        }
    }
}
