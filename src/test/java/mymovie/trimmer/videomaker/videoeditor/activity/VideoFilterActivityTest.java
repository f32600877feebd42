package mymovie.trimmer.videomaker.videoeditor.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.registry.Registry;
import device.DeviceMedia;
import filter.FilterHelper;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.videocollage.CollagecropActivity;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer1;

/** Filter (position 5) and collage (position 6): both cut the range 1–3 s of a 4 s clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoFilterActivityTest {
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes());
        }
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    static String clip(String name, String source) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source + "=s=320x240:d=4:r=15",
                "-g", "15", "-pix_fmt", "yuv420p", file.getPath());
        DeviceMedia.register(file);
        return file.getPath();
    }

    /** Lets the trimmer load, picks 1–3 s, taps create and waits for the ShareActivity it opens. */
    static String create(Activity activity) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        K4LVideoTrimmer1 trimmer = activity.findViewById(R.id.timeLine);
        trimmer.startPos = 1000;
        trimmer.endPos = 3000;
        activity.findViewById(R.id.toolbar_create).performClick();
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idle();
            ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
            if (share != null) {
                assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
                return share.intent.getData().getPath();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no result");
    }

    static String probe(String path, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", entries, "-of", "csv=p=0", path);
    }

    @Test
    public void greyFilterFlattensTheChromaOfTheRange() throws Exception {
        String song = clip("clip.mp4", "testsrc");
        VideoFilterActivity activity = Robolectric.buildActivity(VideoFilterActivity.class,
                new Intent().putExtra("song", song)).setup().get();
        ListView list = activity.findViewById(R.id.filterList);
        int grey = activity.filterTypes.indexOf(FilterHelper.FilterType.GRAYSCALE);
        list.performItemClick(null, grey, grey);
        String output = create(activity);
        assertEquals(2.0, Double.parseDouble(probe(output, "format=duration")), 0.1);
        String stats = run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + output + ",signalstats",
                "-show_entries", "frame_tags=lavfi.signalstats.UMIN,lavfi.signalstats.UMAX,"
                        + "lavfi.signalstats.VMIN,lavfi.signalstats.VMAX", "-of", "csv=p=0");
        for (String value : stats.split("[,\\s]+")) {
            assertEquals(128, Integer.parseInt(value), 1);
        }
    }

    @Test
    public void collageSetsTwoClipsSideBySide() throws Exception {
        Registry.names.clear();
        Registry.names.add(clip("first.mp4", "testsrc"));
        Registry.names.add(clip("second.mp4", "testsrc2"));
        String output = create(Robolectric.buildActivity(CollagecropActivity.class).setup().get());
        assertEquals("640,240", probe(output, "stream=width,height"));
        assertEquals(2.0, Double.parseDouble(probe(output, "format=duration")), 0.1);
    }
}
