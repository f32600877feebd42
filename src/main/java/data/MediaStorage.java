/*
 * Static File fields describe the folder layout; init fills them, and the other methods create or
 * delete folders within it. The static block runs init once when the class loads, and calling init
 * again moves every field to the new root. Deletion is recursive and ignores failures.
 */
package data;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The folders the editor keeps under external storage: the app folder, its hidden temp folder
 * (concat lists, audio, sticker and frame PNGs), the theme music, and the generated slideshow
 * frames, one folder per theme and slide pair.
 */
public class MediaStorage {
    public static File appDir;
    public static File rootDir;
    public static File tempDir;
    public static File musicDir;
    public static File stickerDir;
    public static File frameFile;
    public static File imageDir;

    static {
        // Runs on first use of the class, so the fields are never null even when the app's own
        // init call comes later.
        init(Environment.getExternalStorageDirectory());
    }

    /**
     * Lays the folders out under the given storage root; the app calls it when it starts.
     */
    public static void init(File storageRoot) {
        appDir = new File(storageRoot, "VideoEditor");
        rootDir = appDir;
        tempDir = new File(appDir, ".temp");
        musicDir = new File(appDir, ".music");
        stickerDir = new File(appDir, ".sticker");
        imageDir = new File(appDir, ".temp_image");
        // frameFile is only a path; nothing here creates tempDir or the file.
        frameFile = new File(tempDir, "frame.png");
    }

    /**
     * The folder of the frames of one slide pair. The pair number is zero-padded so that the
     * frame paths sort in playing order.
     */
    public static File getImageDirectory(String theme, int pairIndex) {
        // Pair 7 of theme "a" becomes imageDir/a/007; from 1000 up, the name grows to four digits.
        File dir = new File(new File(imageDir, theme), String.format(Locale.US, "%03d", pairIndex));
        if (!dir.exists()) {
            // mkdirs also creates imageDir and the theme folder when they are missing.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes the frames generated for a theme.
     */
    public static void releaseTheme(String theme) {
        deleteFile(new File(imageDir, theme));
    }

    /**
     * Deletes the lists and intermediate files of the last export.
     */
    public static void deleteTempFiles() {
        // listFiles gives null when tempDir is missing or unreadable, which counts as nothing to
        // delete; tempDir itself is kept.
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // Children go first because File.delete removes only empty folders; a plain file has null
        // children and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
