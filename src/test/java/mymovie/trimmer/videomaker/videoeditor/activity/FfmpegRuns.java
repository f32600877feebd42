/*
 * Static helpers only, and the private constructor prevents instances. clip and rgb both go
 * through TrimJobs.run. open uses VideoListActivity.toolIntent, so a tool receives the same intent
 * the list builds.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceMedia;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

/**
 * What the tool screens' tests add to TrimJobs: a clip made from ffmpeg's own sources on external
 * storage, a tool opened on it with a range, a frame's pixels, and the wait for a screen that
 * closes itself when its job is done.
 */
final class FfmpegRuns {
    private FfmpegRuns() {
    }

    /** Writes ffmpeg's output for the given input arguments to external storage and registers it. */
    static File clip(String name, String... input) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // -v error limits the output to errors, and -y overwrites an existing file, so a name can
        // be reused across tests.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(input));
        // The output path goes last, after the caller's input and options.
        command.add(file.getAbsolutePath());
        TrimJobs.run(command.toArray(new String[0]));
        // Registered so the screens' media lookups know the new file.
        DeviceMedia.register(file);
        return file;
    }

    /**
     * Opens the tool at the home screen's position on the clip the way the video list does, lets
     * its trimmer load, and sets the trimmer's range.
     */
    static <T extends Activity> T open(Class<T> tool, int position, File clip, int leftMs, int rightMs) {
        T activity = Robolectric.buildActivity(tool,
                VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), position, clip.getAbsolutePath())).setup().get();
        // One second on the main looper lets the trimmer load before its thumbs are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        K4LVideoTrimmer trimmer = activity.findViewById(R.id.timeLine);
        // Thumbs are set directly in milliseconds with no drag; for example, 1000 and 3000 give a
        // 2 s range.
        trimmer.leftThumbMs = leftMs;
        trimmer.rightThumbMs = rightMs;
        return activity;
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(TrimJobs.probe(file, "format=duration"));
    }

    /** RGB bytes of the frame at the given second after the filter, e.g. "scale=8:1". */
    static byte[] rgb(File file, double second, String filter) throws Exception {
        // -ss before -i seeks in the input. The output is one rawvideo rgb24 frame on stdout at
        // three bytes per pixel, so "scale=8:1" gives 24 bytes.
        return TrimJobs.run("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", file.getAbsolutePath(),
                "-frames:v", "1", "-vf", filter, "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    /** Lets the screen's job run until the screen has closed itself. */
    static void awaitFinish(Activity activity) throws InterruptedException {
        // Up to 1200 rounds of idling plus a 50 ms sleep, about a minute. It returns without
        // failing if the screen never finishes, so callers assert afterwards.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
