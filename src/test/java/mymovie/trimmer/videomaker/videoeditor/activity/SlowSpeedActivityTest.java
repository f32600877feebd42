package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import device.DeviceMedia;
import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlowSpeedActivityTest {
    private final Set<String> registered = new HashSet<>();

    private SlowSpeedActivity open(int speedProgress) throws Exception {
        // four seconds of picture; a tone for the first two, then silence
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=160x120:r=25:d=4", "-f", "lavfi",
                "-i", "sine=d=2,apad=whole_dur=4", "-g", "15", "-pix_fmt", "yuv420p", "-shortest", clip.getPath());
        long length = DeviceMedia.register(clip).durationMs;
        SlowSpeedActivity screen = Robolectric.buildActivity(SlowSpeedActivity.class,
                new Intent().setData(Uri.parse(clip.getPath()))).setup().get();
        // What the screen takes from its prepared VideoView; Robolectric's player has no
        // PlaybackParams for the rest of that callback.
        screen.totalDuration = length;
        screen.speedSeekBar.setProgress(speedProgress);
        shadowOf(screen.speedSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.speedSeekBar);
        return screen;
    }

    /** The phone knows each intermediate file the screen writes once it is complete. */
    private void registerTemp() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "VideoEditor/Temp").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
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
        byte[] pcm = TrimJobs.run("ffmpeg", "-v", "error", "-ss", from, "-t", length, "-i", file.getPath(), "-vn",
                "-f", "s16le", "-ac", "1", "-");
        int loudest = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 255) | (pcm[i + 1] << 8))));
        }
        return loudest;
    }

    @Test
    public void doubleSpeedHalvesVideoAndAudioWithoutTheLogo() throws Exception {
        SlowSpeedActivity screen = open(50);
        assertEquals("Speed : x2.0", screen.seekValueText.getText().toString());
        screen.watermarkView.performClick();
        screen.createDialog.findViewById(R.id.save_ad).performClick();

        File out = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        assertEquals(2.0, seconds(out, "v:0"), 0.3);
        assertEquals(2.0, seconds(out, "a:0"), 0.3);
        // the sound goes at the picture's pace: its tone ends after one second
        assertEquals(0, loudest(out, "1.2", "9"), 50);
    }

    @Test
    public void halfSpeedDoublesVideoAndAudioUnderTheLogo() throws Exception {
        SlowSpeedActivity screen = open(15);
        TrimJobs.screen(screen.getWindow().getDecorView(), "slowspeed");
        screen.toolbar.performClick();

        File out = new File(TrimJobs.nextScreen(screen, this::registerTemp).getData().getPath());
        assertEquals(8.0, seconds(out, "v:0"), 0.3);
        assertEquals(8.0, seconds(out, "a:0"), 0.3);
    }
}
