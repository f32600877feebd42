/*
 * Exercises WatermarkActivity on real clips generated by ffmpeg. The tests cover a plain export, a
 * failing export, paused playback, the layout of a portrait clip, picking a sticker, and burning
 * text plus a sticker in through both the one-pass and two-pass exports. Helpers shell out to
 * ffmpeg and ffprobe, which must be installed, and poll the activity's export process before
 * pumping the main looper for the result activity. Output frames are compared pixel by pixel
 * against the source and the overlay layer.
 */
package mymovie.trimmer.videomaker.videoeditor.videowatermark;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import data.MediaStorage;
import device.DeviceMedia;
import device.PhoneMediaPlayer;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.VideoListActivity;
import overlay.StickerOverlayView;
import overlay.TextOverlayView;
import stickers.StickerResources;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneMediaPlayer.class)
public class WatermarkActivityTest {
    /**
     * W and H are the default clip size and the size every extracted frame is scaled to, so all
     * byte offsets into frame buffers are computed from them.
     */
    static final int W = 640, H = 360;

    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).start();
        byte[] out;
        // Stdout is read to the end before waitFor, so a large raw frame cannot fill the pipe and
        // stall the process; a non-zero exit fails with the command line as the message.
        try (InputStream in = p.getInputStream()) {
            out = in.readAllBytes();
        }
        p.getErrorStream().transferTo(System.err);
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out;
    }

    /** The first frame from the start on, as raw pixels (rgb24 or rgba). */
    static byte[] frame(String path, String start, String pixFmt) throws Exception {
        // -ss before -i seeks to start seconds, and one frame is scaled to W x H; rgb24 yields 640
        // x 360 x 3 = 691200 bytes and rgba 640 x 360 x 4 = 921600.
        return run("ffmpeg", "-v", "error", "-ss", start, "-i", path, "-frames:v", "1", "-s", W + "x" + H,
                "-f", "rawvideo", "-pix_fmt", pixFmt, "-");
    }

    static WatermarkActivity open() throws Exception {
        return open(W, H);
    }

    static WatermarkActivity open(int w, int h) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        clip.getParentFile().mkdirs();
        // A 2 s solid-colour clip at 15 fps with a keyframe every 15 frames, that is, one each
        // second.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=0x2050a0:s=" + w + "x" + h + ":d=2:r=15",
                "-g", "15", "-pix_fmt", "yuv420p", clip.getPath());
        DeviceMedia.register(clip);
        WatermarkActivity activity = Robolectric.buildActivity(WatermarkActivity.class,
                VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 1, clip.getPath())).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps the sticker button, picks the sticker at index in NewStickerActivity and hands the result back. */
    static void pickSticker(WatermarkActivity activity, int index) {
        activity.findViewById(R.id.sticker).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        NewStickerActivity picker = Robolectric.buildActivity(NewStickerActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(R.id.stickerGrid);
        // Clicks the grid child at index; the picker must finish with RESULT_OK. The result is
        // handed back with null data, so the chosen sticker travels through StickerResources.
        grid.performItemClick(grid.getChildAt(index), index, index);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
    }

    static String awaitShare(WatermarkActivity activity) throws InterruptedException {
        // Polls for up to 600 x 100 ms = 60 s and keeps waiting while the export process is alive.
        // Once it is not, the helper registers any finished output, pumps the looper and returns
        // the path of a request-99 result as soon as one appears.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(100);
            if (activity.process != null && activity.process.isAlive()) {
                continue;
            }
            if (activity.outputPath != null && new File(activity.outputPath).exists()) {
                // The first pass's video, which the second pass measures, as the phone knows it.
                DeviceMedia.register(activity.outputPath);
            }
            shadowOf(getMainLooper()).idle();
            ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
            if (share != null) {
                assertEquals(99, share.requestCode);
                return share.intent.getData().getPath();
            }
        }
        throw new AssertionError("no result");
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        // The screen is drawn before the user touches it.
        view.getRootView().draw(new Canvas(Bitmap.createBitmap(view.getRootView().getWidth(),
                view.getRootView().getHeight(), Bitmap.Config.ARGB_8888)));
        // All three events share downTime t and step 50 ms apart, forming one gesture that moves
        // straight from (x0, y0) to (x1, y1).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(getMainLooper()).idle();
    }

    static double duration(String path) throws Exception {
        // ffprobe prints only the container duration with no key or header, so the trimmed output
        // parses directly as seconds.
        return Double.parseDouble(new String(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path)).trim());
    }

    @Test
    public void exportWithoutOverlaysKeepsTheVideo() throws Exception {
        WatermarkActivity activity = open();
        activity.findViewById(R.id.compress_done).performClick();
        String output = awaitShare(activity);
        // The export keeps the 2 s length to within 0.1 s, and the output is handed to the media
        // scanner.
        assertEquals(2.0, duration(output), 0.1);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output));
    }

    @Test
    public void failedExportOpensNoResult() throws Exception {
        WatermarkActivity activity = open();
        // The video is removed from storage while the screen is open.
        new File(activity.inputPath).delete();
        activity.findViewById(R.id.compress_done).performClick();
        // Waits up to 60 s for the progress dialog to close after the export fails; afterwards no
        // result may be started and the failure toast must show.
        for (int i = 0; i < 600 && activity.processDialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(activity.processDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Watermark failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedPlaybackKeepsItsPosition() throws Exception {
        WatermarkActivity activity = open();
        DeviceMedia.prepare(activity.videoView);
        activity.seekVideo.setProgress(1000);
        activity.btnPlay.performClick();
        activity.ivLogo.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // After play and a tap on the logo badge, 300 ms of looper time passes and the progress
        // must still read 1000.
        assertEquals(1000, activity.seekVideo.getProgress());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void portraitVideoFitsANarrowScreen() throws Exception {
        WatermarkActivity activity = open(288, 320);
        int width = activity.videoContainer.getLayoutParams().width;
        assertEquals(activity.videoLayout.getWidth(), width);
        // On a 360 x 640 dp screen a 288 x 320 clip (ratio 0.9) gets a container as wide as
        // videoLayout, with width / height within 0.01 of 0.9.
        assertEquals(0.9, (double) width / activity.videoContainer.getLayoutParams().height, 0.01);
    }

    @Test
    public void pickedStickerIsLaidOverTheVideo() throws Exception {
        WatermarkActivity activity = open();
        pickSticker(activity, 2);
        // Grid index 2 selects StickerResources.stickers[2]; the new overlay is the single child
        // of frmSticker, becomes currentSticker and starts in edit mode.
        assertEquals(StickerResources.stickers[2], StickerResources.selectedSticker);
        assertEquals(1, activity.frmSticker.getChildCount());
        StickerOverlayView sticker = (StickerOverlayView) activity.frmSticker.getChildAt(0);
        assertEquals(activity.currentSticker, sticker);
        assertTrue(sticker.inEdit);
    }

    @Test
    public void textAndStickerAreBurnedInByBothExports() throws Exception {
        WatermarkActivity activity = open();
        activity.findViewById(R.id.addtext).performClick();
        shadowOf(getMainLooper()).idle();
        activity.edText.setText("Hello");
        activity.ivDone.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.frmSticker.getChildAt(0) instanceof TextOverlayView);
        pickSticker(activity, 0);
        // The sticker starts centred over the text: drag it to the left.
        int w = activity.frmSticker.getWidth(), h = activity.frmSticker.getHeight();
        // Moves the sticker from the centre to one sixth of the width along the same row, so it no
        // longer hides the text.
        drag(activity.frmSticker, w / 2f, h / 2f, w / 6f, h / 2f);

        // Without the logo (its badge, then save): one pass.
        activity.ivLogo.performClick();
        activity.createDialog.findViewById(R.id.save_ad).performClick();
        String single = awaitShare(activity);
        // txtPercent must read at least 90 once the export is done.
        assertTrue(Integer.parseInt(activity.txtPercent.getText().toString()) >= 90);
        // With the logo: two passes.
        activity.findViewById(R.id.compress_done).performClick();
        String twoPass = awaitShare(activity);
        assertTrue(Integer.parseInt(activity.txtPercent.getText().toString()) >= 90);

        byte[] source = frame(activity.currentInputPath, "1", "rgb24");
        // The overlay layer the activity wrote to stickerDir is read as rgba, so its alpha marks
        // which pixels the text and sticker cover.
        byte[] layer = frame(new File(MediaStorage.stickerDir, "stickerimage.png").getPath(), "0", "rgba");
        for (String output : new String[]{single, twoPass}) {
            assertEquals(2.0, duration(output), 0.1);
            byte[] out = frame(output, "1", "rgb24");
            int covered = 0, changed = 0, white = 0;
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // diff becomes the largest per-channel difference between the output and
                    // source pixel.
                    int i = y * W + x, diff = 0;
                    for (int c = 0; c < 3; c++) {
                        diff = Math.max(diff, Math.abs((out[i * 3 + c] & 255) - (source[i * 3 + c] & 255)));
                    }
                    // Fully opaque layer pixels must mostly change, over 80% of them by more than
                    // 40. Elsewhere, away from the overlay fringe and outside the bottom-right
                    // logo box (logo size plus 8 px), pixels must stay within 16 of the source.
                    if ((layer[i * 4 + 3] & 255) == 255) {
                        covered++;
                        // The AND of R, G and B masked to a byte is 255 only when all three are
                        // 255, so only pure white opaque pixels count as text.
                        white += (layer[i * 4] & layer[i * 4 + 1] & layer[i * 4 + 2] & 255) == 255 ? 1 : 0;
                        changed += diff > 40 ? 1 : 0;
                    } else if (!nearOpaque(layer, x, y)
                            && !(x >= W - activity.logoWidth - 8 && y >= H - activity.logoHeight - 8)) {
                        assertTrue(output + " changed at " + x + "," + y, diff <= 16);
                    }
                }
            }
            assertTrue("text shows", white > 100);
            assertTrue(changed + " of " + covered, changed > covered * 0.8);
        }
    }

    /** Whether a pixel of the overlay layer lies within 8 px of a drawn one (encoder fringe). */
    static boolean nearOpaque(byte[] layer, int x, int y) {
        // Steps 2 px over plus or minus 8 px in both directions (a 9 x 9 grid) and skips points
        // off the frame; any non-zero alpha counts, so faint edges widen the excluded zone too.
        for (int dy = -8; dy <= 8; dy += 2) {
            for (int dx = -8; dx <= 8; dx += 2) {
                int xx = x + dx, yy = y + dy;
                if (xx >= 0 && yy >= 0 && xx < W && yy < H && (layer[(yy * W + xx) * 4 + 3] & 255) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
