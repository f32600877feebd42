/*
 * Checks the video splitter on two generated clips whose frames change over time. Each test opens
 * VideoSplitterActivity (list position 10) on a range, saves with or without the logo, waits with
 * FfmpegRuns.awaitFinish, and then finds the pieces in VideoEditor by name prefix. The pieces must
 * add up to the range, the first frame of the first piece must match the source at the left
 * handle, and every piece must reach the media scanner.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Arrays;

import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSplitterActivityTest {
    @Test
    public void piecesStartAtTheLeftHandleAndAddUpToThePart() throws Exception {
        // testsrc draws a moving pattern with a counter, so frames at different seconds differ.
        File clip = FfmpegRuns.clip("clock.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:d=15:r=15", "-g", "15");
        // The range 2000–15000 ms is a 13 s part starting 2 s into the 15 s clip.
        VideoSplitterActivity activity = FfmpegRuns.open(VideoSplitterActivity.class, 10, clip, 2000, 15000);

        // 10 s pieces of the 13 s part, without the logo
        activity.trimmer.clickWatermarkListener.onWatermarkClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        FfmpegRuns.awaitFinish(activity);
        // The activity must finish with RESULT_OK once the pieces are written.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        File[] pieces = new File(Environment.getExternalStorageDirectory(), "VideoEditor")
                .listFiles((dir, name) -> name.startsWith("SplitterVid_clockpart"));
        // Sorted by name so that pieces[0] is the first piece.
        Arrays.sort(pieces);
        assertEquals(2, pieces.length);
        // 10 s + 3 s pieces must total 13 s, within 0.2 s.
        assertEquals(13.0, FfmpegRuns.duration(pieces[0]) + FfmpegRuns.duration(pieces[1]), 0.2);
        byte[] first = FfmpegRuns.rgb(pieces[0], 0, "scale=16:12");
        // Compared as 16x12 RGB thumbnails: the first frame must equal the source at 2 s, and it
        // must not equal the source at 0 s, which rules out a cut from the start.
        assertArrayEquals(FfmpegRuns.rgb(clip, 2, "scale=16:12"), first);
        assertFalse(Arrays.equals(FfmpegRuns.rgb(clip, 0, "scale=16:12"), first));
        assertScanned(pieces);
    }

    @Test
    public void longerPiecesWithTheLogoStartAtTheLeftHandleToo() throws Exception {
        // the picture grows brighter with time
        File clip = FfmpegRuns.clip("ramp.mp4", "-f", "lavfi", "-i", "color=s=160x120:d=24:r=15,geq=lum='16+8*T':cb=128:cr=128", "-g", "15");
        // 3000–24000 ms is a 21 s part starting at 3 s.
        VideoSplitterActivity activity = FfmpegRuns.open(VideoSplitterActivity.class, 10, clip, 3000, 24000);

        // 20 s pieces of the 21 s part, with the logo
        activity.findViewById(R.id.dialogitem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.flv).performClick();
        // donesplit saves with the logo, unlike the save_ad path in the first test.
        activity.findViewById(R.id.donesplit).performClick();
        FfmpegRuns.awaitFinish(activity);

        File[] pieces = new File(Environment.getExternalStorageDirectory(), "VideoEditor")
                .listFiles((dir, name) -> name.startsWith("SplitterVid_ramppart"));
        Arrays.sort(pieces);
        // Averages the top-left 32x32 block into one pixel and reads its first byte; & 255 makes
        // the byte unsigned.
        int first = FfmpegRuns.rgb(pieces[0], 0, "crop=32:32:0:0,scale=1:1")[0] & 255;
        int atLeft = FfmpegRuns.rgb(clip, 3, "crop=32:32:0:0,scale=1:1")[0] & 255;
        // Neighbouring seconds differ by 8 levels, so a gap under 4 pins the first frame to the 3
        // s mark.
        assertTrue(first + " " + atLeft, Math.abs(first - atLeft) < 4);
        assertScanned(pieces);
    }

    /** The media scanner was given each piece. */
    private static void assertScanned(File[] pieces) {
        // Each path is passed as the failure message, naming the piece that was not scanned.
        for (File piece : pieces) {
            assertTrue(piece.getPath(), ShadowMediaScannerConnection.getSavedPaths().contains(piece.getPath()));
        }
    }
}
