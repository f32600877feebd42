/*
 * Runs the photo-to-video flow end to end under Robolectric with native graphics: picking images
 * across albums, building transition frames with ImageCreatorService, previewing and exporting
 * from AnimationActivity1, and the editor's panels. Pictures are real JPEGs written to emulated
 * external storage, and exported files are checked through DeviceMedia for duration and audio.
 * Work runs on background threads as well as the main looper, so the helpers alternate looper
 * idling with real sleeps. setUp resets the MyApplication state that every test shares.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import data.ImageItem;
import data.MediaStorage;
import device.DeviceMedia;
import device.MediaStoreProvider;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.ShareActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.helper.VideoPreviewLayout;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.service.ImageCreatorService;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.service.SelectAudio;
import transition.TransitionType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesToVideoTest {
    private MyApplication app;
    private File ext;

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        ext = Environment.getExternalStorageDirectory();
        MediaStoreProvider.install();
        // MyApplication keeps the selection, generated frames, media item, transition and slide
        // duration in fields that outlive a single test. Each is reset here, or one test's images
        // or theme would carry into the next.
        app.clearSelection(app);
        MyApplication.videoImages.clear();
        app.setMediaItem(null);
        MyApplication.transition = TransitionType.Shuffle;
        MyApplication.duration = 1.0f;
        AnimationActivity1.useFilter = false;
    }

    @Test
    public void picksFromTwoAlbumsAndOpensTheEditorOnlyWithThree() {
        picture(new File(ext, "Pictures/Beach"), "a.jpg", Color.RED);
        picture(new File(ext, "Pictures/Beach"), "b.jpg", Color.GREEN);
        picture(new File(ext, "DCIM/Party"), "c.jpg", Color.BLUE);
        // prepare runs after all three pictures are written, so both folders are there to be
        // listed as albums.
        app.prepare(app);
        ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();

        // Album 0 is Beach: its two images are picked, back returns to the album list, and album 1
        // (Party) is opened.
        tap(screen.albumList, 0, R.id.clickableView);
        tap(screen.imageAlbumList, 0, R.id.clickableView);
        tap(screen.imageAlbumList, 1, R.id.clickableView);
        screen.onBackPressed();
        tap(screen.albumList, 1, R.id.clickableView);
        // With only two images selected, Done starts nothing; the third pick, from Party, lands at
        // index 2 because the selection keeps pick order, and Done then opens the editor.
        screen.doneButton.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        tap(screen.imageAlbumList, 0, R.id.clickableView);
        assertEquals(3, app.getSelectedImages().size());
        assertEquals("c.jpg", app.getSelectedImages().get(2).getName());
        screen.doneButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AnimationActivity1.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(112, started.requestCode);
    }

    @Test
    public void aPairGivesThirtyEntriesWithMixedFramesBetween() {
        select(Color.RED, Color.BLUE);
        app.setCurrentTheme(app, TransitionType.CircleIn.toString());
        // The service runs synchronously here, and returns with its static cancelled flag set.
        generateFrames();

        assertEquals(30, MyApplication.videoImages.size());
        assertTrue(ImageCreatorService.cancelled);
        // For a red-to-blue CircleIn the 30 frames move from one picture to the next. Frame 11
        // shows more than 10% of each colour, the first frame is over 90% red and the last is over
        // 90% blue.
        int[] middle = shares(MyApplication.videoImages.get(11));
        assertTrue(middle[0] > 10 && middle[1] > 10);
        assertTrue(shares(MyApplication.videoImages.get(0))[0] > 90);
        assertTrue(shares(MyApplication.videoImages.get(29))[1] > 90);
    }

    @Test
    public void savingWithoutLogoAndMusicGivesASilentVideoOfTheSlides() {
        select(Color.RED, Color.GREEN, Color.BLUE);
        AnimationActivity1 editor = Robolectric.buildActivity(AnimationActivity1.class).setup().get();
        settle();
        generateFrames();
        assertNull(MyApplication.selectedMusic);

        // Tapping the bitmap view opens createDialog, and its save_ad button starts the export.
        editor.findViewById(R.id.bitmap).performClick();
        editor.createDialog.findViewById(R.id.save_ad).performClick();

        File out = shared(editor);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        DeviceMedia.Facts video = DeviceMedia.facts(out);
        // Three one-second slides give about 2000 ms, matching (3 - 1) x 1 s; the music test below
        // expects (3 - 1) x 2 s = 4000 ms. No music is selected, so no audio track is expected.
        assertEquals(2000, video.durationMs, 150);
        assertFalse(video.hasAudio);
    }

    @Test
    public void thePreviewShowsOneFramePerTickAndTheThemeMusicIsSaved() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        File music = new File(MediaStorage.musicDir, "temp.mp3");
        music.getParentFile().mkdirs();
        // Copies the bundled tone into the music folder as temp.mp3 and registers it; a non-null
        // mediaPlayer shows the editor has loaded it.
        Files.copy(app.getResources().openRawResource(R.raw.tone_shuffle), music.toPath());
        DeviceMedia.register(music);
        AnimationActivity1 editor = Robolectric.buildActivity(AnimationActivity1.class).setup().get();
        waitFor(() -> editor.mediaPlayer != null);
        generateFrames();

        // One frame a tick, a tick every 50 ms at one second a slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms at 50 ms a tick, at most 500 / 50 = 10 ticks have run, so the position lies
        // between 1 and 10.
        assertTrue(editor.playPosition > 0 && editor.playPosition <= 10);

        editor.findViewById(R.id.bitmap).performClick();
        editor.createDialog.findViewById(R.id.save_ad).performClick();
        assertTrue(DeviceMedia.facts(shared(editor)).hasAudio);
    }

    @Test
    public void pickedMusicGoesIntoTheExportWithTheLogo() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        File song = new File(ext, "Music/tone.m4a");
        song.getParentFile().mkdirs();
        // Needs ffmpeg on the PATH: it synthesises a 1.5 s, 440 Hz tone into Music/tone.m4a, and a
        // non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=1.5",
                song.getAbsolutePath()).inheritIO().start().waitFor());
        DeviceMedia.register(song);
        MyApplication.duration = 2.0f;
        AnimationActivity1 editor = Robolectric.buildActivity(AnimationActivity1.class).setup().get();
        settle();
        generateFrames();

        editor.addMusicLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        SelectAudio picker = Robolectric.buildActivity(SelectAudio.class, pick.intent).setup().get();
        waitFor(() -> picker.listView.getAdapter() != null);
        // Row 0 is the only song on the device, so tapping it picks tone.m4a and the picker
        // answers RESULT_OK.
        picker.listView.getAdapter().getView(0, null, picker.listView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is handed to the editor with null data, yet selectedMusic then holds the
        // song's path, so the choice travels through MyApplication rather than the intent.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(song.getAbsolutePath(), MyApplication.selectedMusic.path);

        editor.doneButton.performClick();
        // With idle false the loop only polls processDone and leaves the main looper alone until
        // the background export sets it to 1.
        waitFor(() -> editor.processDone == 1, false);
        // The export's output is registered with DeviceMedia before shared and facts read it back.
        DeviceMedia.register(new File(editor.videoOutputPath));
        DeviceMedia.Facts video = DeviceMedia.facts(shared(editor));
        assertEquals(4000, video.durationMs, 150);
        assertTrue(video.hasAudio);
    }

    @Test
    public void thePanelsSetThemeDurationFrameAndText() {
        select(Color.RED, Color.GREEN, Color.BLUE);
        AnimationActivity1 editor = Robolectric.buildActivity(AnimationActivity1.class).setup().get();
        settle();
        // Drops the services started while the editor opened, so the next one seen is the theme
        // change.
        shadowOf(app).clearStartedServices();

        editor.animationButton.performClick();
        settle();
        editor.animationList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.clickableView).performClick();
        assertEquals(TransitionType.Push, MyApplication.currentTheme);
        // Position 2 in the animation list is Push: the tap sets currentTheme and starts the frame
        // service again with "selected_theme" set to "Push".
        assertEquals("Push", shadowOf(app).getNextStartedService().getStringExtra("selected_theme"));

        editor.durationButton.performClick();
        settle();
        editor.durationList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivTime).performClick();
        assertEquals(3.0f, app.getSecondsPerSlide(), 0);
        // Position 2 in the duration list sets 3 s a slide, and three images give (3 - 1) x 3 s =
        // 6 s, shown as 00:06.
        assertEquals("00:06", editor.endTimeText.getText().toString());

        editor.frameButton.performClick();
        settle();
        editor.themeList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivThumb1).performClick();
        assertEquals(R.drawable.canvas_3, app.getFrameRes());

        editor.textButton.performClick();
        editor.addTextLayout.performClick();
        settle();
        ((TextView) editor.textDialog.findViewById(R.id.edtext)).setText("Hello");
        editor.textDialog.findViewById(R.id.ivDone).performClick();
        assertEquals(1, editor.stickerFrame.getChildCount());
        // The confirmed text becomes the single child of stickerFrame, and its bitmap is narrower
        // than the edit field, so it is sized to the text and not to the field.
        assertTrue(MyApplication.textBitmap.getWidth() < editor.textDialog.findViewById(R.id.edtext).getWidth());
    }

    @Test
    public void aPortraitPreviewKeepsItsShape() {
        AttributeSet portrait = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scl_height, "16").addAttribute(R.attr.scl_width, "9").build();
        VideoPreviewLayout preview = new VideoPreviewLayout(app, portrait);
        preview.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        assertEquals(900, preview.getMeasuredWidth());
        // The attributes ask for 9 wide by 16 high; at an exact 900 px width the height is 900 x
        // 16 / 9 = 1600, which fits under the 2000 px AT_MOST limit.
        assertEquals(1600, preview.getMeasuredHeight());
    }

    /**
     * Writes one solid picture per colour into Pictures/Trip as p0.jpg, p1.jpg and so on, and adds
     * each to the selection in order, skipping the album screen.
     */
    private void select(int... colors) {
        for (int i = 0; i < colors.length; i++) {
            File file = picture(new File(ext, "Pictures/Trip"), "p" + i + ".jpg", colors[i]);
            app.addSelectedImage(new ImageItem(file.getAbsolutePath(), "Trip"));
        }
    }

    /**
     * Fills a 320 x 240 bitmap with color and stores it as JPEG at quality 90; an IO failure
     * becomes an AssertionError, so the test fails at once.
     */
    private static File picture(File dir, String name, int color) {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Runs the frame service for the current theme, as the editor starts it. */
    private void generateFrames() {
        Intent intent = new Intent(app, ImageCreatorService.class).putExtra("selected_theme", app.getCurrentTheme(app));
        // onHandleIntent is called directly on the test thread, so every frame exists when it
        // returns.
        Robolectric.buildService(ImageCreatorService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Percent of the picture that is clearly the first (red) and the second colour. */
    private static int[] shares(String path) {
        Bitmap frame = BitmapFactory.decodeFile(path);
        int red = 0, other = 0, total = 0;
        // Samples every 8th pixel in both directions, so a 320 x 240 frame gives 40 x 30 = 1200
        // samples. Blended pixels fail both thresholds and count toward neither share, which is
        // why a mixed frame keeps both shares well below 100.
        for (int y = 0; y < frame.getHeight(); y += 8) {
            for (int x = 0; x < frame.getWidth(); x += 8, total++) {
                int c = frame.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    red++;
                } else if (Color.red(c) < 80 && (Color.green(c) > 180 || Color.blue(c) > 180)) {
                    other++;
                }
            }
        }
        return new int[]{red * 100 / total, other * 100 / total};
    }

    /** Taps a view of a list cell once the cell's picture has loaded. */
    private static void tap(RecyclerView list, int position, int viewId) {
        settle();
        // Cells bind and load their pictures asynchronously, so this waits until the holder exists
        // and its imageView1 has a drawable; tapping earlier could hit a missing holder.
        waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            ImageView thumb = holder == null ? null : holder.itemView.findViewById(R.id.imageView1);
            return thumb != null && thumb.getDrawable() != null;
        });
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        cell.findViewById(viewId).performClick();
        settle();
    }

    private static File shared(AnimationActivity1 editor) {
        // The export finishes on another thread, so this waits for the editor to start
        // ShareActivity for result with request code 99, then reads the file path from the
        // intent's data URI.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(99, share.requestCode);
        return new File(share.intent.getData().getPath());
    }

    private static void settle() {
        // Five rounds of main-looper idling with 20 ms real sleeps give work posted back from
        // background threads time to arrive and run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier done) {
        waitFor(done, true);
    }

    private static void waitFor(BooleanSupplier done, boolean idle) {
        // Polls every 20 ms for up to 120 s of real time and fails with "timed out"; idle decides
        // whether the main looper is pumped between polls.
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
