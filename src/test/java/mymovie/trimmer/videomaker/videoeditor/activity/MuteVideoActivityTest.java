package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuteVideoActivityTest {
    @Test
    public void bothSavesKeepTheRangeWithoutSound() throws Exception {
        File clip = FfmpegRuns.clip("talk.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=5:r=15",
                "-f", "lavfi", "-i", "sine=d=5", "-g", "15", "-shortest");
        MuteVideoActivity activity = Robolectric.buildActivity(MuteVideoActivity.class,
                new Intent().putExtra("song", clip.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        K4LVideoTrimmer trimmer = activity.findViewById(R.id.timeLine);
        trimmer.leftThumbMs = 1000;
        trimmer.rightThumbMs = 4000;

        activity.findViewById(R.id.mute_save).performClick();
        File withLogo = new File(TrimJobs.nextScreen(activity, () -> { }).getData().toString());
        trimmer.clickWatermarkListener.onWatermarkClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        File copied = new File(TrimJobs.nextScreen(activity, () -> { }).getData().toString());

        for (File muted : new File[]{withLogo, copied}) {
            assertEquals("video", new String(TrimJobs.run("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type", "-of", "csv=p=0", muted.getAbsolutePath())).trim());
            assertEquals(3.0, FfmpegRuns.duration(muted), 0.3);
        }
    }
}
