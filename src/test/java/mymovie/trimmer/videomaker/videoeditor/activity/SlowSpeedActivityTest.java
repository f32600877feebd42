/*
 * Tests the speed screen with ffmpeg-made clips. The main clip is a 4 s picture with a tone in its
 * first 2 s, so the output length and the moment the tone ends show whether the sound followed the
 * picture's speed. open sets the speed bar and fires its stop-tracking callback, as lifting a
 * finger would. Saves go through the watermark dialog or the toolbar, and TrimJobs.nextScreen
 * waits for each. registered stops registerTemp from registering an intermediate file twice across
 * polling turns.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import audio.SelectedAudioState;
import device.DeviceMedia;
import device.MediaStoreProvider;
import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlowSpeedActivityTest {
    /**
     * JUnit makes a new instance for every test, so this set starts empty each time.
     */
    private final Set<String> registered = new HashSet<>();

    @Before
    public void setUp() {
        MediaStoreProvider.install();
        // The screen reads this static audio selection, so a pick left from another test would
        // change the save.
        SelectedAudioState.selectedType = 0;
        SelectedAudioState.audioPath = "";
    }

    private SlowSpeedActivity open(int speedProgress) throws Exception {
        // four seconds of picture; a tone for the first two, then silence
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // apad fills the 2 s tone with silence to 4 s, so -shortest keeps the whole 4 s picture.
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=160x120:r=25:d=4", "-f", "lavfi",
                "-i", "sine=d=2,apad=whole_dur=4", "-g", "15", "-pix_fmt", "yuv420p", "-shortest", clip.getPath());
        return open(clip, speedProgress);
    }

    private SlowSpeedActivity open(File clip, int speedProgress) throws Exception {
        // register reports the clip's length, which the screen is then given directly.
        long length = DeviceMedia.register(clip).durationMs;
        SlowSpeedActivity screen = Robolectric.buildActivity(SlowSpeedActivity.class,
                new Intent().setData(Uri.parse(clip.getPath()))).setup().get();
        // What the screen takes from its prepared VideoView; Robolectric's player has no
        // PlaybackParams for the rest of that callback.
        screen.totalDuration = length;
        screen.speedSeekBar.setProgress(speedProgress);
        // setProgress doesn't call onStopTrackingTouch, so the test calls the listener itself, as
        // a finger release would.
        shadowOf(screen.speedSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.speedSeekBar);
        return screen;
    }

    /** The phone knows each intermediate file the screen writes once it is complete. */
    private void registerTemp() {
        // listFiles returns null while the folder doesn't exist, and the loop condition handles
        // that.
        File[] files = new File(Environment.getExternalStorageDirectory(), "VideoEditor/Temp").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // Only a file in which ffprobe finds video is registered. A file still being
                // written either lacks video or makes facts throw, and the next turn tries it
                // again.
                if (!registered.contains(files[i].getPath()) && DeviceMedia.facts(files[i]).hasVideo) {
                    DeviceMedia.register(files[i]);
                    registered.add(files[i].getPath());
                }
            } catch (IllegalStateException stillBeingWritten) {
                // ffprobe can't read it yet
            }
        }
    }

    private static double seconds(File file, String stream) throws Exception {
        return Double.parseDouble(ReverseVideoActivityTest.probe(file, stream, "stream=duration"));
    }

    /** The loudest sample (of 32767) of the sound in the given seconds. */
    static int loudest(File file, String from, String length) throws Exception {
        // -ss and -t before -i cut the input. -vn drops the picture, and the sound is decoded to
        // signed 16-bit little-endian mono on stdout.
        byte[] pcm = TrimJobs.run("ffmpeg", "-v", "error", "-ss", from, "-t", length, "-i", file.getPath(), "-vn",
                "-f", "s16le", "-ac", "1", "-");
        int loudest = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is taken unsigned and the high byte shifted with its sign. For example,
            // bytes 0x10 and 0xFF give -240, and its magnitude 240 is kept.
            loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 255) | (pcm[i + 1] << 8))));
        }
        return loudest;
    }

    @Test
    public void doubleSpeedHalvesVideoAndAudioWithoutTheLogo() throws Exception {
        // Progress 50 shows x2.0, which halves the 4 s clip.
        SlowSpeedActivity screen = open(50);
        assertEquals("Speed : x2.0", screen.seekValueText.getText().toString());
        // The watermark opens createDialog, whose save_ad button saves without the logo.
        screen.watermarkView.performClick();
        screen.createDialog.findViewById(R.id.save_ad).performClick();

        File out = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        assertEquals(2.0, seconds(out, "v:0"), 0.3);
        assertEquals(2.0, seconds(out, "a:0"), 0.3);
        // the sound goes at the picture's pace: its tone ends after one second
        assertEquals(0, loudest(out, "1.2", "9"), 50);
        // The saved file must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
    }

    @Test
    public void slowSpeedStretchesVideoAndAudioAlikeUnderTheLogo() throws Exception {
        SlowSpeedActivity screen = open(20);
        // Progress 20 shows x-1.5, which stretches 4 s to 6 s.
        assertEquals("Speed : x-1.5", screen.seekValueText.getText().toString());
        TrimJobs.screen(screen.getWindow().getDecorView(), "slowspeed");
        // The toolbar saves with the logo, without opening the dialog.
        screen.toolbar.performClick();

        // registerTemp runs before each looper turn, so each intermediate file in VideoEditor/Temp
        // is registered as soon as ffprobe can read it while the job runs.
        File out = new File(TrimJobs.nextScreen(screen, this::registerTemp).getData().getPath());
        assertEquals(6.0, seconds(out, "v:0"), 0.3);
        assertEquals(6.0, seconds(out, "a:0"), 0.3);
        // the two seconds of tone last three, as the picture's do
        assertEquals(0, loudest(out, "3.3", "9"), 50);
    }

    @Test
    public void addingAudioWithoutPickingATrackAsksForOne() throws Exception {
        SlowSpeedActivity screen = open(50);
        screen.addButton.performClick();
        ShadowActivity.IntentForResult picker = null;
        for (int i = 0; i < 100 && picker == null; i++) {
            TrimJobs.idle(20);
            picker = shadowOf(screen).getNextStartedActivityForResult();
        }
        // Returns from the picker as cancelled, so no track is chosen.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        screen.watermarkView.performClick();
        // Without a picked track the save is refused with a toast, and the dialog never shows.
        assertEquals("Select options ...!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.createDialog.isShowing());
    }

    @Test
    public void afterAnExportWithAPickedTrackTheNextKeepsTheClipsSound() throws Exception {
        SlowSpeedActivity screen = open(50);
        screen.addButton.performClick();
        ReverseVideoActivityTest.pick(screen, ReverseVideoActivityTest.song());
        TrimJobs.idle(100);
        // The song slice is 1000 to 3000.
        screen.audioSliceSeekBar.setLeftProgress(1000);
        screen.audioSliceSeekBar.setRightProgress(3000);
        // the trim that comes before this screen has made the temp folder
        new File(Environment.getExternalStorageDirectory(), "VideoEditor/Temp").mkdirs();
        screen.watermarkView.performClick();
        screen.createDialog.findViewById(R.id.save_ad).performClick();
        File first = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        // The first export carries the song's 48000 Hz stereo sound.
        assertEquals("48000,2", ReverseVideoActivityTest.probe(first, "a:0", "stream=sample_rate,channels"));

        screen.withAudioButton.performClick();
        screen.watermarkView.performClick();
        screen.createDialog.findViewById(R.id.save_ad).performClick();
        File second = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        assertEquals(2.0, seconds(second, "v:0"), 0.3);
        // The second export keeps the clip's own sound: ffmpeg's sine source is 44100 Hz mono by
        // default. At x2 the picture is 2 s.
        assertEquals("44100,1", ReverseVideoActivityTest.probe(second, "a:0", "stream=sample_rate,channels"));
    }

    @Test
    public void keepingTheSoundOfAClipWithoutSoundIsReportedAndNothingOpens() throws Exception {
        // The clip has no audio input at all, so keeping its sound (the toolbar save) has nothing
        // to speed up and must fail with a toast.
        File clip = FfmpegRuns.clip("silent.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:r=25:d=4", "-g", "15",
                "-pix_fmt", "yuv420p");
        SlowSpeedActivity screen = open(clip, 50);
        screen.toolbar.performClick();

        AudioVideoMixerActivityTest.awaitToast("Speed change failed");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aVideoThatCannotBePlayedClosesTheScreen() throws Exception {
        // a copy broken off early: the index at the end of the file is missing
        File clip = FfmpegRuns.clip("silent.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:r=25:d=4");
        File broken = new File(clip.getParent(), "broken.mp4");
        // Only the first 2000 bytes are kept. The screen can't play the result and must finish
        // during setup.
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(clip.toPath()), 2000));
        SlowSpeedActivity screen = Robolectric.buildActivity(SlowSpeedActivity.class,
                new Intent().setData(Uri.parse(broken.getPath()))).setup().get();
        assertTrue(screen.isFinishing());
    }
}
