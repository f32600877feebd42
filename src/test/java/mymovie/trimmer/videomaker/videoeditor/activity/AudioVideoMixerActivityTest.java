package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import device.DeviceMedia;
import device.MediaStoreProvider;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.videojoiner.VideoJoinerActivity;

/** The mixer, and the merge that ends in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioVideoMixerActivityTest {
    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    private static double seconds(File file, String stream) throws Exception {
        return Double.parseDouble(ReverseVideoActivityTest.probe(file, stream, "stream=duration"));
    }

    @Test
    public void putsThePickedSliceUnderTheClip() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "silent.mp4");
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=160x120:r=15:d=4", "-g", "15",
                "-pix_fmt", "yuv420p", clip.getPath());
        DeviceMedia.register(clip);
        File song = ReverseVideoActivityTest.song();
        AudioVideoMixerActivity screen = Robolectric.buildActivity(AudioVideoMixerActivity.class,
                new Intent().setData(Uri.parse(clip.getPath()))).setup().get();
        DeviceMedia.prepare(screen.videoView);
        screen.addAudioButton.performClick();
        ReverseVideoActivityTest.pick(screen, song);
        TrimJobs.idle(100);
        screen.audioSeekBar.setLeftProgress(1000);
        screen.audioSeekBar.setRightProgress(3000);
        TrimJobs.screen(screen.getWindow().getDecorView(), "mixer");
        screen.saveButton.performClick();

        File out = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        assertEquals(4.0, seconds(out, "v:0"), 0.2);
        assertEquals(2.0, seconds(out, "a:0"), 0.2);
        assertEquals("48000,2", ReverseVideoActivityTest.probe(out, "a:0", "stream=sample_rate,channels"));
    }

    @Test
    public void joinsTwoClipsWithTheirSoundAndOpensTheMixer() throws Exception {
        File first = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "first.mp4"), "320x240", 3);
        File second = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "second.mp4"), "640x360", 4);
        DeviceMedia.register(first);
        DeviceMedia.register(second);
        // the merge button's list: the two clips tapped one after the other
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("position", 12)).setup().get();
        ListView videos = list.findViewById(R.id.video_list);
        videos.performItemClick(null, list.videoPaths.indexOf(first.getPath()), 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        videos.performItemClick(null, list.videoPaths.indexOf(second.getPath()), 0);
        VideoJoinerActivity screen = Robolectric.buildActivity(VideoJoinerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        screen.trimmer.startPos = 0;
        screen.trimmer.endPos = 3000;
        screen.done_vid1.performClick();
        for (int i = 0; i < 200 && !screen.useSecondVideo; i++) {
            Thread.sleep(50);
            TrimJobs.idle(10);
        }
        screen.trimmer.startPos = 0;
        screen.trimmer.endPos = 4000;
        screen.done_vid1.performClick();

        Intent mixer = TrimJobs.nextScreen(screen, () -> { });
        assertEquals(AudioVideoMixerActivity.class.getName(), mixer.getComponent().getClassName());
        File out = new File(mixer.getData().getPath());
        assertEquals(7.0, seconds(out, "v:0"), 0.3);
        assertEquals(7.0, seconds(out, "a:0"), 0.5);
    }
}
