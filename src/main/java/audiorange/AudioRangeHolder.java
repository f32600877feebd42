/*
 * A plain holder that an editing screen fills and reads back. Only load does any work, asking
 * MediaMetadataRetriever for the duration in milliseconds.
 */
package audiorange;

import android.media.MediaMetadataRetriever;

/**
 * What an editing screen keeps about its source: the file path, the movie's and the picked
 * music's lengths, the audio slice in milliseconds and the playback position to return to.
 */
public class AudioRangeHolder {
    public String path;
    public int movieDuration;
    public int musicDuration;
    public int startMillis;
    public int endMillis;
    public int position;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Takes the path and reads the movie's length from the file. A file that can't be read leaves
     * the length at 0.
     */
    public void load(String path) {
        // The path is kept even when the file can't be read.
        this.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration metadata comes back as a string of milliseconds; a missing value makes
            // parseInt throw, which ends in the catch below.
            movieDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            // Any failure, including a bad path, gives 0, so callers must treat a movie length of
            // 0 as unknown.
            movieDuration = 0;
        }
    }

    public int getMovieDuration() {
        return movieDuration;
    }

    public int getMusicDuration() {
        return musicDuration;
    }

    public int getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(int startMillis) {
        this.startMillis = startMillis;
    }

    public int getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
