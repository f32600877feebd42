package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceMedia;

/**
 * What the tool screens' tests add to TrimJobs: a clip made from ffmpeg's own sources on external
 * storage, a frame's pixels, and the wait for a screen that closes itself when its job is done.
 */
final class FfmpegRuns {
    private FfmpegRuns() {
    }

    /** Writes ffmpeg's output for the given input arguments to external storage and registers it. */
    static File clip(String name, String... input) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(input));
        command.add(file.getAbsolutePath());
        TrimJobs.run(command.toArray(new String[0]));
        DeviceMedia.register(file);
        return file;
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(TrimJobs.probe(file, "format=duration"));
    }

    /** RGB bytes of the frame at the given second after the filter, e.g. "scale=8:1". */
    static byte[] rgb(File file, double second, String filter) throws Exception {
        return TrimJobs.run("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", file.getAbsolutePath(),
                "-frames:v", "1", "-vf", filter, "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    /** Lets the screen's job run until the screen has closed itself. */
    static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
