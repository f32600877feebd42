/*
 * Robolectric tests of the compress tools. They cover trimming on CompressTrimActivity or
 * SlowTrimActivity, compressing on CompressActivity at each level or at a custom size, burning the
 * logo in, and the failure and teardown paths. Each test first writes a fresh 6 s 1280x720 clip
 * and registers it with DeviceMedia. open registers the path the intent carries, builds the
 * screen, prepares its video view and idles. Each output is found through the next started
 * activity's intent, checked against the media scanner's saved paths, and probed for frame size
 * and duration. Because the screens write paths with doubled slashes, register also records those
 * exact strings in the media player and metadata retriever shadows.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.drag;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.nextScreen;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.probe;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
    /**
     * Keeps the controller from the last open so that a test can drive the lifecycle, as
     * playbackTimersEndWithTheScreen does.
     */
    private ActivityController<CompressActivity> screen;

    @Before
    public void makeClip() throws Exception {
        // Written anew before every test, so a test that deletes it does not affect the others.
        clip = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), "1280x720", 6);
        DeviceMedia.register(clip);
    }

    /**
     * The screens write paths with "//" in them; the media stand-in knows a file by its plain path,
     * so the path as the screen gives it is registered as well.
     */
    private static void register(String path) throws Exception {
        // Registers the file under its normalized path and keeps the returned duration, width and
        // height.
        DeviceMedia.Facts facts = DeviceMedia.register(new File(path));
        // The same facts are added under the raw string, so a lookup that uses the doubled slashes
        // still finds them. The duration is cast to int for MediaInfo, and its second argument,
        // the preparation delay, is 0.
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) facts.durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + facts.durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + facts.width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + facts.height);
    }

    private CompressActivity open(Intent intent) throws Exception {
        // The screen reads its input from the song extra, so that path is registered before the
        // screen is built.
        register(intent.getStringExtra("song"));
        screen = Robolectric.buildActivity(CompressActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CompressActivity.class)).setup();
        CompressActivity activity = screen.get();
        DeviceMedia.prepare(activity.videoView);
        // Half a second of idling lets the screen finish loading before clicks.
        idle(500);
        return activity;
    }

    /** Runs the no-logo save (logo icon, then save_ad) and returns the file ShareActivity opens. */
    private static File saveWithoutLogo(CompressActivity activity) throws Exception {
        activity.findViewById(R.id.bitmap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        // nextScreen gets an empty step because nothing needs registering between polls.
        return shared(nextScreen(activity, () -> { }));
    }

    /** The file ShareActivity opens, once the screen has handed it to the media scanner. */
    private static File shared(Intent share) {
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(share.getData().toString()));
        // The share data is a plain path string, not a file URI, so it is turned straight into a
        // File.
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
        // Waits for the trim job to end and the compress screen to start.
        Intent next = nextScreen(trim, () -> { });
        assertEquals(CompressActivity.class.getName(), next.getComponent().getClassName());
        File trimmed = new File(next.getStringExtra("song"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(next.getStringExtra("song")));
        // 2.4 s to 5.4 s gives about 3 s.
        assertEquals(3.0, Double.parseDouble(probe(trimmed, "format=duration")), 0.3);
        long trimmedSize = trimmed.length();   // the temp folder is cleared after the logo pass

        CompressActivity compress = open(next);
        // Each entry holds a button, then the expected width and height. The high level expects
        // the smallest frame, 320x240, and low expects 720x480.
        int[][] levels = {{R.id.btnhigh, 320, 240}, {R.id.btnlow, 720, 480}, {R.id.btnmedium, 640, 480}};
        for (int[] level : levels) {
            compress.findViewById(level[0]).performClick();
            // The estimate is read before saving, as text such as "1.5 MB".
            String estimate = ((TextView) compress.findViewById(R.id.textcompressSize)).getText().toString();
            File out = saveWithoutLogo(compress);
            assertEquals(level[1] + "," + level[2], probe(out, "stream=width,height"));
            assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.3);
            assertTrue(out.length() < trimmedSize);
            // The text minus " MB", times 1048576, gives bytes. It must be within a factor of two
            // of the real size; for example, a 2 MB estimate passes for files between 1 MB and 4
            // MB.
            double estimatedBytes = Double.parseDouble(estimate.replace(" MB", "")) * 1048576;
            assertTrue(estimate, estimatedBytes > out.length() / 2.0 && estimatedBytes < out.length() * 2.0);
        }
        screen(compress.getWindow().getDecorView(), "compress_levels");

        // Done: compress, then burn the logo in; the second pass reads the first one's frame size
        Set<String> known = new HashSet<>();
        compress.process = null;   // the last save's run; a pass's file is registered once its run ends
        compress.findViewById(R.id.compress_done).performClick();
        // The trailing double slash matches how the screen writes the path, so register stores
        // that exact string.
        String tempDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/VideoEditor/Temp//";
        File withLogo = shared(nextScreen(compress, () -> {
            try {
                // Reads the current run on every poll. Once it has exited, each new file in the
                // temp folder is registered, so the next pass can read its frame size.
                Process run = compress.process;
                if (run != null) {
                    run.waitFor();
                    for (String name : new File(tempDir).list()) {
                        if (known.add(name)) {
                            register(tempDir + name);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        // 640x480 comes from the last level clicked in the loop, medium, which Done carries over.
        assertEquals("640,480", probe(withLogo, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(withLogo, "format=duration")), 0.3);
        assertTrue(withLogo.length() < trimmedSize);
    }

    @Test
    public void aTrimFrontScreenHandsTheTrimmedClipOnAndClosesWithItsResult() throws Exception {
        SlowTrimActivity trim = Robolectric.buildActivity(SlowTrimActivity.class,
                new Intent().putExtra("song", clip.getAbsolutePath())).setup().get();
        idle(1000);
        drag(trim.findViewById(R.id.timeLineBar), 1, 50);   // 0 to 3 s
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent next = nextScreen(trim, () -> { });
        // The slow trim hands on to SlowSpeedActivity, with the trimmed file as the intent data.
        assertEquals(SlowSpeedActivity.class.getName(), next.getComponent().getClassName());
        File trimmed = new File(next.getData().toString());
        assertEquals(3.0, Double.parseDouble(probe(trimmed, "format=duration")), 0.3);

        // A RESULT_OK from the next screen makes the trim screen finish with the same code.
        shadowOf(trim).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(trim.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
    }

    @Test
    public void aCustomSizeBecomesTheBitRateAndEmptyOrZeroIsRefused() throws Exception {
        CompressActivity compress = open(new Intent().putExtra("song", clip.getAbsolutePath()));
        compress.findViewById(R.id.btncustom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText size = dialog.findViewById(R.id.editTextDialogUserInput);
        // Zero is refused: the hint becomes Invalid Value and the dialog stays open.
        size.setText("0");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Invalid Value", size.getHint().toString());
        assertTrue(dialog.isShowing());
        // An empty value closes the dialog without applying it. customSizeMb still holds "0" from
        // the entry before, and the level is not set to 9.
        size.setText("");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("0", CompressActivity.customSizeMb);
        assertNotEquals(9, compress.compressionLevel);

        compress.findViewById(R.id.btncustom).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("2");
        dialog.findViewById(R.id.ok_button).performClick();
        // A valid 2 shows as the estimate "2 MB".
        assertEquals("2 MB", ((TextView) compress.findViewById(R.id.textcompressSize)).getText().toString());
        File out = saveWithoutLogo(compress);
        // 2 MB over 6 s: 2 * 8192 / 6 = 2730 kbit/s, less 128 for the sound, in bit/s
        String rate = String.valueOf((2 * 8192 / 6 - 128) * 1024);
        // The command must hold -b:v, the rate and -maxrate; containsAll does not check their
        // order.
        assertTrue(Arrays.asList(compress.ffmpegCommand).containsAll(Arrays.asList("-b:v", rate, "-maxrate")));
        // A custom size keeps the source frame size.
        assertEquals("1280,720", probe(out, "stream=width,height"));
    }

    @Test
    public void aRunThatFailsSaysSoAndOpensNoResult() throws Exception {
        CompressActivity compress = open(new Intent().putExtra("song", clip.getAbsolutePath()));
        assertTrue(clip.delete());   // the clip is no longer on storage when the user saves
        compress.findViewById(R.id.bitmap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        // The save fails on the missing file. Done is then tried and must fail too, which gives a
        // second toast.
        awaitFailure(compress, 1);
        compress.findViewById(R.id.compress_done).performClick();
        awaitFailure(compress, 2);
    }

    private static void awaitFailure(CompressActivity compress, int toasts) throws Exception {
        // Polls up to 1200 rounds of idling plus a 50 ms sleep, about a minute. It stops early
        // once the wanted toast count is reached or any activity has started.
        for (int i = 0; i < 1200 && ShadowToast.shownToastCount() < toasts
                && shadowOf(compress).peekNextStartedActivity() == null; i++) {
            idle(10);
            Thread.sleep(50);
        }
        assertNull(shadowOf(compress).peekNextStartedActivity());
        assertEquals("Compress failed", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be dismissed on failure.
        assertFalse(compress.processDialog.isShowing());
    }

    @Test
    public void playbackTimersEndWithTheScreen() throws Exception {
        CompressActivity compress = open(new Intent().putExtra("song", clip.getAbsolutePath()));
        compress.findViewById(R.id.videoplaybtn).performClick();
        idle(500);
        // Tears the screen down through the controller that open kept.
        screen.pause().stop().destroy();
        // After destroy, no time updater stays queued, and the throttled handler holds neither a
        // message with code 0 nor its flush runnable.
        assertFalse(compress.handler.hasCallbacks(compress.timeUpdater));
        assertFalse(compress.throttledHandler.hasMessages(0)
                || compress.throttledHandler.hasCallbacks(compress.throttledHandler.flushRunnable));
    }
}
