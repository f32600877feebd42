/*
 * Everything is static, and each call reads the file or its metadata anew. Size, format and bit
 * rate describe the source, while estimateSize and estimateReduction predict the output from
 * seconds and a level's fixed bit rate. Reduction compares source bytes with predicted or target
 * bytes.
 */
package estimate;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * File facts and output-size estimates for the compress screens. Levels are CompressActivity's:
 * 6 is 320x240, 7 is 640x480 and 8 is 720x480, each mpeg4 video at 20 fps with 32 kbit/s mono
 * AAC. Sizes are in MB of 1048576 bytes.
 */
public class SizeEstimator {
    /**
     * Output bit rate per level in kbit/s (video and audio), as ffmpeg's mpeg4 encoder gives at
     * these frame sizes.
     */
    private static int levelKbps(int level) {
        // Any level other than 6 and 7 falls to 544, the level-8 rate.
        switch (level) {
            case 6:
                return 288;
            case 7:
                return 480;
            default:
                return 544;
        }
    }

    public static String getFileSize(String path) {
        return formatMb(new File(path).length());
    }

    /**
     * The container as the file name gives it, e.g. "MP4".
     */
    public static String getFormat(String path) {
        int dot = path.lastIndexOf('.');
        // No dot gives an empty string; a dot in a folder name with none in the file name gives
        // the rest of the path.
        return dot < 0 ? "" : path.substring(dot + 1).toUpperCase(Locale.ROOT);
    }

    /**
     * The clip's bit rate in bit/s as the media reader reports it, else worked out from the file
     * size and duration; null when neither is known.
     */
    public static String getBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (bitrate == null && duration != null && Long.parseLong(duration) > 0) {
                // File bytes times 8000 over milliseconds gives bits per second: 6,000,000 bytes
                // over 60000 ms is 800000.
                bitrate = String.valueOf(new File(path).length() * 8000 / Long.parseLong(duration));
            }
            return bitrate;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release sits in finally so it runs on every path; its own failures are ignored.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private static long estimateBytes(int seconds, int level) {
        // kbit/s times 1000 over 8 gives bytes per second: 60 s at level 7 is 60*480*1000/8 =
        // 3,600,000 bytes, shown as 3.43 MB.
        return (long) seconds * levelKbps(level) * 1000 / 8;
    }

    public static String estimateSize(String path, int seconds, int level) {
        return formatMb(estimateBytes(seconds, level));
    }

    /**
     * How much smaller than the source the level's output is, in percent (0 when not smaller).
     */
    public static int estimateReduction(String path, int seconds, int level) {
        return reduction(new File(path).length(), estimateBytes(seconds, level));
    }

    public static int reductionForTargetSize(String path, int targetMb) {
        // The 1048576L literal makes the product long, so a large targetMb does not overflow int.
        return reduction(new File(path).length(), targetMb * 1048576L);
    }

    private static int reduction(long sourceBytes, long outputBytes) {
        // A missing file has length 0 and yields 0 instead of dividing by zero.
        if (sourceBytes <= 0 || outputBytes >= sourceBytes) {
            return 0;
        }
        // Whole percent, and the floor on the output share rounds the reduction up: 3,600,000 of
        // 10,000,000 bytes gives 100 - 36 = 64.
        return (int) (100 - outputBytes * 100 / sourceBytes);
    }

    private static String formatMb(long bytes) {
        return String.format(Locale.US, "%.2f MB", bytes / 1048576.0);
    }
}
