/*
 * Holds static folder paths and shared range fields, plus helpers around a java.lang.Process. The
 * static initializer calls apply with folderName once, so rootPath is set as soon as the class
 * loads. Calling apply again recomputes it from the current external storage directory. The
 * process helpers build on each other: succeeded checks for null, then isProcessCompleted, then
 * the exit code, so a run that is still going counts as unsuccessful and never blocks. The range
 * fields are plain shared ints with no synchronization or reset, so whatever a screen last wrote
 * stays there until it is overwritten.
 */
package utils;

import android.os.Environment;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The tools' helper for the device's ffmpeg runs: whether a run has ended, ending it, the time
 * labels, the folders the tools write under external storage, and the ranges a tool screen hands
 * on to its later ffmpeg passes. The screens name it from several packages (ffmpeg, process,
 * processing, processutil, util, utils, and ffmpeg.FfmpegUtils); this is the one class.
 */
public class ProcessUtils {
    /** The app folder under external storage, the same text as R.string.folder_name. */
    public static String folderName = "VideoEditor";
    /**
     * &lt;external storage&gt;/&lt;app folder&gt;. The tools write their intermediate files to
     * &lt;external storage&gt;/&lt;folder_name&gt;/&lt;tempFolder&gt; and clear
     * rootPath + appFolder + tempFolder (or rootPath + separator + tempFolder) afterwards.
     */
    public static String rootPath;
    public static String appFolder = "/";
    public static String separator = File.separator;
    /** The sub-folder of the intermediate files. */
    public static String tempFolder = "Temp";
    /** Sub-folders of the frames and the video that video-to-images writes. */
    public static String imageFolder = "Images";
    public static String videoFolder = "Videos";
    /** The asset font the text tools start with. */
    public static String defaultFont = "font.ttf";
    /** Ranges, in seconds, that a tool screen keeps for its later ffmpeg passes. */
    public static int startSec, durationSec, audioStartSec, audioEndSec;
    public static int videoStartSeconds, videoEndSeconds, audioStartSeconds, audioDurationSeconds;
    public static int movieDuration, musicDuration, audioStartTime, audioDuration;

    static {
        // Runs once at class load, so rootPath reflects the storage directory at that moment; a
        // later change needs another apply call.
        apply(folderName);
    }

    /**
     * Lays the folders out under the current external storage and the given app folder name.
     */
    public static void apply(String appFolderName) {
        // For example, storage at /sdcard and the name VideoEditor give /sdcard/VideoEditor with
        // no trailing slash, which is why paths built on it add appFolder or separator.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName;
    }

    /**
     * True once the process has exited.
     */
    public static boolean isProcessCompleted(Process process) {
        try {
            // exitValue throws IllegalThreadStateException while the process is still running, so
            // this probes without waiting.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * True when the run started and ffmpeg exited with 0; false when exec threw (no process), the
     * run was ended early or ffmpeg reported an error.
     */
    public static boolean succeeded(Process process) {
        // The order matters: the null check guards both calls, and isProcessCompleted runs before
        // the second exitValue so a running process yields false instead of throwing.
        return process != null && isProcessCompleted(process) && process.exitValue() == 0;
    }

    /**
     * Callers end their runs here in finally blocks, also when exec threw and there is no process.
     */
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * mm:ss, e.g. 95000 ms gives "01:35".
     */
    public static String formatTime(int millis) {
        // Minutes are not capped at 60, so 3725000 ms gives "62:05"; only the seconds part is
        // taken mod 60.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }
}
