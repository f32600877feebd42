/*
 * Checks the frame grabber on a 4 s, 320x240 clip opened on the span 1000–3000 ms with one image
 * per second. The first test runs it once with the logo (btnDone) and once without it (watermark
 * listener, then save_ad), and counts the images, which pile up in VideoEditor/Images across both
 * runs. The failure test sets an interval of 0 and expects a toast while the screen stays open.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideotoImagesActivityTest {
    private VideotoImagesActivity open(File clip) {
        // List position 17 and the span 1000–3000 ms, a 2 s range.
        VideotoImagesActivity activity = FfmpegRuns.open(VideotoImagesActivity.class, 17, clip, 1000, 3000);
        // One image for each second of the range.
        activity.edtSecond.setText("1");
        return activity;
    }

    /** The images written so far, each checked to be a picture of the source's size. */
    private static int images() throws Exception {
        // Every run writes into this one folder, so the count includes earlier runs of the same
        // test.
        File[] files = new File(Environment.getExternalStorageDirectory(), "VideoEditor/Images").listFiles();
        for (File image : files) {
            // Every image must keep the source size of 320x240, with or without the logo.
            assertEquals("320,240", TrimJobs.probe(image, "stream=width,height"));
        }
        return files.length;
    }

    @Test
    public void twoSecondsGiveAnImageASecondWithAndWithoutTheLogo() throws Exception {
        File clip = FfmpegRuns.clip("scene.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=4:r=15", "-g", "15");
        VideotoImagesActivity withLogo = open(clip);
        withLogo.findViewById(R.id.btnDone).performClick();
        FfmpegRuns.awaitFinish(withLogo);
        // A 2 s range at one image per second gives 2 images.
        assertEquals(2, images());

        VideotoImagesActivity plain = open(clip);
        plain.trimmer.clickWatermarkListener.onWatermarkClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        FfmpegRuns.awaitFinish(plain);
        // 2 more from the logo-free run, 4 in total.
        assertEquals(4, images());
    }

    @Test
    public void aFailedRunReturnsNoResult() throws Exception {
        VideotoImagesActivity activity = open(FfmpegRuns.clip("scene.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=4:r=15"));
        // An interval of 0 seconds, set after open has put in 1.
        activity.edtSecond.setText("0");
        activity.findViewById(R.id.btnDone).performClick();
        // Polls for up to about a minute while progressDialog is showing.
        for (int i = 0; i < 1200 && activity.progressDialog.isShowing(); i++) {
            TrimJobs.idle(10);
            Thread.sleep(50);
        }
        assertEquals("Images failed", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open and is not finishing.
        assertFalse(activity.isFinishing());
    }
}
