package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Test
    public void sharesTheClipThroughTheProviderAndGoesHome() throws Exception {
        File clip = VideoListActivityTest.clip(new File(Environment.getExternalStorageDirectory(), "VideoEditor"), "Trim_1.mp4", System.currentTimeMillis());
        // The data is a bare filesystem path parsed as a Uri, not a content URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(Uri.parse(clip.getAbsolutePath()));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        share.findViewById(R.id.ivshare6).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The external storage root maps to the provider's "external" path, and the file keeps its
        // VideoEditor/Trim_1.mp4 path under it.
        assertEquals("content://mymovie.trimmer.videomaker.videoeditor.provider/external/VideoEditor/Trim_1.mp4", stream.toString());

        File tmpImg = new File(Environment.getExternalStorageDirectory(), "VideoEditor/TMPIMG");
        // Puts a subfolder and a file in TMPIMG. That TMPIMG no longer exists afterwards then
        // shows the home button deletes the folder together with its contents.
        new File(tmpImg, "logo").mkdirs();
        new File(tmpImg, "tmp.png").createNewFile();
        share.findViewById(R.id.ichome).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
        assertFalse(tmpImg.exists());
    }
}
