/*
 * Drives both trimmers with real drags and touch events. open builds TrimmingActivity at home
 * position 0 and VideotoMp3Activity at position 15 on the same clip, then idles a second so both
 * load. Clips are 64x48 at one frame per second, so even a 2400 s one is quick to make. The checks
 * cover the one-second minimum between handles, keeping the range across pause and resume, and
 * seeking far into a long video.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.drag;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.IntSupplier;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;

/** Both trimmers: K4LVideoTrimmer on the trim screen, K4LVideoTrimmer1 on the video to MP3 screen. */
@RunWith(RobolectricTestRunner.class)
public class K4LVideoTrimmerTest {
    /**
     * Controllers are kept so that pause and resume can be called on the screens.
     */
    private ActivityController<TrimmingActivity> trim;
    private ActivityController<VideotoMp3Activity> mp3;

    private void open(File clip) {
        trim = Robolectric.buildActivity(TrimmingActivity.class,
                VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 0, clip.getPath())).setup();
        mp3 = Robolectric.buildActivity(VideotoMp3Activity.class,
                VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 15, clip.getPath())).setup();
        idle(1000);
    }

    private static File clip(String name, int seconds) throws Exception {
        return FfmpegRuns.clip(name, "-f", "lavfi", "-i", "testsrc=s=64x48:r=1:d=" + seconds, "-g", "15");
    }

    @Test
    public void aHandleDraggedOntoTheOtherLeavesTheMinimumSecondBetweenThem() throws Exception {
        open(clip("six.mp4", 6));
        Activity[] screens = {trim.get(), mp3.get()};
        // getDiffrence gives each trimmer's range in whole seconds.
        IntSupplier[] seconds = {trim.get().videoTrimmer::getDiffrence, mp3.get().videoTrimmer::getDiffrence};
        for (int i = 0; i < 2; i++) {
            RangeSeekBarView bar = screens[i].findViewById(R.id.timeLineBar);
            // Drag targets are percentages of the bar, so on a 6 s clip 70 % is 4.2 s.
            drag(bar, 1, 70);   // 4.2 s
            drag(bar, 0, 95);   // stopped by the bar at 4.2 s, held back to 3.2 s
            // 3.2 s to 4.2 s leaves exactly 1 s.
            assertEquals(1, seconds[i].getAsInt());
            drag(bar, 0, 20);   // 1.2 s
            drag(bar, 1, 5);    // stopped by the bar at 1.2 s, held on to 2.2 s
            assertEquals(1, seconds[i].getAsInt());
        }
    }

    @Test
    public void theRangeStaysAsChosenWhenTheScreenComesBack() throws Exception {
        open(clip("six.mp4", 6));
        drag(trim.get().findViewById(R.id.timeLineBar), 1, 70);   // 4.2 s
        drag(mp3.get().findViewById(R.id.timeLineBar), 1, 70);
        // Pausing and resuming must not reset the handles.
        trim.pause().resume();
        mp3.pause().resume();
        idle(1000);
        // 4.2 s read in whole seconds gives 4.
        assertEquals(4, trim.get().videoTrimmer.getRightPos());
        assertEquals(4, mp3.get().videoTrimmer.getRightPos());
    }

    @Test
    public void thePositionBarSeeksNearTheEndOfAFortyMinuteVideo() throws Exception {
        open(clip("long.mp4", 2400));
        Activity[] screens = {trim.get(), mp3.get()};
        IntSupplier[] positions = {() -> trim.get().videoTrimmer.mediaPlayer.getCurrentPosition(),
                () -> mp3.get().videoTrimmer.mediaPlayer.getCurrentPosition()};
        for (int i = 0; i < 2; i++) {
            SeekBar bar = screens[i].findViewById(R.id.trimHandlerTop);
            float y = bar.getHeight() / 2f;
            // Target x is 95 % along the track, measured inside the padding on both sides.
            float x = bar.getPaddingLeft() + 0.95f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
            long t = SystemClock.uptimeMillis();
            // A down at the middle, a move to x and an up, 10 ms apart, form one gesture.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
            idle(100);
            // 95 % of 2400 s is 2280 s
            assertEquals(2_280_000, positions[i].getAsInt(), 20_000);
        }
    }
}
