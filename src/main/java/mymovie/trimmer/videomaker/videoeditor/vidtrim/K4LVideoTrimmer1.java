/*
 * Combines a video preview, a thumbnail timeline, a two-handle range bar and a 0–1000 position
 * seek bar into one trimming view. Loading starts at setVideoPath or loadVideo, which release the
 * current player and post a PlayerSetupTask. Once the player is prepared, that task fills
 * totalDuration and calls back into layout sizing, listener notification and the default range.
 * startPos, endPos, seekPosition and totalDuration, all in milliseconds, are shared by the range
 * bar callbacks, the seek bar callbacks and the playback path. While playing, ProgressHandler
 * polls every 15 ms and feeds the position through the position listeners into onProgressUpdate,
 * which moves the seek bar and stops playback at endPos, or skips over start..end when fixedRange
 * is set.
 */
package mymovie.trimmer.videomaker.videoeditor.vidtrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import listeners.PositionCallback;
import listeners.RangeSeekListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.AudioTrimActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.CompressTrimActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.CropTrimActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.SlowTrimActivity;
import mymovie.trimmer.videomaker.videoeditor.activity.VideotoMp3Activity;
import mymovie.trimmer.videomaker.videoeditor.videocollage.CollagecropActivity;
import mymovie.trimmer.videomaker.videoeditor.videojoiner.VideoJoinerActivity;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.TimeLineView;

/**
 * Also acts as its own SurfaceTextureListener, which PlayerSetupTask registers after preparation,
 * so the player's output surface follows the texture's lifecycle.
 */
public class K4LVideoTrimmer1 extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Delay in milliseconds between progress polls that ProgressHandler re-posts while playing.
     */
    private static final int SEEK_UPDATE_DELAY = 15;

    // message id used to start/stop the progress updates
    private static final int MSG_SHOW_PROGRESS = 2;

    /**
     * Length in seconds that applyFixedDuration forces the selected range to; zero or below turns
     * that adjustment off.
     */
    public float fixedDurationSec = 0;

    public String videoPath;

    public TimeLineView timeLineView;

    public RangeSeekBarView rangeSeekBar;

    /**
     * Held in milliseconds by setMaxDuration; until that is called it is 0, so
     * applyRangeBoundsDefault always takes its totalDuration >= maxDuration branch.
     */
    public int maxDuration;
    /**
     * Smallest gap kept between the two handles in normal mode, compared directly against
     * millisecond positions in updateRangeFromPercent.
     */
    public int minDuration = 1;
    /**
     * When true, the playback, seek bar and range logic treat start..end as a window to skip
     * rather than the part to play.
     */
    public boolean fixedRange = false;

    /**
     * Position bar whose progress of 0–1000 maps linearly onto 0..totalDuration.
     */
    public SeekBar trimSeekBar;

    public RelativeLayout videoLayout;

    public TextureView textureView;

    public MediaPlayer mediaPlayer;

    public ImageView playIcon;

    public K4LVideoListener listener;

    public TextView startTimeText;

    public TextView endTimeText;

    /**
     * Video length in ms, 0 until the player is prepared; setProgressBarPosition and
     * notifyPositionListeners do nothing while it is 0.
     */
    public int totalDuration = 0;

    public int startPos = 0;

    public int endPos = 0;

    /**
     * Holds the last value passed to seekTo, or the player position captured in onSeekStart;
     * onSeekStop may seek back to it.
     */
    public int seekPosition = 0;

    public RelativeLayout videoContainer;
    /**
     * Raw flag only; isPlaying() additionally requires the player itself to report playing.
     */
    public boolean isPlaying = false;
    public boolean isReady = false;
    /**
     * Each entry receives every polled position; init registers a PositionListener at index 0.
     */
    public List<PositionCallback> positionListeners;

    /**
     * Handler's implicit no-argument constructor binds it to the looper of the thread that
     * constructs this view.
     */
    public final ProgressHandler progressHandler = new ProgressHandler(this);
    // set once playback has skipped over the start..end range in fixed-range mode
    public boolean rangeWrapped = false;

    public K4LVideoTrimmer1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation happens here, so the child views exist before any setter or setVideoPath call.
     */
    public K4LVideoTrimmer1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The lookups must come before init and updateLayoutMargins, which dereference trimSeekBar,
     * timeLineView and the other fields.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);

        // Top slider
        trimSeekBar = findViewById(R.id.trimHandlerTop);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        textureView = findViewById(R.id.video_loader);
        playIcon = findViewById(R.id.icon_video_play);

        timeLineView = findViewById(R.id.timeLineView);

        startTimeText = findViewById(R.id.textTimeTrimStart);
        endTimeText = findViewById(R.id.textTimeTrimEnd);

        ImageView thumbView = findViewById(R.id.bitmap);
        videoLayout = findViewById(R.id.videoLayout);
        videoContainer = findViewById(R.id.videoContainer);

        init();
        updateLayoutMargins();
    }

    /**
     * Lines the seek bar and timeline tracks up with the range bar's track. With a 40 px range
     * thumb and a 24 px seek thumb, trimSeekBar gets 16 px side margins and timeLineView gets 40
     * px.
     */
    public final void updateLayoutMargins() {
        int progressBarOffset = 0;
        if (rangeSeekBar != null) {
            // Without a range bar the offset stays 0, and the trim margin becomes minus the seek
            // thumb width.
            progressBarOffset = rangeSeekBar.getThumbs().get(0).getWidth();
        }

        // Subtract the seek thumb width to align position correctly
        int thumbWidth = trimSeekBar.getThumb().getMinimumWidth();
        int adjustedMargin = progressBarOffset - thumbWidth;

        // Apply margins to the top trim seek bar
        RelativeLayout.LayoutParams trimParams = (RelativeLayout.LayoutParams) trimSeekBar.getLayoutParams();
        trimParams.setMargins(adjustedMargin, 0, adjustedMargin, 15);
        trimSeekBar.setLayoutParams(trimParams);

        // Apply margins to timeline bar
        RelativeLayout.LayoutParams timelineParams = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        timelineParams.setMargins(progressBarOffset, 0, progressBarOffset, 0);
        timeLineView.setLayoutParams(timelineParams);
    }

    public final void init() {
        positionListeners = new ArrayList<>();
        // position listener that reacts when progress reaches end
        positionListeners.add(new PositionListener());
        if (videoContainer != null) {
            videoContainer.setClickable(true);
            // A tap on the video container or on the play icon toggles playback in the same way.
            videoContainer.setOnClickListener(new PlayToggleClickListener());
        }

        if (playIcon != null) {
            playIcon.setOnClickListener(new PlayIconClickListener());
        }

        if (rangeSeekBar != null) {
            rangeSeekBar.addOnRangeSeekBarListener(new RangeChangeListener());
        }

        trimSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    public final void togglePlaybackState() {
        if (isPlaying()) {
            pausePlayerOnly();
        } else {
            resumeOrSeek();
        }
    }

    /**
     * A player that stopped by itself, for instance at the end of the file, counts as not playing
     * even while the flag is still true.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && isPlaying && mediaPlayer.isPlaying();
    }

    /**
     * Picks where playback resumes. In normal mode with start 2000 and end 8000: a position of
     * 1000 seeks to 2000 first, 8000 (at least 7920) seeks back to 2000, and 5000 plays at once.
     * In fixed mode with total 10000 and a window of 2500..7500: 9950 (above 9900) restarts from
     * 0, and 5000 jumps to 7500.
     */
    public void resumeOrSeek() {

        if (textureView == null || mediaPlayer == null) {
            return;
        }

        int currentPos = mediaPlayer.getCurrentPosition();

        if (fixedRange) {
            // When fixed-duration is active, playback skips over startPos..endPos

            double COMPLETION_THRESHOLD = 0.99;

            // When player reached the very end -> start from 0

            if (currentPos > totalDuration * COMPLETION_THRESHOLD) {
                // Playback begins only in the seek-complete callback, so it starts from the new
                // position rather than the old one.
                seekTo(0, new RestartSeekListener(this));
            } else if (currentPos > startPos && currentPos < endPos) {

                seekTo(endPos, new ClipEndSeekListener(this));
            } else {
                // otherwise start playback from wherever

                startPlayback();
            }

        } else {
            // If current position is before start -> jump to start then play

            if (currentPos < startPos) {
                seekTo(startPos, new ClipStartSeekListener(this));
            } else if (currentPos >= endPos * 0.99) {
                // At end, jump to start then play

                seekTo(startPos, new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {

                        // Clears itself because seekTo only replaces a listener when given one; a
                        // stale listener would restart playback after a later plain
                        // seekToPosition.
                        mp.setOnSeekCompleteListener(null);
                        startPlayback();
                    }
                });

            } else {
                //otherwise start playback from wherever

                startPlayback();
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void showPlayIcon() {
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.ivplay);
            playIcon.setVisibility(VISIBLE);
            // fade-in animation; created but never started

            AlphaAnimation fadeOut = new AlphaAnimation(0.0f, 1.0f);
            fadeOut.setDuration(500);
        }
    }

    /**
     * The animation is built but not applied; 4 is View.INVISIBLE, which keeps the icon's layout
     * space.
     */
    @SuppressLint("WrongConstant")
    public void hidePlayIcon() {
        if (playIcon != null) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            playIcon.setImageResource(R.drawable.ivpause);
            playIcon.setVisibility(4);
        }
    }

    /**
     * Callers must ensure mediaPlayer is non-null; resumeOrSeek and its seek callbacks do so.
     */
    @SuppressLint("WrongConstant")
    public void startPlayback() {

        Log.i("PlaybackSpeed", "Play");
        if (playIcon != null) {
            playIcon.setImageResource(R.drawable.ivpause);
            playIcon.setVisibility(GONE);
        }
        textureView.setVisibility(VISIBLE);
        textureView.setBackground(null);
        mediaPlayer.start();
        hidePlayIcon();
        if (trimSeekBar != null) {
            // Starts the poll loop; ProgressHandler re-posts only while isPlaying() holds, which
            // needs the flag set below.
            progressHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
        isPlaying = true;
    }

    /**
     * Pauses and stops the poll loop only when actually playing, but always shows the play icon
     * and clears the flag.
     */
    public void pausePlayerOnly() {
        if (textureView == null || mediaPlayer == null) {
            return;
        }
        Log.i("PlaybackSpeed", "Pause");
        if (isPlaying()) {
            mediaPlayer.pause();
            progressHandler.removeMessages(MSG_SHOW_PROGRESS);
        }

        showPlayIcon();
        isPlaying = false;
    }

    /**
     * Ignores programmatic changes, so setProgress calls from setProgressBarPosition don't loop
     * back into seeking. With a total of 60000, progress 250 maps to 15000. The long cast keeps
     * totalDuration * 1000 from overflowing int for videos longer than about 2,147,483 ms. In
     * normal mode with start 20000, a target of 15000 is clamped to 20000, and the bar moves to
     * 333.
     */
    public final void clampAndSeek(int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }

        // seek bar ia 0–1000 range ku irukku
        int seekTo = (int) ((long) totalDuration * progress / 1000L);

        // Fixed-duration case: a position inside the selected window jumps to its end
        if (fixedRange) {
            if (seekTo > startPos && seekTo < endPos) {
                setProgressBarPosition(endPos);
                seekTo = endPos;
            }
        } else {
            // Normal case: clamp to the selected range
            if (seekTo < startPos) {
                seekTo = startPos;
                setProgressBarPosition(startPos);
            } else if (seekTo > endPos) {
                seekTo = endPos;
                setProgressBarPosition(endPos);
            }
        }

        seekToPosition(seekTo);
    }

    /**
     * Detaches the outputs, then resets and releases the player; nulling the field makes the null
     * checks in other methods return early afterwards.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        isPlaying = false;
    }

    // Time format helper (H:mm:ss.xx or mm:ss.xx)
    public static String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int hundredths = (timeMs % 1000) / 10;   // 2-digit ms
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        Formatter f = new Formatter();
        if (hours > 0) {
            return f.format("%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths).toString();
        } else {
            return f.format("%02d:%02d.%02d", minutes, seconds, hundredths).toString();
        }
    }

    /**
     * Whole seconds, truncated toward zero.
     */
    public int getLeftPos() {
        return startPos / 1000;
    }

    public int getRightPos() {
        return endPos / 1000;
    }

    /**
     * Subtracts the truncated seconds, so start 1900 and end 5100 give 5 - 1 = 4 although the span
     * is 3.2 s.
     */
    public int getDiffrence() {
        return (endPos / 1000) - (startPos / 1000);
    }

    @SuppressLint("WrongConstant")
    public final void onProgressUpdate(int currentPosition) {
        if (textureView == null) {
            return;
        }

        if (fixedRange) {
            // Entering the range: skip to its end once
            if (currentPosition > startPos && currentPosition < endPos && !rangeWrapped) {
                // With a window of 2500..7500, a poll at 3000 seeks to 7500 once. The flag stays
                // set until a poll sees a position past 7500, so polls that still report the old
                // position before the seek lands don't issue it again.
                rangeWrapped = true;
                seekToPosition(endPos);
            }

            // reset rangeWrapped once playback is past the end
            if (rangeWrapped && currentPosition > endPos) {
                rangeWrapped = false;
            }

        } else {
            // normal mode: pause when the end of the range is reached
            if (currentPosition >= endPos) {
                // Stops polling and pauses without moving the bar, so the bar keeps its last
                // in-range value.
                progressHandler.removeMessages(MSG_SHOW_PROGRESS);
                pausePlayerOnly();
                playIcon.setImageResource(R.drawable.ivplay);
                playIcon.setVisibility(VISIBLE);
                return;
            }
        }

        if (trimSeekBar != null) {
            setProgressBarPosition(currentPosition);
        }
    }

    public void seekToPosition(int position) {
        seekTo(position, null);
    }

    /**
     * Converts ms to the 0–1000 scale in long arithmetic, so 15000 of 60000 becomes 250. The
     * view's context must be an Activity for the cast to succeed, and runOnUiThread applies the
     * change on the UI thread.
     */
    private void setProgressBarPosition(int position) {
        if (totalDuration > 0) {
            final long value = 1000L * position / totalDuration;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trimSeekBar.setProgress((int) value);
                }
            });
        }
    }

    /**
     * Reads measured sizes, so it must run after a layout pass; PlayerSetupTask defers it to a
     * global layout callback when it has no surface yet.
     */
    public void updateVideoLayoutSize() {

        if (textureView == null || mediaPlayer == null) {
            return;
        }

        int videoLayoutWidth = videoLayout.getMeasuredWidth();
        int videoLayoutHeight = videoLayout.getMeasuredHeight();
        float layoutAspectRatio = (float) videoLayoutWidth / videoLayoutHeight;

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        float videoAspectRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

        // Fits the video inside the layout. A 1080x1920 layout (0.56) with 1920x1080 video (1.78)
        // gives 1080 x 607. A portrait video wider in shape than the layout takes its full width.
        if (videoAspectRatio >= 1f) {
            if (videoAspectRatio > layoutAspectRatio) {
                containerParams.width = videoLayoutWidth;
                containerParams.height = (int) ((float) videoLayoutWidth / videoAspectRatio);
            } else {
                containerParams.width = (int) ((float) videoLayoutHeight * videoAspectRatio);
                containerParams.height = videoLayoutHeight;
            }
        } else {
            if (videoAspectRatio > layoutAspectRatio) {
                containerParams.width = videoLayoutWidth;
                containerParams.height = (int) ((float) videoLayoutWidth / videoAspectRatio);
            } else {
                containerParams.width = (int) ((float) videoLayoutHeight * videoAspectRatio);
                containerParams.height = videoLayoutHeight;
            }
        }
        videoContainer.setLayoutParams(containerParams);

        // Re-lays out the parent so the new container size takes effect.
        videoLayout.requestLayout();
    }

    // drives the periodic progress updates while playing
    public static class ProgressHandler extends Handler {
        public final WeakReference<K4LVideoTrimmer1> trimmerRef;

        public ProgressHandler(K4LVideoTrimmer1 trimmer) {
            trimmerRef = new WeakReference<>(trimmer);
        }

        @Override
        public void handleMessage(Message msg) {
            K4LVideoTrimmer1 trimmer = trimmerRef.get();
            if (trimmer == null || trimmer.textureView == null) {
                return;
            }

            // Passing true reaches every listener, including PositionListener, and therefore
            // onProgressUpdate.
            trimmer.notifyPositionListeners(true);

            if (trimmer.isPlaying()) {
                // The loop ends by itself once playback is paused or stopped, because no further
                // message is posted.
                sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, SEEK_UPDATE_DELAY);
            }
        }
    }

    // basic position callback implementation
    public class PositionListener implements PositionCallback {
        @Override
        public void updateProgress(int currentPosition, int duration, float progress) {
            onProgressUpdate(currentPosition);
        }
    }

    // range seek bar handle callbacks
    public class RangeChangeListener implements RangeSeekListener {
        @Override
        public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {

            resetPlayUiState();

            // By this point each onSeek call has passed the moved handle's position to seekTo, so
            // seekPosition holds that handle's value, not the one captured in onSeekStart.
            if (fixedRange) {
                // fixed range: restore the saved position only when it lies outside start..end
                if (seekPosition < startPos || seekPosition > endPos) {
                    seekToPosition(seekPosition);
                    notifyPositionListeners(false);
                }
            } else {
                // normal range: restore the saved position only when it lies inside start..end
                if (seekPosition >= startPos && seekPosition <= endPos) {
                    seekToPosition(seekPosition);
                    notifyPositionListeners(false);
                }
            }
        }

        @Override
        public void onSeek(RangeSeekBarView rangeSeekBarView, int handleIndex, float handleValuePercent) {
            // Converts the handle's percentage into milliseconds and updates the range while
            // dragging.
            updateRangeFromPercent(handleIndex, handleValuePercent);
        }

        @Override
        public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
            if (mediaPlayer != null) {
                seekPosition = mediaPlayer.getCurrentPosition();
            }
        }

        @Override
        public void onThumbUpdate(RangeSeekBarView rangeSeekBarView, int index, float value) {
        }
    }

    /**
     * PlayerSetupTask calls this before applyRangeBoundsDefault, so the labels show startPos and
     * endPos as they were before the default range was applied.
     */
    public void notifyListener() {
        updateTimeLabels();
        if (listener != null) {
            listener.onVideoPrepared();
        }
    }

    public class PlayToggleClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            togglePlaybackState();
        }
    }

    public class PlayIconClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            togglePlaybackState();
        }
    }

    /**
     * Runs on range handle release: stops polling, pauses and shows the play image.
     */
    @SuppressLint("WrongConstant")
    public final void resetPlayUiState() {
        progressHandler.removeMessages(MSG_SHOW_PROGRESS);
        pausePlayerOnly();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(VISIBLE);
    }

    /**
     * With a total of 60000, handle 1 at 50% gives 30000. In normal mode the handles stay at least
     * minDuration apart: the moved value is pulled back and the thumb is reset to match. In fixed
     * mode, a right handle within 500 ms of the end has its thumb set to the percentage for
     * totalDuration - 500, which is 99 for 60000.
     */
    public final void updateRangeFromPercent(int handleIndex, float valuePercent) {

        // The float product is truncated when cast to int.
        int absoluteValue = (int) ((valuePercent * totalDuration) / 100L);

        if (handleIndex == 1) {
            if (fixedRange) {
                if (totalDuration - absoluteValue < 500) {
                    float maxValue = (totalDuration - 500) * 100L / totalDuration;
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(1, maxValue);
                    }
                }
            } else {
                if (absoluteValue - startPos < minDuration) {
                    float newMax = (startPos + minDuration) * 100L / totalDuration;
                    absoluteValue = startPos + minDuration;
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(1, newMax);
                    }
                }
            }
            endPos = absoluteValue;
            // Seeking to the moved edge shows that frame while dragging; applyFixedDuration may
            // then move the other edge, or both edges.
            seekToPosition(endPos);

            applyFixedDuration(1);

        } else if (handleIndex == 0) {
            if (fixedRange) {
                seekToPosition(0);
                if (absoluteValue < 500) {
                    // 50000 is 500 ms times 100, so this is the percentage that 500 ms represents.
                    float minValue = 50000L / totalDuration;
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(0, minValue);
                    }
                }
            } else {
                if (endPos - absoluteValue < minDuration) {
                    float newMin = (endPos - minDuration) * 100L / totalDuration;
                    absoluteValue = endPos - minDuration;
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(0, newMin);
                    }
                }
            }
            startPos = absoluteValue;
            seekToPosition(startPos);

            applyFixedDuration(0);
        }

        // Fixed mode parks the bar at 0, and normal mode at the range start.
        if (fixedRange) {
            setProgressBarPosition(0);

        } else {
            setProgressBarPosition(startPos);
        }

        updateTimeLabels();
        if (fixedRange) {

        } else {

        }
    }

    public final void updateTimeLabels() {
        startTimeText.setText(formatTime(startPos));
        endTimeText.setText(formatTime(endPos));
    }

    public void setOnK4LVideoListener(K4LVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Converts seconds to ms; the new value is only used at the next applyRangeBoundsDefault.
     */
    public void setMaxDuration(int maxDurationInSeconds) {
        maxDuration = maxDurationInSeconds * 1000;
    }

    /**
     * Stored as passed, with no unit conversion.
     */
    public void setMinDuration(int minDurationInSeconds) {
        minDuration = minDurationInSeconds;
    }

    /**
     * With a total of 60000 and a maximum of 20000, the range is centred at 20000..40000 and the
     * thumbs go to 33 and 66 after integer division. In fixed mode this is then replaced by
     * 25%..75%, which is 15000..45000 before applyFixedDuration, and the player and bar go to 0.
     */
    public final void applyRangeBoundsDefault() {
        if (totalDuration >= maxDuration) {
            startPos = (totalDuration / 2) - (maxDuration / 2);
            endPos = (totalDuration / 2) + (maxDuration / 2);

            if (rangeSeekBar != null) {
                // thumb positions as percentage of the total duration
                rangeSeekBar.setThumbValue(0, (100 * startPos) / totalDuration);
                rangeSeekBar.setThumbValue(1, (100 * endPos) / totalDuration);
            }
        } else {
            // Keeps an endPos already set. PlayerSetupTask sets an unset one to totalDuration before
            // calling here.
            if (endPos <= 0) {
                endPos = totalDuration;
            }
        }
        if (fixedRange) {
            // fixed range: default range 25%..75%
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, 25f);
                rangeSeekBar.setThumbValue(1, 75f);
            }
            updateRangeFromPercent(0, 25f);
            updateRangeFromPercent(1, 75f);

            setProgressBarPosition(0);
            seekToPosition(0);
        } else {
            // Other modes → normal
            setProgressBarPosition(startPos);
            seekToPosition(startPos);
        }

        if (rangeSeekBar != null) {
            // Redraws the thumbs after their values were changed above.
            rangeSeekBar.refreshThumbs();
        }
    }

    /**
     * Only attaches a surface once a player exists; PlayerSetupTask registers this listener after
     * the player is prepared.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets TextureView release the SurfaceTexture itself.
        releasePlayer();
        isPlaying = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            // Wraps the resized texture in a new Surface for the player.
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Called for each new frame, which the player already draws into this texture.
    }

    // main entry: set video path and start loading it (calls loadVideo internally)
    public void setVideoPath(String videoPath) {
        // Must be stored before loading, because PlayerSetupTask reads videoPath when it runs.
        this.videoPath = videoPath;
        loadVideo(false);
    }

    // releases the current player and creates a new one after a short delay
    public void loadVideo(final boolean withSurface) {
        // null check for view presence before creating player
        if (textureView == null || videoLayout == null) {
            return;
        }
        isReady = false;
        releasePlayer();
        isPlaying = false;

        // The task runs 500 ms later on the looper of the calling thread, after the old player has
        // been released.
        new Handler().postDelayed(new PlayerSetupTask(this, withSurface), 500);
    }


    /**
     * A null listener leaves any previously set one in place; every seek-complete listener in this
     * class clears itself. seekPosition is recorded even when there is no player.
     */
    public void seekTo(int timeMs, MediaPlayer.OnSeekCompleteListener onSeekComplete) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(timeMs);
            if (onSeekComplete != null) {
                mediaPlayer.setOnSeekCompleteListener(onSeekComplete);
            }
        }
        seekPosition = timeMs;
    }

    /**
     * With fixedDurationSec 10 and a total of 60000: an end of 5000 from the right handle would
     * give a start of -5000, so the range becomes 0..10000 with thumbs at 0 and 16. A left handle
     * at 55000 overshoots, so the range becomes 50000..60000 with thumbs at 83 and 100. An 8000 ms
     * video takes its full length.
     */
    public final void applyFixedDuration(int adjustFromEnd) {

        if (fixedDurationSec <= 0) return;
        int fixedMs = (int) (fixedDurationSec * 1000);
        // If video shorter than fixed duration → full range
        if (fixedMs >= totalDuration) {
            startPos = 0;
            endPos = totalDuration;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (100 * startPos) / totalDuration);
                rangeSeekBar.setThumbValue(1, (100 * endPos) / totalDuration);
            }
            return;
        }
        // If fixed window goes beyond end → adjust start
        if (startPos + fixedMs > totalDuration) {
            endPos = totalDuration;
            startPos = endPos - fixedMs;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (100 * startPos) / totalDuration);
                rangeSeekBar.setThumbValue(1, (100 * endPos) / totalDuration);
            }
            return;
        }

        if (adjustFromEnd == 0) {
            // LEFT handle move → endPos adjust from start
            endPos = startPos + fixedMs;
            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(1, (100 * endPos) / totalDuration);
            }

        } else {
            // RIGHT handle move → startPos adjust from end
            startPos = endPos - fixedMs;

            if (startPos < 0) {
                startPos = 0;
                endPos = fixedMs;
                if (rangeSeekBar != null) {
                    rangeSeekBar.setThumbValue(1, (100 * endPos) / totalDuration);
                }
            }

            if (rangeSeekBar != null) {
                rangeSeekBar.setThumbValue(0, (100 * startPos) / totalDuration);
            }
        }
    }

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            clampAndSeek(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A touch on the seek bar pauses before any drag-driven seeks.
            pauseAndNotify();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekFromTrimBar(seekBar);
        }
    }

    @SuppressLint("WrongConstant")
    public final void pauseAndNotify() {
        progressHandler.removeMessages(MSG_SHOW_PROGRESS);
        pausePlayerOnly();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(VISIBLE);

        notifyPositionListeners(false);
    }

    /**
     * Seeks to the bar's final value, which clampAndSeek may already have moved to a range edge
     * during the drag.
     */
    @SuppressLint("WrongConstant")
    public final void seekFromTrimBar(SeekBar seekBar) {

        progressHandler.removeMessages(MSG_SHOW_PROGRESS);
        pausePlayerOnly();
        playIcon.setImageResource(R.drawable.ivplay);
        playIcon.setVisibility(VISIBLE);

        int seekPos = (int) ((long) totalDuration * seekBar.getProgress() / 1000L);

        seekTo(seekPos, new SeekUpdateListener(this));
    }

    /**
     * The percent is computed in integer arithmetic, so 15000 of 60000 gives 25.0. With autoplay
     * true every listener is called; otherwise only the listener at index 1 is called, and only
     * when more than two are registered.
     */
    public final void notifyPositionListeners(boolean autoplay) {

        if (totalDuration == 0) {

            return;
        }
        if (mediaPlayer == null) return;

        int pos = mediaPlayer.getCurrentPosition();
        float progress = pos * 100 / totalDuration;

        if (autoplay) {
            for (PositionCallback listener : positionListeners) {
                listener.updateProgress(pos, totalDuration, progress);
            }
        } else {
            if (positionListeners.size() > 2) {
                positionListeners.get(1).updateProgress(pos, totalDuration, progress);
            }
        }
    }

    /**
     * Completes a seek-bar release seek: clears itself, then refreshes the listeners for the new
     * position.
     */
    public class SeekUpdateListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer1 trimmer;

        public SeekUpdateListener(K4LVideoTrimmer1 trimmer) {
            this.trimmer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.notifyPositionListeners(false);
        }
    }

    public class ClipStartSeekListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer1 trimmer;

        public ClipStartSeekListener(K4LVideoTrimmer1 trimmer) {
            this.trimmer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();     // now play after jump to range start
        }
    }

    /**
     * Used by resumeOrSeek in fixed mode when playback would resume inside the skipped window.
     */
    public class ClipEndSeekListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer1 trimmer;

        public ClipEndSeekListener(K4LVideoTrimmer1 trimmer) {
            this.trimmer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();     // now play after jump to range end
        }
    }

    /**
     * Used in fixed mode when the position is past 99% of totalDuration.
     */
    public class RestartSeekListener implements MediaPlayer.OnSeekCompleteListener {
        public final K4LVideoTrimmer1 trimmer;

        public RestartSeekListener(K4LVideoTrimmer1 trimmer) {
            this.trimmer = trimmer;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            trimmer.startPlayback();     // now play from start after seeking to 0
        }
    }

    public void onStateReset() {
    }

    /* ==========================
       No-op callback setters
       ========================== */

    public void setOnProgressCallback(VideotoMp3Activity.OnProgressCallback callback) {
    }

    public void setOnProgressCallback(AudioTrimActivity.OnProgressCallback callback) {
    }


    public void setOnCompleteCallback(VideotoMp3Activity.OnCompleteCallback callback) {
    }



    public void setOnCompleteCallback(AudioTrimActivity.OnCompleteCallback callback) {
    }

    public void setOnCompleteCallback(VideoJoinerActivity.CompleteCallbackImpl completeCallback) {

    }

    public void setOnProgressCallback(VideoJoinerActivity.ProgressCallbackImpl progressCallback) {

    }


    public void setOnProgressCallback(CropTrimActivity.OnProgressCallback onProgressCallback) {
    }

    public void setOnCompleteCallback(CropTrimActivity.OnCompleteCallback onCompleteCallback) {
    }

    public void setOnProgressCallback(CollagecropActivity.OnProgressCallback onProgressCallback) {

    }

    public void setOnCompleteCallback(CollagecropActivity.OnCompleteCallback onCompleteCallback) {

    }


    public void setOnProgressCallback(CompressTrimActivity.ProgressCallback5 emptyProgressCallback) {

    }

    public void setOnCompleteCallback(CompressTrimActivity.CompleteCallback5 emptyCompleteCallback) {

    }


    public void setOnProgressCallback(SlowTrimActivity.OnProgressCallback  onProgressCallback) {

    }

    public void setOnCompleteCallback(SlowTrimActivity.OnCompleteCallback onCompleteCallback) {

    }

    public void setOnTrimVideoListener(OnK4LVideoListener onTrimVideoListener) {
    }


}
