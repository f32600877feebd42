/*
 * Runs the merge tool (list position 12) on generated clips. openAndTapDone picks both files
 * through VideoListActivity.toolIntent, drags the first clip's range, taps done once, and waits
 * until the activity sets useSecondVideo or shows a toast. A second tap on done_vid1 then joins
 * the pieces and opens AudioVideoMixerActivity with the result as its data. The tests cover a
 * normal join, a first clip without sound, and a first clip whose PCM sound makes the cut fail.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.drag;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.videojoiner.VideoJoinerActivity;

/** Merge (position 12): the first video cut to its range, then joined with the second one's range. */
@RunWith(RobolectricTestRunner.class)
public class VideoJoinerActivityTest {
    /**
     * Builds a clip of the given length at 15 fps with a keyframe every second and its sine sound
     * encoded with audioCodec.
     */
    private static File clip(String name, int seconds, String audioCodec) throws Exception {
        return FfmpegRuns.clip(name, "-f", "lavfi", "-i", "testsrc=s=320x240:r=15:d=" + seconds, "-f", "lavfi", "-i",
                "sine=d=" + seconds, "-g", "15", "-c:a", audioCodec, "-shortest");
    }

    /** Picks both videos in the list, opens the merge screen, lets its trimmer load and taps done. */
    private static VideoJoinerActivity openAndTapDone(File first, File second) throws Exception {
        // The Intent from the first pick is dropped; the call only records the first file, and the
        // second pick returns the Intent to open.
        VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 12, first.getPath());
        Intent intent = VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 12, second.getPath());
        VideoJoinerActivity activity = Robolectric.buildActivity(VideoJoinerActivity.class, intent).setup().get();
        idle(1000);
        // Thumb positions are percentages of the 6 s first clip: 34% is about 2.04 s and 84% about
        // 5.04 s.
        drag(activity.findViewById(R.id.timeLineBar), 0, 34);   // 2 s
        drag(activity.findViewById(R.id.timeLineBar), 1, 84);   // 5 s
        activity.done_vid1.performClick();
        // Waits up to 600 rounds of about 60 ms each, ending early when the cut succeeds
        // (useSecondVideo) or a toast reports failure.
        for (int i = 0; i < 600 && !activity.useSecondVideo && ShadowToast.getLatestToast() == null; i++) {
            idle(10);
            Thread.sleep(50);
        }
        // One more second of idle time before the caller taps again or reads the state.
        idle(1000);
        return activity;
    }

    @Test
    public void joinsTheFirstRangeWithTheWholeSecondVideo() throws Exception {
        VideoJoinerActivity activity = openAndTapDone(clip("first.mp4", 6, "aac"), clip("second.mp4", 4, "aac"));
        // The second tap on the same button joins the two pieces, since useSecondVideo is now set.
        activity.done_vid1.performClick();
        Intent mixer = TrimJobs.nextScreen(activity, () -> { });
        assertEquals(AudioVideoMixerActivity.class.getName(), mixer.getComponent().getClassName());
        // 2 s to 5 s of the first, all 4 s of the second
        assertEquals(7.0, FfmpegRuns.duration(new File(mixer.getData().toString())), 0.4);
    }

    @Test
    public void aVideoWithoutSoundJoinsToo() throws Exception {
        // Only a video input is given, so this clip has no audio stream at all.
        File silent = FfmpegRuns.clip("silent.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:r=15:d=6", "-g", "15");
        VideoJoinerActivity activity = openAndTapDone(silent, clip("second.mp4", 4, "aac"));
        activity.done_vid1.performClick();
        Intent mixer = TrimJobs.nextScreen(activity, () -> { });
        assertEquals(AudioVideoMixerActivity.class.getName(), mixer.getComponent().getClassName());
        // the silent cut comes before all 4 s of the second video
        assertTrue(FfmpegRuns.duration(new File(mixer.getData().toString())) > 5.5);
    }

    @Test
    public void aFirstVideoThatCannotBeCutStaysOnTheFirstStep() throws Exception {
        // PCM sound, as cameras write it in .mov, cannot be copied into the cut .mp4
        VideoJoinerActivity activity = openAndTapDone(clip("camera.mov", 6, "pcm_s16le"), clip("second.mp4", 4, "aac"));
        assertEquals("Join failed", ShadowToast.getTextOfLatestToast());
        // The screen must not have moved on to the second video.
        assertFalse(activity.useSecondVideo);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
