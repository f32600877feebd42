/*
 * Reuses CompressTrimActivity's trimming and overrides only nextScreen, passing the trimmed file's
 * path as the Intent's data. The Bundle argument is not used.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Trim step of the slow/fast motion tool: trims the chosen range the way CompressTrimActivity does and opens
 * SlowSpeedActivity on the trimmed clip.
 */
public class SlowTrimActivity extends CompressTrimActivity {
    public interface OnProgressCallback {
    }

    public interface OnCompleteCallback {
    }

    @Override
    public Intent nextScreen(String trimmedPath, Bundle b) {
        return new Intent(this, SlowSpeedActivity.class).setData(Uri.parse(trimmedPath));
    }
}
