/*
 * Drives the crop screen on a generated 640x360 clip (and a copy tagged as turned 90°) and
 * compares what ffmpeg writes with the crop window the user sees. Before each test, makeClip
 * writes the clip, and open registers it with DeviceMedia and starts the activity on its path.
 * onScreen converts the cropper's static Edge coordinates from view pixels into picture pixels,
 * and the sizes of saved files are checked against that rectangle. dragFreeCorner and
 * saveWithoutLogo wrap the touch and dialog steps, and shared checks that the result reached
 * ShareActivity and the media scanner.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import device.DeviceMedia;
import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCropActivityTest {
    /**
     * Rewritten before every test by makeClip, so each test starts from a fresh 2 s, 640x360 file.
     */
    private File clip;
    /**
     * Set by open; the helpers below all act on this activity, so open must run first.
     */
    private VideoCropActivity screen;

    @Before
    public void makeClip() throws Exception {
        // Placed in external storage, the folder the activity's later passes also write into.
        clip = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "wide.mp4"), "640x360", 2);
    }

    private void open(File video) throws Exception {
        DeviceMedia.register(video);
        screen = Robolectric.buildActivity(VideoCropActivity.class, new Intent().setData(Uri.parse(video.getPath())))
                .setup().visible().get();
        // DeviceMedia prepares the video view before the 500 ms idle, so the crop view has laid
        // itself out over the video when the test reads it.
        DeviceMedia.prepare(screen.videoView);
        idle(500);
    }

    /** The rectangle on screen in pixels of a w x h picture: x, y, w, h. */
    private int[] onScreen(int w, int h) {
        // Scales the Edge coordinates by picture size over view size. For example, on a 320-wide
        // view, a left edge at 80 for a 640-wide picture gives x = 640 * 80 / 320 = 160.
        float cw = screen.cropView.getWidth(), ch = screen.cropView.getHeight();
        int x = (int) (w * Edge.LEFT.getCoordinate() / cw), y = (int) (h * Edge.TOP.getCoordinate() / ch);
        // Width and height are each converted edge minus the truncated origin, so rounding can
        // move a side by one pixel but never makes it negative while right ≥ left.
        return new int[]{x, y, (int) (w * Edge.RIGHT.getCoordinate() / cw) - x, (int) (h * Edge.BOTTOM.getCoordinate() / ch) - y};
    }

    /** Free preset, then the finger drags the bottom-right corner up and left. */
    private void dragFreeCorner(float dx, float dy) {
        // The free preset has to be chosen first; otherwise the drag would keep an aspect ratio
        // and the dragged rectangle would differ from the one the finger sets.
        screen.findViewById(R.id.imbtn_custom).performClick();
        // Read before any touch, so the down event lands exactly on the current bottom-right
        // corner.
        float right = Edge.RIGHT.getCoordinate(), bottom = Edge.BOTTOM.getCoordinate();
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, and their event times step by 10 ms, so the view sees
        // one gesture of down, move and up.
        screen.cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, bottom, 0));
        screen.cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right - dx, bottom - dy, 0));
        screen.cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, right - dx, bottom - dy, 0));
        // Checks within half a pixel that the right edge followed the finger, which proves the
        // corner handle was grabbed rather than the whole window moved.
        assertEquals(right - dx, Edge.RIGHT.getCoordinate(), 0.5f);
    }

    /** Saves without the logo (logo icon, then save_ad) and returns the file ShareActivity opens. */
    private File saveWithoutLogo() throws Exception {
        // The logo icon opens saveDialog, whose save_ad button saves without the logo.
        screen.findViewById(R.id.bitmap).performClick();
        screen.saveDialog.findViewById(R.id.save_ad).performClick();
        return shared(TrimJobs.nextScreen(screen, () -> { }));
    }

    private static File shared(Intent share) {
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The Intent's data is a plain file path, so its string is both the name handed to the
        // scanner and the output file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(share.getData().toString()));
        return new File(share.getData().toString());
    }

    @Test
    public void squarePresetUnderTheLogoGivesTheSquareOnScreen() throws Exception {
        // The starting window must already cover some area before a preset changes it.
        open(clip);
        int[] first = onScreen(640, 360);
        assertTrue(first[2] > 0 && first[3] > 0);
        screen.findViewById(R.id.imgbtn_square).performClick();
        int[] square = onScreen(640, 360);
        // The square is measured in picture pixels, not view pixels, so equal sides here mean a
        // square cut of the source.
        assertEquals(square[2], square[3]);
        TrimJobs.screen(screen.getWindow().getDecorView(), "crop_square");

        screen.findViewById(R.id.crop_save).performClick();
        Intent share = TrimJobs.nextScreen(screen, () -> {
            // the phone knows the first pass's file (named with "//") once ffmpeg has written it
            String temp = screen.folderPath;
            try {
                // waitFor blocks until ffmpeg exits, so the sizes are never read from a
                // half-written file, and a non-zero exit skips registering them.
                if (temp != null && temp.contains("/Temp/") && screen.ffmpegProcess != null && screen.ffmpegProcess.waitFor() == 0) {
                    DeviceMedia.Facts facts = DeviceMedia.facts(new File(temp));
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(temp), 18, "" + facts.width);
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(temp), 19, "" + facts.height);
                }
            } catch (InterruptedException e) {
                // Rethrown unchecked so an interrupt fails the test instead of being swallowed.
                throw new IllegalStateException(e);
            }
        });
        // The origin the activity cuts from must equal the top-left of the square on screen.
        assertEquals(square[0] + "," + square[1], screen.cropOffsetX + "," + screen.cropOffsetY);
        assertEquals(square[2] + "," + square[3], TrimJobs.probe(shared(share), "stream=width,height"));

        // back from the share screen without success, the next save crops the source again
        shadowOf(screen).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals(square[2] + "," + square[3], TrimJobs.probe(saveWithoutLogo(), "stream=width,height"));
    }

    @Test
    public void aFileThePhoneCannotOpenClosesTheScreen() throws Exception {
        // Three bytes that no decoder can read, written beside the real clip.
        File broken = new File(clip.getParent(), "broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // The shadow retriever throws for this path, just as the platform does for a file it
        // cannot open.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        Intent intent = new Intent().setData(Uri.parse(broken.getPath()));
        // Only create() runs; the activity must already be finishing before it is shown.
        assertTrue(Robolectric.buildActivity(VideoCropActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void freePresetGivesTheDraggedRectangleWithoutTheLogo() throws Exception {
        open(clip);
        // Pulls the corner 80 pixels left and 40 up in view pixels, so the crop is narrower and
        // shorter than the preset window.
        dragFreeCorner(80, 40);
        int[] dragged = onScreen(640, 360);
        TrimJobs.screen(screen.getWindow().getDecorView(), "crop_free");
        assertEquals(dragged[2] + "," + dragged[3], TrimJobs.probe(saveWithoutLogo(), "stream=width,height"));
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aTurnedClipIsCutWhereTheRectangleIsOnScreen() throws Exception {
        File turned = new File(clip.getParent(), "turned.mp4");
        // Stream copy with rotate=90 leaves the stored 640x360 frames unchanged and only tags
        // them, so players show the clip as 360x640; that is why onScreen is given 360, 640.
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-i", clip.getPath(), "-c", "copy", "-metadata:s:v", "rotate=90", turned.getPath());
        open(turned);
        dragFreeCorner(60, 100);
        int[] r = onScreen(360, 640);
        File out = saveWithoutLogo();
        // the first frame as a player shows it against the same region of the source as shown
        File expected = new File(clip.getParent(), "expected.png");
        // ffmpeg turns tagged input upright by default, so this crop cuts the same region of the
        // shown picture that the crop window covered.
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-i", turned.getPath(), "-vf",
                "crop=" + r[2] + ":" + r[3] + ":" + r[0] + ":" + r[1], "-frames:v", "1", expected.getPath());
        // PSNR of the output's first frame (trim end_frame=1) against the expected PNG, with the
        // stats written to stdout.
        String psnr = new String(TrimJobs.run("ffmpeg", "-v", "error", "-i", out.getPath(), "-i", expected.getPath(), "-lavfi",
                "[0:v]trim=end_frame=1[a];[a][1:v]psnr=stats_file=-", "-f", "null", "-"));
        // Pulls out the psnr_avg value; identical frames give inf, which becomes 99 so parseDouble
        // succeeds.
        double db = Double.parseDouble(psnr.replaceAll("(?s).*psnr_avg:([0-9.]+|inf).*", "$1").replace("inf", "99"));
        // Above 30 dB means the same region was cut, not merely a region of the same size; on
        // failure the message is the full stats text.
        assertTrue(psnr, db > 30);
    }
}
