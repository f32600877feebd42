/*
 * Robolectric tests that drive the audio-video mixer screen, and the join flow that leads into it,
 * on real files made by ffmpeg. Each test installs MediaStoreProvider, builds a clip, opens the
 * screen with the file path as intent data and prepares its video view through DeviceMedia.
 * Background work is awaited by polling, with short sleeps plus main-looper idling through
 * TrimJobs, until a toast, a flag or a started activity appears. Outputs are then probed for
 * stream durations and the audio format.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
        // Installed before every test so the screens' media queries resolve.
        MediaStoreProvider.install();
    }

    private static double seconds(File file, String stream) throws Exception {
        // Passes the stream selector, such as "v:0" or "a:0", to ReverseVideoActivityTest.probe
        // and parses the reported duration in seconds.
        return Double.parseDouble(ReverseVideoActivityTest.probe(file, stream, "stream=duration"));
    }

    /** Four seconds of picture without sound. */
    private static File silent() throws Exception {
        // The lavfi testsrc source gives 160x120 at 15 fps for 4 s. -g 15 places a keyframe every
        // 15 frames (one per second), and with no audio input the file has no sound stream.
        return FfmpegRuns.clip("silent.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:r=15:d=4", "-g", "15",
                "-pix_fmt", "yuv420p");
    }

    private static AudioVideoMixerActivity open(File clip) throws Exception {
        AudioVideoMixerActivity screen = Robolectric.buildActivity(AudioVideoMixerActivity.class,
                new Intent().setData(Uri.parse(clip.getPath()))).setup().get();
        // Prepares the screen's video view through DeviceMedia so that playback calls act on the
        // registered clip.
        DeviceMedia.prepare(screen.videoView);
        return screen;
    }

    /** Lets the screen's job run until it shows the toast. */
    static void awaitToast(String text) throws InterruptedException {
        // Allows up to 600 rounds of a 50 ms sleep plus idling, about 30 s, before the assertion
        // below reports the last toast seen.
        for (int i = 0; i < 600 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            TrimJobs.idle(10);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingThePreviewWithoutAudioAsksForAudioInsteadOfSaving() throws Exception {
        AudioVideoMixerActivity screen = open(silent());
        screen.previewImage.performClick();
        // With no audio picked, the click only shows a toast and the save dialog must stay hidden.
        assertEquals("Select options ...!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.saveDialog.isShowing());
    }

    @Test
    public void movingTheSliceLeavesThePlayingVideoWhereItIs() throws Exception {
        AudioVideoMixerActivity screen = open(silent());
        screen.addAudioButton.performClick();
        ReverseVideoActivityTest.pick(screen, ReverseVideoActivityTest.song());
        // Idles so the picked audio finishes loading before playback starts.
        TrimJobs.idle(100);
        screen.playButton.performClick();
        // it has played to 2 s, and the bar follows
        screen.videoView.seekTo(2000);
        TrimJobs.idle(250);
        // Moves the left handle to 1000 ms; the video must stay at 2000 ms rather than jump to the
        // slice.
        screen.audioSeekBar.setLeftProgress(1000);
        assertEquals(2000, screen.videoView.getCurrentPosition());
    }

    @Test
    public void aVideoThatCannotBePlayedClosesTheScreen() throws Exception {
        // a copy broken off early: the index at the end of the file is missing
        File clip = silent();
        File broken = new File(clip.getParent(), "broken.mp4");
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(clip.toPath()), 2000));
        AudioVideoMixerActivity screen = Robolectric.buildActivity(AudioVideoMixerActivity.class,
                new Intent().setData(Uri.parse(broken.getPath()))).setup().get();
        // Setup on the truncated file must already have made the screen finish itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMixFfmpegFailsOnIsReportedAndNothingOpens() throws Exception {
        File clip = silent();
        AudioVideoMixerActivity screen = open(clip);
        screen.addAudioButton.performClick();
        ReverseVideoActivityTest.pick(screen, ReverseVideoActivityTest.song());
        assertTrue(clip.delete());   // the clip is no longer on storage when the user saves
        screen.previewImage.performClick();
        // Confirms the save dialog, which starts the mix on a file that is gone, so ffmpeg fails.
        screen.saveDialog.findViewById(R.id.save_ad).performClick();

        awaitToast("Mix failed");
        // After the failure, no next screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void putsThePickedSliceUnderTheClip() throws Exception {
        File song = ReverseVideoActivityTest.song();
        AudioVideoMixerActivity screen = open(silent());
        screen.addAudioButton.performClick();
        ReverseVideoActivityTest.pick(screen, song);
        TrimJobs.idle(100);
        // The slice runs from 1000 to 3000 ms, so the saved audio should last about 2 s while the
        // video keeps its 4 s.
        screen.audioSeekBar.setLeftProgress(1000);
        screen.audioSeekBar.setRightProgress(3000);
        // Captures the screen's view through TrimJobs.screen under the name mixer.
        TrimJobs.screen(screen.getWindow().getDecorView(), "mixer");
        screen.saveButton.performClick();

        // nextScreen waits for the started activity, whose data path is the mixed output.
        File out = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        assertEquals(4.0, seconds(out, "v:0"), 0.2);
        assertEquals(2.0, seconds(out, "a:0"), 0.2);
        // The output's audio must be 48000 Hz with 2 channels.
        assertEquals("48000,2", ReverseVideoActivityTest.probe(out, "a:0", "stream=sample_rate,channels"));
    }

    @Test
    public void joinsTwoClipsWithTheirSoundAndOpensTheMixer() throws Exception {
        // Two clips of different frame sizes and lengths, 3 s and 4 s, both on external storage
        // and registered below.
        File first = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "first.mp4"), "320x240", 3);
        File second = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "second.mp4"), "640x360", 4);
        DeviceMedia.register(first);
        DeviceMedia.register(second);
        // the merge button's list: the two clips tapped one after the other
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("position", 12)).setup().get();
        ListView videos = list.findViewById(R.id.video_list);
        videos.performItemClick(null, list.videoPaths.indexOf(first.getPath()), 0);
        // The first tap starts nothing; only the second tap opens the joiner.
        assertNull(shadowOf(list).getNextStartedActivity());
        videos.performItemClick(null, list.videoPaths.indexOf(second.getPath()), 0);
        VideoJoinerActivity screen = Robolectric.buildActivity(VideoJoinerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Keeps the whole first clip, 0 to 3000 ms, and confirms it.
        screen.trimmer.startPos = 0;
        screen.trimmer.endPos = 3000;
        screen.done_vid1.performClick();
        // Waits up to 200 rounds, about 10 s plus idling, for the joiner to move on to the second
        // clip.
        for (int i = 0; i < 200 && !screen.useSecondVideo; i++) {
            Thread.sleep(50);
            TrimJobs.idle(10);
        }
        // Keeps the whole second clip, 0 to 4000 ms.
        screen.trimmer.startPos = 0;
        screen.trimmer.endPos = 4000;
        screen.done_vid1.performClick();

        Intent mixer = TrimJobs.nextScreen(screen, () -> { });
        assertEquals(AudioVideoMixerActivity.class.getName(), mixer.getComponent().getClassName());
        File out = new File(mixer.getData().getPath());
        // 3 s plus 4 s gives about 7 s of video and of sound; the sound gets the wider tolerance.
        assertEquals(7.0, seconds(out, "v:0"), 0.3);
        assertEquals(7.0, seconds(out, "a:0"), 0.5);
    }
}
