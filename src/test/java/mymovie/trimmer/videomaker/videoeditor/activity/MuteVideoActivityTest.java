/*
 * Checks that both of the mute screen's saves produce a file with only a video stream, about three
 * seconds long. One save is the plain save button; the other is the save offered in the dialog
 * that opens from the trimmer's watermark. After each click the test waits for the next screen and
 * reads the output path from that intent's data.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuteVideoActivityTest {
    @Test
    public void bothSavesKeepTheRangeWithoutSound() throws Exception {
        // The source clip has a sine track beside the test pattern, so finding only a video stream
        // later shows that the sound was removed. -shortest keeps both streams at five seconds.
        File clip = FfmpegRuns.clip("talk.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=5:r=15",
                "-f", "lavfi", "-i", "sine=d=5", "-g", "15", "-shortest");
        MuteVideoActivity activity = FfmpegRuns.open(MuteVideoActivity.class, 8, clip, 1000, 4000);
        K4LVideoTrimmer trimmer = activity.findViewById(R.id.timeLine);

        activity.findViewById(R.id.mute_save).performClick();
        File withLogo = new File(TrimJobs.nextScreen(activity, () -> { }).getData().toString());
        trimmer.clickWatermarkListener.onWatermarkClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        File copied = new File(TrimJobs.nextScreen(activity, () -> { }).getData().toString());

        // ffprobe prints one codec_type per stream, one per line, so a lone "video" means there is
        // exactly one stream and it is video. The length is checked against 3 s with 0.3 s of
        // slack.
        for (File muted : new File[]{withLogo, copied}) {
            assertEquals("video", new String(TrimJobs.run("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type", "-of", "csv=p=0", muted.getAbsolutePath())).trim());
            assertEquals(3.0, FfmpegRuns.duration(muted), 0.3);
        }
    }
}
