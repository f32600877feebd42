/*
 * Turns a 4 s moving test pattern into a GIF through GifVideoActivity, opened at home position 11
 * with a 1 to 3 s range. It then checks the preview screen's share and home actions.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifVideoActivityTest {
    @Test
    public void rangeBecomesAGifThatIsPreviewedAndShared() throws Exception {
        File clip = FfmpegRuns.clip("moving.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=4:r=15", "-g", "15");
        GifVideoActivity activity = FfmpegRuns.open(GifVideoActivity.class, 11, clip, 1000, 3000);

        // mute_save starts the GIF job, and nextScreen waits for the preview screen.
        activity.findViewById(R.id.mute_save).performClick();
        Intent preview = TrimJobs.nextScreen(activity, () -> { });
        assertEquals(GIFPreview1Activity.class.getName(), preview.getComponent().getClassName());
        File gif = new File(preview.getStringExtra("videourl"));
        assertEquals("gif", TrimJobs.probe(gif, "format=format_name"));
        // 1000 to 3000 ms gives about 2 s.
        assertEquals(2.0, FfmpegRuns.duration(gif), 0.3);

        GIFPreview1Activity screen = Robolectric.buildActivity(GIFPreview1Activity.class, preview).setup().get();
        TrimJobs.screen(screen.getWindow().getDecorView(), "gif_preview");
        screen.findViewById(R.id.ivshare6).performClick();
        // The started activity carries the actual share intent in its EXTRA_INTENT extra.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        // The GIF is shared through a content URI, not a file path.
        assertEquals("content", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        screen.findViewById(R.id.ichome).performClick();
        // Home closes the preview with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
