/*
 * Only nextScreen is overridden: it takes the trimmed file's path and hands it on as the data URI
 * of the mixer screen; b is not passed on.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Trim step of the audio-video mix tool: trims the chosen range the way CompressTrimActivity does and opens
 * AudioVideoMixerActivity on the trimmed clip.
 */
public class AudioTrimActivity extends CompressTrimActivity {
    public interface OnProgressCallback {
    }

    public interface OnCompleteCallback {
    }

    @Override
    public Intent nextScreen(String trimmedPath, Bundle b) {
        return new Intent(this, AudioVideoMixerActivity.class).setData(Uri.parse(trimmedPath));
    }
}
