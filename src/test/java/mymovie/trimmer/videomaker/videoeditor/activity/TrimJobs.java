/*
 * Test helpers for the screen tests. run is the single process launcher that the ffmpeg and
 * ffprobe helpers build on. idle and nextScreen drive Robolectric's paused main looper while the
 * screen's real encoding job works in real time. drag turns a handle percent into touch
 * coordinates.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;

/**
 * What the trim and compress tests do as a user and check as one: make a clip with ffmpeg, drag a
 * range handle, wait for the next screen while the job runs, save the screen as PNG, probe the
 * result with ffprobe.
 */
final class TrimJobs {
    private TrimJobs() {
    }

    static byte[] run(String... command) throws Exception {
        // stderr goes to the test's own stderr so that ffmpeg messages show. stdout is read to the
        // end before waitFor, so a full pipe can't stall the child process.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        // Any nonzero exit throws with the command line. The callers' results therefore never come
        // from a failed run.
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command));
        }
        return out.toByteArray();
    }

    /** A clip of the given size and seconds: test pattern (with noise) and a tone, GOP 15. */
    static File clip(File file, String size, int seconds) throws Exception {
        // allf=t makes the noise change from frame to frame. The sine lasts as long as the
        // picture, and -shortest ends both together.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=" + size + ":r=25:d=" + seconds
                        + ",noise=alls=20:allf=t", "-f", "lavfi", "-i", "sine=d=" + seconds, "-g", "15",
                "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-shortest", file.getAbsolutePath());
        return file;
    }

    /** ffprobe's value of one entry, e.g. "format=duration" or "stream=width,height". */
    static String probe(File file, String entries) throws Exception {
        // Only the first video stream is selected, so a stream= entry never reports the audio
        // stream.
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", file.getAbsolutePath())).trim();
    }

    /** The mean colour (r, g, b) of a w x h box in the bottom-right corner at second 1. */
    static int[] corner(File file, int w, int h) throws Exception {
        // The crop starts at iw-w and ih-h, the bottom-right box. scale=1:1 with area averaging
        // reduces it to one pixel, and only the frame at second 1 is written.
        byte[] rgb = run("ffmpeg", "-v", "error", "-ss", "1", "-i", file.getAbsolutePath(), "-vf",
                "crop=" + w + ":" + h + ":iw-" + w + ":ih-" + h + ",scale=1:1:flags=area", "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    /** Drags range handle index from where it is to percent of the bar, as a finger does. */
    static void drag(RangeSeekBarView bar, int index, float percent) {
        // Both thumbs are taken to be as wide as thumb 0.
        int thumb = bar.getThumbs().get(0).getWidth();
        float span = bar.getWidth() - 2 * thumb;
        // Values run 0 to 100 over the span between the thumbs, and the touch lands half a thumb
        // outside that point. For example, with bar width 1000 and thumb 20, span is 960; the end
        // handle at 100 gives x = 20 + 960 + 10 = 990, and dragging it to 70 gives to = 990 - 30 *
        // 9.6 = 702.
        float x = thumb + bar.getThumbs().get(index).getValue() * span / 100 + (index == 0 ? -thumb / 2f : thumb / 2f);
        float to = x + (percent - bar.getThumbs().get(index).getValue()) * span / 100;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share down time t, spaced 10 ms apart, all at y 10.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 10, 0));
    }

    static void idle(long ms) {
        // The paused looper runs posted work only when idled. idleFor advances its clock by ms and
        // runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets the screen's job run until it starts another screen; beforeIdle runs before each turn
     * of the main thread (a test registers new media files there).
     */
    static Intent nextScreen(Activity activity, Runnable beforeIdle) throws Exception {
        // Up to 1200 turns of 50 ms real sleep plus 10 ms of looper time, about a minute, before
        // giving up.
        for (int i = 0; i < 1200; i++) {
            beforeIdle.run();
            idle(10);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The job runs on other threads in real time, while idle only moves the looper's
            // clock, so the test must also sleep.
            Thread.sleep(50);
        }
        throw new AssertionError("no screen was started");
    }

    /** Draws the window as the user sees it into <tmpdir>/screens/name.png. */
    static void screen(View root, String name) throws Exception {
        // The root must already be laid out. createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("java.io.tmpdir"), "screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
