/*
 * Tests the reverse screen end to end on real ffmpeg files. The clip is three solid colour blocks
 * with a tone only under the first block, so the first output frame's colour and where the sound
 * is loud show whether picture and audio were both reversed. Static helpers make the clip and a
 * song, walk the audio picker, probe streams and sample a frame; SlowSpeedActivityTest reuses
 * several of them. Each test resets the static audio selection first, because the screens read it
 * and every test runs in the same process.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import audio.SelectedAudioState;
import device.DeviceMedia;
import device.MediaStoreProvider;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.audiofile.SelectAudio;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReverseVideoActivityTest {
    @Before
    public void setUp() {
        MediaStoreProvider.install();
        // SelectedAudioState is static and outlives a test, so a pick left by an earlier test
        // would change which sound the next save uses.
        SelectedAudioState.selectedType = 0;
        SelectedAudioState.audioPath = "";
    }

    /** Two seconds each of red, green and blue; a mono 22050 Hz tone under the red, then silence. */
    static File colours() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "colours.mp4");
        // concat joins the three 2 s colour sources into one 6 s stream. The sine lasts 2 s and
        // apad fills it with silence to 6 s, so -shortest doesn't cut the picture at 2 s.
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=red:s=160x120:r=15:d=2[a];color=lime:s=160x120:r=15:d=2[b];color=blue:s=160x120:r=15:d=2[c];[a][b][c]concat=n=3[out0]",
                "-f", "lavfi", "-i", "sine=d=2:sample_rate=22050,apad=whole_dur=6", "-g", "15", "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        DeviceMedia.register(file);
        return file;
    }

    /** A stereo 48 kHz MP3 under Music, where the picker lists it. */
    static File song() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        // Music may not exist yet on the fresh storage, and ffmpeg doesn't create parent folders.
        file.getParentFile().mkdirs();
        // A stereo 48000 Hz song differs from the clip's mono 22050 Hz tone. Probing sample_rate
        // and channels is how the tests tell which audio ended up in the output.
        TrimJobs.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=1000:d=6:sample_rate=48000",
                "-ac", "2", file.getPath());
        DeviceMedia.register(file);
        return file;
    }

    /** Waits for the screen to open the picker (after the ad fails), picks the song there, returns. */
    static SelectAudio pick(Activity caller, File song) throws Exception {
        ShadowActivity.IntentForResult request = null;
        // Polls up to 100 times, idling the main looper 20 ms each time (2 s of looper time),
        // until the screen calls startActivityForResult. If none comes, request stays null and the
        // next line fails.
        for (int i = 0; i < 100 && request == null; i++) {
            TrimJobs.idle(20);
            request = shadowOf(caller).getNextStartedActivityForResult();
        }
        assertEquals(102, request.requestCode);
        // Robolectric also records a started-for-result activity as a plain started one. Taking it
        // off here keeps a later nextScreen from seeing the picker instead of the share screen.
        assertEquals(request.intent, shadowOf(caller).getNextStartedActivity());
        SelectAudio picker = Robolectric.buildActivity(SelectAudio.class, request.intent).setup().get();
        // The picker fills its list off the main thread, so each try both sleeps in real time and
        // idles the looper, until the adapter is set or 200 tries pass.
        for (int i = 0; i < 200 && picker.listView.getAdapter() == null; i++) {
            Thread.sleep(20);
            TrimJobs.idle(20);
        }
        // Clicks every row whose path equals the song's. If the song isn't listed, no row is
        // clicked and the RESULT_OK check fails.
        for (int i = 0; i < picker.audio_list.size(); i++) {
            if (picker.audio_list.get(i).getPath().equals(song.getPath())) {
                picker.listView.getAdapter().getView(i, null, picker.listView).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is delivered with a null data intent, so the screen receives only the result
        // code.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
        return picker;
    }

    static String probe(File file, String stream, String entries) throws Exception {
        // csv=p=0 prints the values without the section name, comma-separated in ffprobe's order.
        // For example, "sample_rate,channels" gives "48000,2".
        return new String(TrimJobs.run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries,
                "-of", "csv=p=0", file.getPath())).trim();
    }

    /** The mean colour of the middle of the first frame. */
    static int[] firstFrame(File file) throws Exception {
        // crop=40:40 without offsets takes the centre box, scale=1:1 averages it to one pixel, and
        // rgb24 rawvideo writes that pixel as three bytes on stdout.
        byte[] rgb = TrimJobs.run("ffmpeg", "-v", "error", "-i", file.getPath(), "-vf", "crop=40:40,scale=1:1",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // & 255 turns Java's signed bytes back into 0 to 255.
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    /** Opens the screen on the clip and takes the range 0 to 4.2 s (the trimmer keeps whole seconds). */
    static ReverseVideoActivity open(File clip) {
        ReverseVideoActivity screen = Robolectric.buildActivity(ReverseVideoActivity.class,
                new Intent().putExtra("song", clip.getPath())).setup().get();
        // Gives the screen a second to load the clip into the trimmer before drag reads the bar's
        // width and thumb positions.
        TrimJobs.idle(1000);
        // Moves only handle 1, the end, to 70 % of 6 s. Handle 0 stays at 0.
        TrimJobs.drag(screen.findViewById(R.id.timeLineBar), 1, 70);
        return screen;
    }

    @Test
    public void reversesTheRangeWithItsAudioUnderTheLogo() throws Exception {
        File clip = colours();
        ReverseVideoActivity screen = open(clip);
        // btnwith keeps the clip's own sound, as the second test shows when it switches back to
        // the 22050 Hz mono audio.
        screen.btnwith.performClick();
        // Writes a PNG of the screen for viewing; it asserts nothing.
        TrimJobs.screen(screen.getWindow().getDecorView(), "reverse");
        screen.saveButton.performClick();

        Intent share = TrimJobs.nextScreen(screen, () -> { });
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File out = new File(share.getData().getPath());
        // The handle sits at 4.2 s but the trimmer keeps whole seconds, so both streams must come
        // out at about 4 s.
        assertEquals(4.0, Double.parseDouble(probe(out, "v:0", "stream=duration")), 0.2);
        assertEquals(4.0, Double.parseDouble(probe(out, "a:0", "stream=duration")), 0.2);
        // the range ends green, so the reversed clip starts green
        int[] rgb = firstFrame(out);
        // Strong green with low red and blue. The thresholds leave room for yuv420p colour loss.
        assertTrue(rgb[1] > 200 && rgb[0] < 60 && rgb[2] < 60);
        // the sound runs backwards too: silence first, the tone last
        assertEquals(0, SlowSpeedActivityTest.loudest(out, "0", "1.5"), 50);
        assertTrue(SlowSpeedActivityTest.loudest(out, "2.5", "1.5") > 1000);
    }

    @Test
    public void addsTheSlicePickedFromTheSongWithoutTheLogoThenTheNextSaveKeepsTheClipsSound() throws Exception {
        File clip = colours();
        File song = song();
        ReverseVideoActivity screen = open(clip);
        // btnadd leads to the audio picker, which pick waits for.
        screen.btnadd.performClick();
        pick(screen, song);
        TrimJobs.idle(100);
        // Sets the slice of the song to 1000 to 3000 on the audio bar; the 2 s audio length
        // asserted below follows from it.
        screen.seekBar.setLeftProgress(1000);
        screen.seekBar.setRightProgress(3000);
        // Tapping the trimmer's bitmap view opens saveDialog, and its save_ad button starts the
        // save without the logo.
        screen.videoTrimmer.findViewById(R.id.bitmap).performClick();
        assertTrue(screen.saveDialog.isShowing());
        screen.saveDialog.findViewById(R.id.save_ad).performClick();

        Intent share = TrimJobs.nextScreen(screen, () -> { });
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File out = new File(share.getData().getPath());
        assertEquals(4.0, Double.parseDouble(probe(out, "v:0", "stream=duration")), 0.2);
        // the song's two seconds, with the song's channels and rate (the clip's tone is mono 22050)
        assertEquals(2.0, Double.parseDouble(probe(out, "a:0", "stream=duration")), 0.2);
        assertEquals("48000,2", probe(out, "a:0", "stream=sample_rate,channels"));
        int[] rgb = firstFrame(out);
        // The picture is still reversed: it starts green, as in the first test.
        assertTrue(rgb[1] > 200 && rgb[0] < 60 && rgb[2] < 60);

        // Pressing btnwith after an export with the picked song must switch back, so the second
        // file carries the clip's mono 22050 Hz sound.
        screen.btnwith.performClick();
        screen.videoTrimmer.findViewById(R.id.bitmap).performClick();
        screen.saveDialog.findViewById(R.id.save_ad).performClick();
        out = new File(TrimJobs.nextScreen(screen, () -> { }).getData().getPath());
        assertEquals(4.0, Double.parseDouble(probe(out, "v:0", "stream=duration")), 0.2);
        assertEquals("22050,1", probe(out, "a:0", "stream=sample_rate,channels"));
    }

    @Test
    public void aSaveFfmpegFailsOnIsReportedAndNothingOpens() throws Exception {
        File clip = colours();
        ReverseVideoActivity screen = open(clip);
        assertTrue(clip.delete());   // the clip is no longer on storage when the user saves
        screen.saveButton.performClick();

        // Waits for the failure toast. No activity may start afterwards, so a failed job never
        // reaches the share screen.
        AudioVideoMixerActivityTest.awaitToast("Reverse failed");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingThePickerPicksNothingAndNothingIsSaved() throws Exception {
        ReverseVideoActivity screen = open(colours());
        screen.btnadd.performClick();
        // Same wait as in pick, but here the picker is left with its back button instead.
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            TrimJobs.idle(20);
            request = shadowOf(screen).getNextStartedActivityForResult();
        }
        // Drops the picker's duplicate plain-start record.
        shadowOf(screen).getNextStartedActivity();
        SelectAudio picker = Robolectric.buildActivity(SelectAudio.class, request.intent).setup().get();
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
        // A cancel leaves the state as setUp reset it: type 0 and an empty path.
        assertEquals(0, SelectedAudioState.selectedType);
        assertEquals("", SelectedAudioState.audioPath);

        screen.saveButton.performClick();
        assertEquals("Select options ...!!!", ShadowToast.getTextOfLatestToast());
        // With no audio option chosen, save only shows a toast. The idle gives any job time to
        // start a screen, and none may start.
        TrimJobs.idle(500);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
