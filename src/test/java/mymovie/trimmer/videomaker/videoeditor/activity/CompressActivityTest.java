package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.drag;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.nextScreen;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.probe;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import device.DeviceMedia;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressActivityTest {
    private File clip;

    @Before
    public void makeClip() throws Exception {
        clip = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), "1280x720", 6);
        DeviceMedia.register(clip);
    }

    private CompressActivity open(Intent intent) throws Exception {
        DeviceMedia.register(new File(intent.getStringExtra("song")));
        CompressActivity activity = Robolectric.buildActivity(CompressActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CompressActivity.class)).setup().get();
        DeviceMedia.prepare(activity.videoView);
        idle(500);
        return activity;
    }

    /** Runs the no-logo save (logo icon, then save_ad) and returns the file ShareActivity opens. */
    private static File saveWithoutLogo(CompressActivity activity) throws Exception {
        activity.findViewById(R.id.bitmap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        return shared(nextScreen(activity, () -> { }));
    }

    private static File shared(Intent share) {
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return new File(share.getData().toString());
    }

    @Test
    public void compressesTheTrimmedRangeAtEachLevel() throws Exception {
        CompressTrimActivity trim = Robolectric.buildActivity(CompressTrimActivity.class,
                new Intent().putExtra("song", clip.getAbsolutePath())).setup().get();
        idle(1000);
        RangeSeekBarView bar = trim.findViewById(R.id.timeLineBar);
        drag(bar, 0, 40);   // 2.4 s
        drag(bar, 1, 90);   // 5.4 s
        screen(trim.getWindow().getDecorView(), "compress_trim");
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent next = nextScreen(trim, () -> { });
        assertEquals(CompressActivity.class.getName(), next.getComponent().getClassName());
        File trimmed = new File(next.getStringExtra("song"));
        assertEquals(3.0, Double.parseDouble(probe(trimmed, "format=duration")), 0.3);

        CompressActivity compress = open(next);
        int[][] levels = {{R.id.btnhigh, 320, 240}, {R.id.btnlow, 720, 480}, {R.id.btnmedium, 640, 480}};
        for (int[] level : levels) {
            compress.findViewById(level[0]).performClick();
            String estimate = ((TextView) compress.findViewById(R.id.textcompressSize)).getText().toString();
            File out = saveWithoutLogo(compress);
            assertEquals(level[1] + "," + level[2], probe(out, "stream=width,height"));
            assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.3);
            assertTrue(out.length() < trimmed.length());
            double estimatedBytes = Double.parseDouble(estimate.replace(" MB", "")) * 1048576;
            assertTrue(estimate, estimatedBytes > out.length() / 2.0 && estimatedBytes < out.length() * 2.0);
        }
        screen(compress.getWindow().getDecorView(), "compress_levels");

        // Done: compress, then burn the logo in; the second pass reads the first one's size
        Set<File> known = new HashSet<>();
        compress.findViewById(R.id.compress_done).performClick();
        File withLogo = shared(nextScreen(compress, () -> {
            File[] temp = new File(Environment.getExternalStorageDirectory(), "VideoEditor/Temp").listFiles();
            if (compress.process != null && !compress.process.isAlive() && temp != null) {
                for (File file : temp) {
                    if (known.add(file)) {
                        DeviceMedia.register(file);
                    }
                }
            }
        }));
        assertEquals("640,480", probe(withLogo, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(withLogo, "format=duration")), 0.3);
        assertTrue(withLogo.length() < trimmed.length());
    }

    @Test
    public void aCustomSizeBecomesTheBitRateAndEmptyOrZeroIsRefused() throws Exception {
        CompressActivity compress = open(new Intent().putExtra("song", clip.getAbsolutePath()));
        compress.findViewById(R.id.btncustom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText size = dialog.findViewById(R.id.editTextDialogUserInput);
        size.setText("0");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Invalid Value", size.getHint().toString());
        assertTrue(dialog.isShowing());
        size.setText("");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("0", CompressActivity.customSizeMb);

        compress.findViewById(R.id.btncustom).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("2");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("2 MB", ((TextView) compress.findViewById(R.id.textcompressSize)).getText().toString());
        File out = saveWithoutLogo(compress);
        // 2 MB over 6 s: 2 * 8192 / 6 = 2730 kbit/s, less 128 for the sound, in bit/s
        String rate = String.valueOf((2 * 8192 / 6 - 128) * 1024);
        assertTrue(Arrays.asList(compress.ffmpegCommand).containsAll(Arrays.asList("-b:v", rate, "-maxrate")));
        assertEquals("1280,720", probe(out, "stream=width,height"));
    }
}
