/*
 * Tests the trim screen on a 6 s noisy test clip with a tone, made and registered before each
 * test. Ranges are set with TrimJobs.drag and saves are awaited with nextScreen. The result file's
 * length and the colour of its bottom-right corner show the range and whether the logo is present.
 * Other tests cover the start-handle clamp, opening the trim screen from the video list, and how
 * each tool screen answers a save with no clip.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.corner;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.drag;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.nextScreen;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.probe;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import device.DeviceMedia;
import device.MediaStoreProvider;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.view.RangeSeekBarView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimmingActivityTest {
    private File clip;

    @Before
    public void makeClip() throws Exception {
        // At 6 s, each percent of the bar is 60 ms, so 20 % is 1.2 s.
        clip = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), "320x240", 6);
        DeviceMedia.register(clip);
    }

    private TrimmingActivity open() {
        TrimmingActivity activity = Robolectric.buildActivity(TrimmingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrimmingActivity.class)
                        .putExtra("song", clip.getAbsolutePath())).setup().get();
        // A second of looper time lets the screen load the clip into its trimmer before handles
        // are dragged.
        idle(1000);
        return activity;
    }

    private static File result(Intent share) {
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent's data is a bare path, so toString gives the file name.
        File file = new File(share.getData().toString());
        assertTrue(file.getName().startsWith("TrimVid_"));
        return file;
    }

    @Test
    public void trimsTheChosenRangeWithAndWithoutTheLogo() throws Exception {
        TrimmingActivity activity = open();
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        drag(bar, 0, 20);   // 1.2 s
        drag(bar, 1, 70);   // 4.2 s
        screen(activity.getWindow().getDecorView(), "trim_range");

        // toolbar_create saves with the logo. The watermark, its dialog and save_ad save without
        // it.
        activity.findViewById(R.id.toolbar_create).performClick();
        File withLogo = result(nextScreen(activity, () -> { }));

        activity.videoTrimmer.watermarkView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles so the dialog is laid out before it is drawn.
        idle(100);
        screen(dialog.getWindow().getDecorView(), "trim_remove_logo");
        dialog.findViewById(R.id.save_ad).performClick();
        File plain = result(nextScreen(activity, () -> { }));

        for (File file : new File[]{withLogo, plain}) {
            // The range 1.2 to 4.2 s gives 3 s in both files.
            assertEquals(3.0, Double.parseDouble(probe(file, "format=duration")), 0.3);
        }
        int[] logo = corner(withLogo, 96, 32);
        int[] noLogo = corner(plain, 96, 32);
        // The logo corner must match the expected colour within 24 per channel. The plain corner
        // must differ in red plus blue by more than 40, which shows the logo is gone.
        assertEquals(0x15, logo[0], 24);
        assertEquals(0x65, logo[1], 24);
        assertEquals(0xC0, logo[2], 24);
        assertTrue(Math.abs(noLogo[2] - logo[2]) + Math.abs(noLogo[0] - logo[0]) > 40);
    }

    @Test
    public void aStartHandleDraggedPastTheEndIsHeldOneSecondBeforeIt() {
        TrimmingActivity activity = open();
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        drag(bar, 1, 70);
        drag(bar, 0, 95);
        // the bar stops it at the end handle (70 % = 4.2 s), the trimmer puts it back by the
        // minimum of 1000 ms: (4200 - 1000) * 100 / 6000 = 53 (whole percent)
        assertEquals(53f, bar.getThumbs().get(0).getValue(), 0);
    }

    @Test
    public void theVideoListOpensTheTrimScreenOnTheTappedClip() {
        // The provider lists the clip registered in makeClip, so row 0 is that clip.
        MediaStoreProvider.install();
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("position", 0))
                .setup().get();
        ListView videos = list.findViewById(R.id.video_list);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Intent trim = shadowOf(list).getNextStartedActivity();
        assertEquals(TrimmingActivity.class.getName(), trim.getComponent().getClassName());
        // The tapped clip's path reaches the trim screen in the "song" extra, the same extra open
        // uses.
        assertEquals(clip.getAbsolutePath(), trim.getStringExtra("song"));
    }

    @Test
    public void withoutAClipTheToolScreensOpenAndAskForOne() {
        // LinkedHashMap keeps insertion order, so the screens are checked in a fixed order.
        Map<Class<? extends Activity>, Integer> saves = new LinkedHashMap<>();
        saves.put(TrimmingActivity.class, R.id.toolbar_create);
        saves.put(CompressTrimActivity.class, R.id.toolbar_create);
        saves.put(GifVideoActivity.class, R.id.mute_save);
        saves.put(MuteVideoActivity.class, R.id.mute_save);
        saves.put(MirrorVideoActivity.class, R.id.mirror_save);
        saves.put(VideoConverteractivity.class, R.id.save_con);
        saves.put(VideotoImagesActivity.class, R.id.btnDone);
        for (Map.Entry<Class<? extends Activity>, Integer> tool : saves.entrySet()) {
            // Clears earlier toasts, so the latest toast comes from this screen.
            ShadowToast.reset();
            // Built without an intent, so no clip is given. The pause and resume also run the
            // resume path a second time before the save is tapped.
            Activity activity = Robolectric.buildActivity(tool.getKey()).setup().pause().resume().get();
            idle(1000);
            activity.findViewById(tool.getValue()).performClick();
            // The screen's name is the assertion message, so a failure shows which screen failed.
            assertEquals(tool.getKey().getSimpleName(), "Select video..", ShadowToast.getTextOfLatestToast());
        }
    }
}
