/*
 * Checks the video-to-MP3 tool on a 5 s clip passed through the "song" extra. The first test drags
 * the range to 1.1–3.1 s, taps create, and expects ShareActivity to receive an "Mp3_" file with a
 * single MP3 audio stream lasting about 2 s; ShareActivity is then built on that Intent. The
 * second test uses a clip with no sound and expects a toast and no next screen.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.drag;
import static mymovie.trimmer.videomaker.videoeditor.activity.TrimJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.DeviceMedia;
import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideotoMp3ActivityTest {

    @Test
    public void savesTheRangesAudioAsMp3AndOpensShareOnIt() throws Exception {
        // TrimJobs.clip makes a 5 s, 320x240 clip that has a sound stream to extract, and
        // DeviceMedia is told about it before the screen opens.
        File clip = TrimJobs.clip(new File(Environment.getExternalStorageDirectory(), "tone.mp4"), "320x240", 5);
        DeviceMedia.register(clip);
        VideotoMp3Activity screen = Robolectric.buildActivity(VideotoMp3Activity.class,
                new Intent().putExtra("song", clip.getAbsolutePath())).setup().get();
        // A second of idle time so the trimmer loads before the thumbs are dragged.
        idle(1000);
        drag(screen.findViewById(R.id.timeLineBar), 0, 22);   // 1.1 s
        drag(screen.findViewById(R.id.timeLineBar), 1, 62);   // 3.1 s
        TrimJobs.screen(screen.getWindow().getDecorView(), "videotomp3");
        screen.findViewById(R.id.toolbar_create).performClick();

        Intent share = TrimJobs.nextScreen(screen, () -> { });
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File mp3 = new File(share.getData().toString());
        // The saved file's name begins with the "Mp3_" prefix.
        assertEquals("Mp3_", mp3.getName().substring(0, 4));
        // Exactly one stream, and it must be MP3 audio; any video stream would add a second line.
        assertEquals("mp3,audio", new String(TrimJobs.run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type", "-of", "csv=p=0", mp3.getPath())).trim());
        // 3.1 s − 1.1 s = 2 s, within 0.15 s.
        assertEquals(2.0, Double.parseDouble(new String(TrimJobs.run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", mp3.getPath())).trim()), 0.15);
        // Registered so ShareActivity can read the file's facts; building the activity checks that
        // it sets up on this Intent without throwing.
        DeviceMedia.register(mp3);
        Robolectric.buildActivity(ShareActivity.class, share).setup();
    }

    @Test
    public void aVideoWithoutSoundOpensNoResult() throws Exception {
        // Video only, with no audio stream to extract.
        File clip = FfmpegRuns.clip("silent.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:r=15:d=5", "-g", "15");
        VideotoMp3Activity screen = Robolectric.buildActivity(VideotoMp3Activity.class,
                new Intent().putExtra("song", clip.getAbsolutePath())).setup().get();
        idle(1000);
        screen.findViewById(R.id.toolbar_create).performClick();
        // Waits up to 600 rounds of about 60 ms for the failure toast.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            idle(10);
            Thread.sleep(50);
        }
        assertEquals("Video to MP3 failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
