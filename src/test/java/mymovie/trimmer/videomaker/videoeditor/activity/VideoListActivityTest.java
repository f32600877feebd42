/*
 * Checks the video picker screen. One test installs MediaStoreProvider, writes two short clips in
 * different folders with set modification times, and expects the list and the activity's
 * videoPaths to show them newest first. The other test calls onActivityResult directly: a
 * cancelled result leaves the screen open, and RESULT_OK finishes it, passing RESULT_OK back.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import device.MediaStoreProvider;

import java.io.File;
import java.util.Arrays;

import mymovie.trimmer.videomaker.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * Writes a 1 s, 160x120 clip with sound and then sets its modification time, because the order
     * the list shows depends on that time.
     */
    static File clip(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        // mkdirs first, because ffmpeg will not create missing folders for its output.
        dir.mkdirs();
        // inheritIO sends ffmpeg's errors to the test output, and the exit code must be 0.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-g", "15", "-shortest", file.getAbsolutePath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsTheDevicesVideosNewestFirst() throws Exception {
        // Must be installed before the activity is built, so its query finds the files written
        // below.
        MediaStoreProvider.install();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File older = clip(movies, "older.mp4", 1_600_000_000_000L);
        // A different folder from older, so the order must come from the times across folders;
        // newer has the larger timestamp in milliseconds.
        File newer = clip(new File(Environment.getExternalStorageDirectory(), "DCIM"), "newer.mp4", 1_700_000_000_000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("position", 2);

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.video_list);
        // Exactly the two clips, with no other videos in storage.
        assertEquals(2, list.getAdapter().getCount());
        // The adapter items are file names, while videoPaths holds the full paths in the same
        // order.
        assertEquals("newer.mp4", list.getAdapter().getItem(0));
        assertEquals("older.mp4", list.getAdapter().getItem(1));
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), activity.videoPaths);
    }

    @Test
    public void passesOnlyASharedResultHome() {
        // Built without an Intent, since only result handling is tested.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();

        // Request code 99 with RESULT_CANCELED must not close the list.
        list.onActivityResult(99, Activity.RESULT_CANCELED, null);
        assertFalse(list.isFinishing());

        list.onActivityResult(99, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        // The list passes RESULT_OK on to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }
}
