/*
 * Reads a real media file's duration, size, rotation, tags and about ten frames with ffprobe and
 * ffmpeg. It caches each probe by path, size and time, then hands the results to Robolectric's
 * MediaMetadataRetriever, MediaPlayer and VideoView shadows under each spelling of the file's
 * path.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the phone's media framework, which knows a file's duration, size, rotation and
 * frames. Robolectric's MediaMetadataRetriever, MediaPlayer and VideoView know nothing of a file
 * on their own; this reads the facts of a real file with Debian's ffprobe (frames with ffmpeg)
 * and hands them to Robolectric's shadows.
 *
 * A test (or the start command) makes its media with ffmpeg, then, after Robolectric's set-up
 * and before the screen reads the file:
 *   DeviceMedia.register(file);        // MediaMetadataRetriever + MediaPlayer know the file
 *   ...start the screen...
 *   DeviceMedia.prepare(videoView);    // the VideoView reports its duration and onPrepared
 * Robolectric resets its shadows after every test, so each test registers its own files.
 */
public final class DeviceMedia {
    /** What ffprobe tells of one file. */
    public static final class Facts {
        public long durationMs = -1;
        public int width;
        public int height;
        public int rotation;
        public boolean hasVideo;
        public boolean hasAudio;
        public String album;
        public String artist;
    }

    private static final Map<String, Facts> PROBED = new HashMap<>();

    private DeviceMedia() {
    }

    /**
     * Registers the file with ShadowMediaMetadataRetriever (duration, width, height, rotation,
     * has-audio/has-video, and real frames for getFrameAtTime) and ShadowMediaPlayer (duration), for
     * the plain path and for the Uri forms Uri.parse(path) and Uri.fromFile(file).
     */
    public static Facts register(File file) {
        return register(file.getPath());
    }

    /** The same, also under the path string exactly as the app wrote it (e.g. "VideoEditor//X.mp4"). */
    public static Facts register(String path) {
        File file = new File(path);
        Facts facts = facts(file);
        for (String source : sources(path)) {
            DataSource dataSource = DataSource.toDataSource(source);
            // Only the duration, the audio and video flags, the size and the rotation are
            // registered; the album and artist ffprobe found never reach the retriever, though a
            // phone's retriever reads them from the file's tags.
            if (facts.durationMs >= 0) {
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(facts.durationMs));
                // The media info gets a preparation delay of zero, where a phone's player takes
                // time to parse the file.
                ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo((int) facts.durationMs, 0));
            }
            if (facts.hasAudio) {
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
            if (facts.hasVideo) {
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(facts.width));
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(facts.height));
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(facts.rotation));
            }
        }
        if (facts.hasVideo && facts.durationMs > 0) {
            addFrames(path, facts.durationMs);
        }
        return facts;
    }

    /**
     * Gives a VideoView whose path or Uri the screen has set the file's duration, then calls the
     * screen's OnPreparedListener with a MediaPlayer prepared on the same file, as a phone does.
     */
    public static void prepare(VideoView view) throws IOException {
        ShadowVideoView shadow = Shadow.extract(view);
        String source = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
        Facts facts = register(source.startsWith("file://") ? source.substring(7) : source);
        shadow.setDuration((int) facts.durationMs);
        // The listener runs synchronously, right after prepare(), with a separate MediaPlayer
        // built here; a phone's VideoView hands the listener its own player once that player is
        // prepared.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(source);
        player.prepare();
        if (shadow.getOnPreparedListener() != null) {
            shadow.getOnPreparedListener().onPrepared(player);
        }
    }

    /** Runs ffprobe on the file once per version of it (path, size, time). */
    public static synchronized Facts facts(File file) {
        String key = file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified();
        Facts facts = PROBED.get(key);
        if (facts == null) {
            facts = probe(file);
            PROBED.put(key, facts);
        }
        return facts;
    }

    private static Facts probe(File file) {
        String json = run("ffprobe", "-v", "error", "-of", "json",
                "-show_entries", "format=duration:format_tags=album,artist"
                        + ":stream=codec_type,width,height:stream_tags=rotate"
                        + ":stream_side_data=rotation:stream_disposition=attached_pic",
                file.getAbsolutePath());
        Facts facts = new Facts();
        try {
            JSONObject root = new JSONObject(json);
            JSONObject format = root.optJSONObject("format");
            if (format != null) {
                String duration = format.optString("duration", "");
                if (duration.matches("[0-9.]+")) {
                    facts.durationMs = Math.round(Double.parseDouble(duration) * 1000);
                }
                JSONObject tags = format.optJSONObject("tags");
                if (tags != null) {
                    facts.album = tags.optString("album", null);
                    facts.artist = tags.optString("artist", null);
                }
            }
            JSONArray streams = root.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                JSONObject disposition = stream.optJSONObject("disposition");
                boolean coverArt = disposition != null && disposition.optInt("attached_pic") == 1;
                if ("audio".equals(stream.optString("codec_type"))) {
                    facts.hasAudio = true;
                } else if ("video".equals(stream.optString("codec_type")) && !coverArt && !facts.hasVideo) {
                    facts.hasVideo = true;
                    facts.width = stream.optInt("width");
                    facts.height = stream.optInt("height");
                    JSONObject tags = stream.optJSONObject("tags");
                    JSONArray sideData = stream.optJSONArray("side_data_list");
                    if (tags != null && tags.has("rotate")) {
                        facts.rotation = tags.optInt("rotate");
                    } else if (sideData != null && sideData.length() > 0) {
                        // the display matrix turns counter-clockwise; Android reports clockwise
                        facts.rotation = ((360 - sideData.getJSONObject(0).optInt("rotation")) % 360 + 360) % 360;
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("ffprobe " + file + ": " + json, e);
        }
        return facts;
    }

    /**
     * Real frames for MediaMetadataRetriever: the first frame for getFrameAtTime() (which
     * Robolectric looks up at time 1 µs) and time 0, and ten frames spread over the clip for the
     * times a thumbnail strip of n frames asks, i * duration / n (n up to 20), each answered with the
     * nearest extracted frame.
     */
    private static void addFrames(String path, long durationMs) {
        File file = new File(path);
        File dir;
        try {
            dir = Files.createTempDirectory("frames").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int count = 10;
        run("ffmpeg", "-v", "error", "-y", "-i", file.getAbsolutePath(),
                "-vf", "fps=" + (count * 1000.0 / durationMs), "-frames:v", String.valueOf(count),
                new File(dir, "f%02d.png").getAbsolutePath());
        List<Bitmap> frames = new ArrayList<>();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File png : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
            if (bitmap != null) {
                frames.add(bitmap);
            }
            png.delete();
        }
        dir.delete();
        if (frames.isEmpty()) {
            return;
        }
        long durationUs = durationMs * 1000;
        Map<Long, Bitmap> byTime = new HashMap<>();
        byTime.put(0L, frames.get(0));
        byTime.put(1L, frames.get(0));
        // A phone's retriever decodes a frame near any requested time; here only 0, 1 µs and i *
        // duration / n for n up to 20 have a frame, each the nearest of the extracted ones.
        for (int n = 1; n <= 20; n++) {
            for (int i = 0; i < n; i++) {
                long timeUs = i * durationUs / n;
                int index = (int) Math.min(frames.size() - 1, timeUs * frames.size() / durationUs);
                byTime.put(timeUs, frames.get(index));
            }
        }
        for (String source : sources(path)) {
            for (Map.Entry<Long, Bitmap> frame : byTime.entrySet()) {
                ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(source), frame.getKey(), frame.getValue());
            }
        }
    }

    private static String[] sources(String path) {
        File file = new File(path);
        return new String[]{path, file.getAbsolutePath(), "file://" + file.getAbsolutePath()};
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + " failed");
            }
            return out.toString("UTF-8");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(String.join(" ", command), e);
        }
    }
}
