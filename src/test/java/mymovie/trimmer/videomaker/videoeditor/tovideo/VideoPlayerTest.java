/*
 * Opens VideoPlayer without a video and checks that the share button starts no activity and shows
 * "No video to share" as a toast instead.
 */
package mymovie.trimmer.videomaker.videoeditor.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mymovie.trimmer.videomaker.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Test
    public void shareWithoutAVideoSaysSo() {
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class).setup().get();
        player.findViewById(R.id.ivshare6).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals("No video to share", ShadowToast.getTextOfLatestToast());
    }
}
