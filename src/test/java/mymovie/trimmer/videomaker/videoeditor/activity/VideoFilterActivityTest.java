/*
 * Runs the filter tool (list position 5) and the collage tool (position 6) end to end on generated
 * clips and checks the saved file with ffprobe. clip writes and registers a 4 s clip, then returns
 * its path for VideoListActivity.toolIntent. run is shared by both tests: it drags the trimmer's
 * range to 1–3 s, taps create, and checks that ShareActivity receives a 2 s file. The grey test
 * also reads chroma statistics from every frame; the collage test checks the joined frame size.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceMedia;
import filter.FilterHelper;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.videocollage.CollagecropActivity;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer1;

/** Filter (position 5) and collage (position 6) on the range 1–3 s of 4 s clips. */
@RunWith(RobolectricTestRunner.class)
public class VideoFilterActivityTest {
    /**
     * Static so that both tests can build clips before any activity exists; the file is registered
     * with DeviceMedia so the screens can read its facts.
     */
    static String clip(String name) throws Exception {
        File file = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), name), "320x240", 4);
        DeviceMedia.register(file);
        return file.getPath();
    }

    /** Lets the trimmer load, drags the range to 1–3 s, taps create: the file handed to ShareActivity. */
    static File run(Activity activity) throws Exception {
        // The trimmer needs a second of idle time to load the clip before its thumbs can be
        // dragged.
        TrimJobs.idle(1000);
        K4LVideoTrimmer1 trimmer = activity.findViewById(R.id.timeLine);
        // Thumb positions are percentages of the clip: 25% and 75% of 4 s give the 1 s and 3 s
        // ends, a 2 s range.
        TrimJobs.drag(trimmer.rangeSeekBar, 0, 25);
        TrimJobs.drag(trimmer.rangeSeekBar, 1, 75);
        activity.findViewById(R.id.toolbar_create).performClick();
        Intent share = TrimJobs.nextScreen(activity, () -> { });
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share data here is read with getPath rather than as a raw string.
        File output = new File(share.getData().getPath());
        // 3 s − 1 s = 2 s, allowing ±0.1 s.
        assertEquals(2.0, Double.parseDouble(TrimJobs.probe(output, "format=duration")), 0.1);
        return output;
    }

    @Test
    public void greyFilterFlattensTheChroma() throws Exception {
        Intent intent = VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 5, clip("clip.mp4"));
        VideoFilterActivity activity = Robolectric.buildActivity(VideoFilterActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.filterList);
        int grey = activity.filterTypes.indexOf(FilterHelper.FilterType.GRAYSCALE);
        // The child view at the GRAYSCALE index is passed, so the list must already be laid out
        // with that row visible.
        list.performItemClick(list.getChildAt(grey), grey, grey);
        File output = run(activity);
        // signalstats reports the U and V minimum and maximum of every frame, printed as bare
        // comma-separated values.
        String stats = new String(TrimJobs.run("ffprobe", "-v", "error", "-f", "lavfi", "-i",
                "movie=" + output + ",signalstats", "-show_entries", "frame_tags=lavfi.signalstats.UMIN,"
                        + "lavfi.signalstats.UMAX,lavfi.signalstats.VMIN,lavfi.signalstats.VMAX", "-of", "csv=p=0"));
        // The split covers both commas and line breaks, so every value from every frame is
        // checked.
        for (String value : stats.trim().split("[,\\s]+")) {
            // Chroma within 1 of 128 in all frames means no colour is left.
            assertEquals(128, Integer.parseInt(value), 1);
        }
    }

    @Test
    public void collageSetsTwoClipsSideBySide() throws Exception {
        // The first collage pick returns no Intent; only the second pick gives the screen to open.
        assertNull(VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 6, clip("first.mp4")));
        Intent intent = VideoListActivity.toolIntent(RuntimeEnvironment.getApplication(), 6, clip("second.mp4"));
        assertEquals(CollagecropActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(CollagecropActivity.class, intent).setup().get();
        // Two 320x240 clips side by side make a frame 640 wide and 240 high.
        assertEquals("640,240", TrimJobs.probe(run(activity), "stream=width,height"));
    }
}
