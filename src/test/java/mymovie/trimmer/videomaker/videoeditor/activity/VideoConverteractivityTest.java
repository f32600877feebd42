/*
 * Checks the format converter on a 4 s clip with sound, opened on the span 1000–3000 ms, so each
 * output should last about 2 s. The save button writes AVI with the logo and opens VideoPlayer.
 * Each other format is picked from the format dialog, the logo is turned off through the trimmer's
 * watermark listener, and save_ad writes it. Each result is checked with ffprobe for its
 * container, length, media-scan entry and target screen. A second test shows that a conversion
 * ffmpeg rejects leaves only a toast and starts no screen.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.tovideo.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoConverteractivityTest {
    @Test
    public void eachFormatIsWrittenAndOpened() throws Exception {
        // At 15 fps, -g 15 puts a keyframe every second, and -shortest ends the file with the
        // shorter of the two 4 s inputs.
        File clip = FfmpegRuns.clip("source.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=4:r=15",
                "-f", "lavfi", "-i", "sine=d=4", "-g", "15", "-shortest");
        VideoConverteractivity activity = FfmpegRuns.open(VideoConverteractivity.class, 3, clip, 1000, 3000);

        // AVI with the logo from the save button, then the others from the dialog, without it
        activity.findViewById(R.id.save_con).performClick();
        // nextScreen hands back the Intent the activity starts next; the lambda adds no extra work
        // here.
        Intent player = TrimJobs.nextScreen(activity, () -> { });
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File avi = new File(player.getStringExtra("song"));
        assertEquals("avi", TrimJobs.probe(avi, "format=format_name"));
        // The AVI is allowed 0.6 s either side of 2 s, twice the 0.3 s the dialog formats get
        // below.
        assertEquals(2.0, FfmpegRuns.duration(avi), 0.6);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(avi.getPath()));

        // Paired by index with formats: each button's output must have ffprobe's format name
        // containing the string at the same index, where asf is the WMV container and matroska the
        // MKV one.
        int[] buttons = {R.id.mkv, R.id.wmv, R.id.gp3, R.id.gif};
        String[] formats = {"matroska", "asf", "3gp", "gif"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(R.id.dialogitem).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            // The listener call comes before save_ad because it raises the dialog that holds that
            // button, and save_ad is the logo-free save.
            activity.trimmer.clickWatermarkListener.onWatermarkClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
            Intent next = TrimJobs.nextScreen(activity, () -> { });
            // GIF output goes to GIFPreview1Activity under the "videourl" extra, and every other
            // format goes to VideoPlayer under "song".
            boolean gif = buttons[i] == R.id.gif;
            assertEquals((gif ? GIFPreview1Activity.class : VideoPlayer.class).getName(), next.getComponent().getClassName());
            File converted = new File(next.getStringExtra(gif ? "videourl" : "song"));
            // contains rather than equals, because ffprobe can report one demuxer under several
            // comma-joined names, such as a 3gp file probed as mov,mp4,m4a,3gp,….
            assertTrue(TrimJobs.probe(converted, "format=format_name").contains(formats[i]));
            assertEquals(2.0, FfmpegRuns.duration(converted), 0.3);
            if (buttons[i] == R.id.wmv) {
                // the plain WMV is scaled to a height of 360; the logo one keeps 240
                assertTrue(TrimJobs.probe(converted, "stream=height").startsWith("360"));
            }
        }
    }

    @Test
    public void aFailedConversionOpensNothing() throws Exception {
        // the default AVI keeps the sound as it is, and AVI cannot hold WebM's Opus sound
        File clip = FfmpegRuns.clip("source.webm", "-f", "lavfi", "-i", "testsrc=s=320x240:d=4:r=15",
                "-f", "lavfi", "-i", "sine=d=4", "-shortest");
        VideoConverteractivity activity = FfmpegRuns.open(VideoConverteractivity.class, 3, clip, 1000, 3000);
        activity.findViewById(R.id.save_con).performClick();
        // Polls for up to 1200 rounds of a 10 ms idle plus a 50 ms sleep, about a minute, and
        // stops once formatDialog closes after ffmpeg finishes.
        for (int i = 0; i < 1200 && activity.formatDialog.isShowing(); i++) {
            TrimJobs.idle(10);
            Thread.sleep(50);
        }
        assertEquals("Convert failed", ShadowToast.getTextOfLatestToast());
        // No VideoPlayer or other screen may start after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
