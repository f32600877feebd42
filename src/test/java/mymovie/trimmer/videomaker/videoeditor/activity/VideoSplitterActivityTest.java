package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSplitterActivityTest {
    @Test
    public void piecesStartAtTheLeftHandleAndAddUpToThePart() throws Exception {
        File clip = FfmpegRuns.clip("clock.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:d=15:r=15", "-g", "15");
        VideoSplitterActivity activity = Robolectric.buildActivity(VideoSplitterActivity.class,
                new Intent().putExtra("song", clip.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.trimmer.leftThumbMs = 2000;
        activity.trimmer.rightThumbMs = 15000;

        // 10 s pieces of the 13 s part, without the logo
        activity.trimmer.clickWatermarkListener.onWatermarkClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        FfmpegRuns.awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        File[] pieces = new File(Environment.getExternalStorageDirectory(), "VideoEditor")
                .listFiles((dir, name) -> name.startsWith("SplitterVid_clockpart"));
        Arrays.sort(pieces);
        assertEquals(2, pieces.length);
        assertEquals(13.0, FfmpegRuns.duration(pieces[0]) + FfmpegRuns.duration(pieces[1]), 0.2);
        byte[] first = FfmpegRuns.rgb(pieces[0], 0, "scale=16:12");
        assertArrayEquals(FfmpegRuns.rgb(clip, 2, "scale=16:12"), first);
        assertFalse(Arrays.equals(FfmpegRuns.rgb(clip, 0, "scale=16:12"), first));
    }
}
