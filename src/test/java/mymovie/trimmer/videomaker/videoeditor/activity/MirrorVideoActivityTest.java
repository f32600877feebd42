/*
 * Checks the mirror tool on a two-colour clip by sampling rows of saved files as 8 area-averaged
 * RGB pixels and comparing each with its mirror image. A symmetric top row shows that mirroring
 * took effect, and an asymmetric bottom row shows the logo was burned in. Saves go either with the
 * logo through mirror_save, or without it through the trimmer's watermark listener and the
 * dialog's save_ad.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;

import device.DeviceMedia;
import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorVideoActivityTest {
    /** 854x480, left half red, right half green: its half width, 427, is odd. */
    private MirrorVideoActivity open() throws Exception {
        File clip = FfmpegRuns.clip("halves.mp4", "-f", "lavfi", "-i",
                "color=red:s=854x480:d=3:r=15,drawbox=x=427:y=0:w=427:h=480:color=lime:t=fill", "-g", "15");
        // Home position 2 with a 1 to 3 s range, so outputs last about 2 s.
        return FfmpegRuns.open(MirrorVideoActivity.class, 2, clip, 1000, 3000);
    }

    private static File saveWithoutLogo(MirrorVideoActivity activity) throws Exception {
        // Calls the watermark listener directly to open the save dialog.
        activity.trimmer.clickWatermarkListener.onWatermarkClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        return new File(TrimJobs.nextScreen(activity, () -> { }).getData().toString());
    }

    /** Eight colours across the top or the bottom (where the logo goes) rows of the picture. */
    private static byte[] row(File video, boolean bottom) throws Exception {
        // Crops 8 rows from the top, or from ih-8, and area-scales them to 8x1, which gives 24
        // bytes at 3 per pixel.
        return FfmpegRuns.rgb(video, 0.5, "crop=iw:8:0:" + (bottom ? "ih-8" : "0") + ",scale=8:1:flags=area");
    }

    private static boolean symmetric(byte[] rgb) {
        // Compares the first four pixels (12 bytes) with their mirrors. For example, i = 4 is
        // pixel 1's green, mirrored to (7-1)*3+1 = 19, which is pixel 6's green.
        for (int i = 0; i < 12; i++) {
            int mirrored = (7 - i / 3) * 3 + i % 3;
            // & 255 reads each byte as 0 to 255; a difference above 40 in any channel counts as
            // not symmetric.
            if (Math.abs((rgb[i] & 255) - (rgb[mirrored] & 255)) > 40) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void rightAndLeftMirrorTheHalvesWithTheLogoOnlyWhenAsked() throws Exception {
        MirrorVideoActivity activity = open();
        TrimJobs.screen(activity.getWindow().getDecorView(), "mirror");
        activity.findViewById(R.id.mirror_save).performClick();
        // the logo pass reads the size of the first pass's file, so that file is made known
        // before the main thread may go on
        for (int i = 0; i < 1200 && activity.processDone == 0; i++) {
            Thread.sleep(50);
        }
        // folderPath holds the first pass's output, registered so the logo pass can read its size.
        DeviceMedia.register(new File(activity.folderPath));
        File withLogo = new File(TrimJobs.nextScreen(activity, () -> { }).getData().toString());
        assertTrue(symmetric(row(withLogo, false)));
        // The logo in the bottom rows breaks the symmetry there.
        assertTrue(!symmetric(row(withLogo, true)));

        File right = saveWithoutLogo(activity);
        // Switches to left mirroring before the second no-logo save.
        activity.findViewById(R.id.btnleft).performClick();
        File left = saveWithoutLogo(activity);

        assertTrue(symmetric(row(right, true)) && symmetric(row(left, true)));
        // Byte 1 is the first pixel's green. It differs by more than 100 between the two files, so
        // each mirrors a different half.
        assertTrue(Math.abs((row(right, false)[1] & 255) - (row(left, false)[1] & 255)) > 100);
        assertEquals(2.0, FfmpegRuns.duration(left), 0.2);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(
                List.of(withLogo.getPath(), right.getPath(), left.getPath())));
    }

    @Test
    public void verticalModeTakesAnOddHalfWidth() throws Exception {
        MirrorVideoActivity activity = open();
        activity.findViewById(R.id.btnbottom).performClick();
        File bottom = saveWithoutLogo(activity);
        // The odd 427 half still yields an even 428-wide frame at the full 480 height.
        assertEquals("428,480", TrimJobs.probe(bottom, "stream=width,height"));
    }
}
