package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSplitterActivityTest {
    @Test
    public void piecesStartAtTheLeftHandleAndAddUpToThePart() throws Exception {
        File clip = FfmpegRuns.clip("clock.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:d=15:r=15", "-g", "15");
        VideoSplitterActivity activity = FfmpegRuns.open(VideoSplitterActivity.class, 10, clip, 2000, 15000);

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
