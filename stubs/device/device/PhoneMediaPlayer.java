/*
 * Adds ffprobe's video size and stored playback params to Robolectric's MediaPlayer;
 * setPlaybackParams only stores them, whereas a prepared phone player also starts on a non-zero
 * speed and pauses on zero.
 */
package device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Stands in for what a phone's MediaPlayer tells beyond Robolectric's: the video's size (the
 * ffprobe facts of its data source, see DeviceMedia) and its playback params (the speed), which a
 * phone's player always has. The start command plays the app with it.
 */
@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    @Override
    protected int getVideoWidth() {
        File file = file();
        return file != null ? DeviceMedia.facts(file).width : 0;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        File file = file();
        return file != null ? DeviceMedia.facts(file).height : 0;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    private File file() {
        String source = getDataSource() != null ? ReflectionHelpers.getField(getDataSource(), "dataSource") : null;
        File file = source != null ? new File(source.startsWith("file://") ? source.substring(7) : source) : null;
        return file != null && file.isFile() ? file : null;
    }
}
