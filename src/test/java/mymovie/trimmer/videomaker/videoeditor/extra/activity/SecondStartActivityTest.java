/*
 * Checks the home screen in two ways. Every tool button must start VideoListActivity with its own
 * index as the "position" extra, while an ad counter cycles with each tap. Pausing and resuming
 * must reset the shared editing state in MyApplication and delete temp images above a size limit.
 */
package mymovie.trimmer.videomaker.videoeditor.extra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import data.MediaStorage;

import java.io.File;
import java.io.FileOutputStream;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.VideoListActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SecondStartActivityTest {
    /**
     * Order matters: a button's index in this array is the "position" extra its tap must send, so
     * reordering or inserting entries changes what each tap is expected to carry.
     */
    private static final int[] TOOLS = {R.id.img_trim, R.id.img_watermark, R.id.img_mirror, R.id.img_convert,
            R.id.img_reverse, R.id.img_filter, R.id.img_collage, R.id.img_crop, R.id.img_mute, R.id.img_motion,
            R.id.img_spitter, R.id.img_gif, R.id.img_merge, R.id.img_compress, R.id.img_avm, R.id.img_vtomp3,
            R.id.img_itov, R.id.img_vtoi};

    @Test
    public void eachToolOpensTheVideoListWithItsPositionAndEveryOtherTapTriesAnAd() {
        SecondStartActivity home = Robolectric.buildActivity(SecondStartActivity.class).setup().get();

        for (int i = 0; i < TOOLS.length; i++) {
            // an ad is tried when the counter stands at 0 or 2: taps 1, 3, 5 ...
            home.findViewById(TOOLS[i]).performClick();

            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("position", -1));
            // The counter wraps modulo 4: after tap i + 1 it reads (i + 1) % 4, so after the
            // fourth tap (i = 3) it is back to 0.
            assertEquals((i + 1) % 4, home.adTickCount);
        }
    }

    /**
     * Writes size zero bytes to dir/name, replacing any existing file, so each test file has an
     * exact, known length.
     */
    private static File write(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void resumingResetsTheEditingStateAndPrunesLargeTempImages() throws Exception {
        ActivityController<SecondStartActivity> controller = Robolectric.buildActivity(SecondStartActivity.class).setup();
        MediaStorage.tempDir.mkdirs();
        // The sizes straddle the pruning limit: the .jpg at 1025 bytes is one byte over 1024 and
        // must go, while the .png at exactly 1024 stays. The 4096-byte .txt shows that a non-image
        // file is left even when larger.
        File large = write(MediaStorage.tempDir, "frame.jpg", 1025);
        File small = write(MediaStorage.tempDir, "thumb.png", 1024);
        File text = write(MediaStorage.tempDir, "video.txt", 4096);
        MyApplication app = MyApplication.getInstance();
        // Each shared value is set away from its default, so the resume can be seen to reset it:
        // isEditing to false, duration to 2.0, musicPath cleared and frameIndex to -1.
        app.isEditing = true;
        MyApplication.duration = 5.0F;
        MyApplication.musicPath = "/sdcard/song.mp3";
        MyApplication.frameIndex = 3;

        // Pausing and then resuming runs onResume again on an activity that is already set up, and
        // that pass does the reset and the pruning.
        controller.pause().resume();

        assertFalse(large.exists());
        assertTrue(small.exists());
        assertTrue(text.exists());
        assertFalse(app.isEditing);
        assertEquals(2.0F, MyApplication.duration, 0);
        assertEquals("", MyApplication.musicPath);
        assertEquals(-1, MyApplication.frameIndex);
    }
}
