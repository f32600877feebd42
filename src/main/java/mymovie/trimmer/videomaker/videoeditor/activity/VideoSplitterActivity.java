/*
 * Splits a chosen video into fixed-length pieces by running a bundled ffmpeg binary. It either
 * copies the streams or burns a logo into the bottom-right corner. onCreate reads the video path
 * from the "song" intent extra, measures the frame, writes the logo to a temporary PNG, and wires
 * up the trimmer, the create dialog and the segment-length picker. The picker sets splitMode and
 * minLength. The done button or the create dialog's save button then start one of two AsyncTasks,
 * using the trimmer positions already copied into startPos, startSeconds and duration. Each task
 * builds the ffmpeg arguments into command, and runCommand runs them while turning the time= lines
 * on stderr into progress posted to the main thread. onPostExecute checks the process result,
 * hands the written pieces to the media scanner and finishes with RESULT_OK, with every step
 * sharing state through the activity's public fields.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

import lombok.SneakyThrows;

import utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

/**
 * Acts as the click listener for the done and back layouts and as both trimmer listener types,
 * registering itself with the trimmer in initViews and loadVideoMetadata.
 */
@SuppressLint({"WrongConstant", "ResourceType"})
public class VideoSplitterActivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {

    public K4LVideoTrimmer trimmer;
    public LinearLayout doneLayout, backLayout;
    public String videoPath;
    // Integer copy of startPos. Every command except the watermark task's 10-second branch passes
    // this as the -ss value.
    public int startSeconds;
    // Trimmer left and right positions and their difference, refreshed on each done click and each
    // trimmer watermark click. duration is passed to ffmpeg as -t, which reads a bare number as
    // seconds, and is also the divisor for progress percentages.
    public long startPos, endPos, duration;
    public Dialog createDialog, formatDialog;
    public Button pickerButton;
    // While a task runs, outputPath holds the ffmpeg output pattern containing %2d, and pieces()
    // expands that pattern into real file names.
    public String outputPath, finalPath;
    public TextView percentText;
    // Last percentage computed by parseProgress, returned again for stderr lines that carry no
    // time stamp.
    public int progress = 0;
    // Matches ffmpeg stderr stamps such as time=00:01:05.50. It is compiled anew on every
    // parseProgress call.
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public RoundedHorizontalProgressBar progressBar;
    // The running ffmpeg process, written by runCommand on the worker thread and read by
    // onPostExecute on the main thread.
    public Process process;
    // Set by saveTempImage only after the logo PNG has been written. The watermark split refuses
    // to start while it is null.
    public String watermarkPath = null;
    public Bitmap previewBitmap = null;
    // videoWidth and videoHeight come from the video's metadata, and logoWidth and logoHeight from
    // the decoded logo bitmap. Their differences give the overlay position.
    public int videoWidth, videoHeight, logoWidth, logoHeight;
    public Bitmap logoBitmap;
    // splitMode selects the segment length, with 1 to 6 standing for 10 to 60 seconds. minLength
    // is the shortest selection the done button accepts. Within this class both change only
    // together, in showFormatDialog's buttons, and start in step at mode 1 with 10.
    public int splitMode = 1, minLength = 10;
    // Argument array built by a task's doInBackground and consumed by runCommand. Runtime.exec
    // runs it directly, so no shell splits or interprets the arguments.
    public String[] command;


    // Both the done and back layouts register this activity as their listener in initViews.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.donesplit:
                if (videoPath != null)
                {

                    // Positions are read at click time, so the current handle placement is used
                    // rather than the one seen when the dialog was opened.
                    startPos = trimmer.getLeftPos();
                    startSeconds = (int) startPos;
                    endPos = trimmer.getRightPos();

                    duration = endPos - startPos;

                    // A selection shorter than one segment is ignored without any message.
                    // Example: in 20-second mode with positions 5 and 30, duration is 25 and the
                    // split starts. In 30-second mode the same selection does nothing.
                    if(duration >= minLength){

                        // This path burns the logo into the video. The save button in the create
                        // dialog runs the plain SplitTask instead. It needs the logo that
                        // saveTempImage wrote.
                        if (watermarkPath == null) {
                            Toast.makeText(this, "Split failed", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Runs on an AsyncTask so the blocking ffmpeg run stays off the main
                        // thread.
                        new WatermarkSplitTask().execute();
                    }

                }
                break;
            case R.id.btn_back:

                onBackPressed();
                break;
        }
    }


    // Cuts the selection and overlays the logo, writing fixed-length pieces. Video is re-encoded
    // because no -vcodec copy is given, while audio is copied. The overlay filter puts the logo's
    // top-left corner at (videoWidth - logoWidth, videoHeight - logoHeight), so its bottom-right
    // corner meets the frame's. For example, a 1280x720 video with a 200x80 logo gives
    // overlay=1080:640.
    @SuppressLint("HandlerLeak")
    public class WatermarkSplitTask extends AsyncTask<Void, Integer, Void> {

        @Override
        public void onPreExecute() {
            // Replaces formatDialog with a full-screen, non-cancelable progress dialog. Its text
            // view and bar are stored in the fields ProgressRunnable updates, so this must happen
            // before any progress is posted.
            formatDialog = new Dialog(VideoSplitterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            formatDialog.setContentView(R.layout.dialog_process);
            formatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            formatDialog.setCancelable(false);
            percentText = (TextView) formatDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) formatDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = (FrameLayout) formatDialog.findViewById(R.id.native_ad);
            formatDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Creates the app folder under the external storage root when it is absent, so ffmpeg
            // has a directory to write the pieces into.
            String rootPath = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile());
            String folderName = getResources().getString(R.string.folder_name);
            File folder = new File(rootPath + "/" + folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String videoname = new File(videoPath).getName();
            // Example: for /storage/emulated/0/DCIM/clip.mp4 the pattern ends in
            // SplitterVid_clippart%2d.mp4 inside the app folder. A file name with no dot makes
            // lastIndexOf return -1, and substring then throws.
            outputPath = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile())
                    + "/"
                    + getResources().getString(R.string.folder_name)
                    + "/"
                    + "SplitterVid_"
                    + videoname.substring(0, videoname.lastIndexOf("."))
                    + "part%2d"
                    + videoPath.substring(videoPath.lastIndexOf("."));

            // Only -segment_time differs between the branches: 10, 20, 30, 40, 50 or 60 for
            // splitMode 1 to 6. -ss placed before -i seeks in the input, -t limits the output to
            // duration, -y overwrites existing pieces, and -reset_timestamps 1 makes each piece
            // start at time zero.
            if(splitMode == 1) {

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startPos,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-i", watermarkPath,
                        "-filter_complex", "overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight),
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "10",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 2){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-i", watermarkPath,
                        "-filter_complex", "overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight),
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "20",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 3){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-i", watermarkPath,
                        "-filter_complex", "overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight),
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "30",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 4){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-i", watermarkPath,
                        "-filter_complex", "overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight),
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "40",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 5){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-i", watermarkPath,
                        "-filter_complex", "overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight),
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "50",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 6){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-i", watermarkPath,
                        "-filter_complex", "overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight),
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "60",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }

            // Blocks this worker thread until ffmpeg ends, feeding progress from its stderr along
            // the way.
            runCommand();

            System.out.println("input = " + command);

            return null;
        }

        /**
         * Runs on the main thread after runCommand has returned and the process has been handed to
         * ProcessUtils.destroyProcess.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            // On failure only the progress dialog closes. The activity stays open with its
            // selection, so another split can be tried.
            if (!ProcessUtils.succeeded(process)) {
                formatDialog.dismiss();
                Toast.makeText(VideoSplitterActivity.this, "Split failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // pieces() is evaluated here, while outputPath still holds the pattern it expands,
            // before outputPath is overwritten below. The listener calls finish once for each file
            // it scans.
            MediaScannerConnection.scanFile(getApplicationContext(), pieces(), null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    finish();
                }
            });
            if (formatDialog != null & formatDialog.isShowing()) {
                formatDialog.dismiss();
            }
            outputPath = finalPath;
            // The result is set and finish runs right away, without waiting for the scan to
            // complete.
            setResult(RESULT_OK);
            finish();
        }
    }


    // Splits without a logo. With both -acodec copy and -vcodec copy the streams are kept as they
    // are, so nothing is re-encoded. Started from the create dialog's save button.
    public class SplitTask extends AsyncTask<Void, Integer, Void> {

        @Override
        public void onPreExecute() {
            // Same progress dialog setup as the watermark task. It is needed before any
            // ProgressRunnable touches percentText or progressBar.
            formatDialog = new Dialog(VideoSplitterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            formatDialog.setContentView(R.layout.dialog_process);
            formatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            formatDialog.setCancelable(false);
            percentText = (TextView) formatDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) formatDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = (FrameLayout) formatDialog.findViewById(R.id.native_ad);
            formatDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Same folder creation and output pattern as the watermark task, including the
            // exception on a file name without a dot.
            String rootPath = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile());
            String folderName = getResources().getString(R.string.folder_name);
            File folder = new File(rootPath + "/" + folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String videoname = new File(videoPath).getName();
            outputPath = String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile())
                    + "/"
                    + getResources().getString(R.string.folder_name)
                    + "/"
                    + "SplitterVid_"
                    + videoname.substring(0, videoname.lastIndexOf("."))
                    + "part%2d"
                    + videoPath.substring(videoPath.lastIndexOf("."));

            // Segment lengths match the watermark task's branches. With stream copy, the segment
            // muxer can only cut at keyframes, so piece lengths may differ from -segment_time.
            if(splitMode == 1) {

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "10",
                        "-vcodec",
                        "copy",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 2){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "20",
                        "-vcodec",
                        "copy",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 3){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "30",
                        "-vcodec",
                        "copy",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 4){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "40",
                        "-vcodec",
                        "copy",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 5){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "50",
                        "-vcodec",
                        "copy",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }
            else if(splitMode == 6){

                //split vid
                command = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss", "" + startSeconds,
                        "-t", "" + duration,
                        "-i", videoPath,
                        "-acodec", "copy",
                        "-f",
                        "segment",
                        "-segment_time", "60",
                        "-vcodec",
                        "copy",
                        "-reset_timestamps", "1",
                        "-map", "0",
                        "-preset", "ultrafast",
                        outputPath
                };

            }

            runCommand();

            System.out.println("input = " + command);

            return null;
        }

        /**
         * Same completion steps as the watermark task: a failure check, a media scan of the
         * pieces, then RESULT_OK and finish.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            if (!ProcessUtils.succeeded(process)) {
                formatDialog.dismiss();
                Toast.makeText(VideoSplitterActivity.this, "Split failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(getApplicationContext(), pieces(), null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    finish();
                }
            });
            if (formatDialog != null & formatDialog.isShowing()) {
                formatDialog.dismiss();
            }
            outputPath = finalPath;
            setResult(RESULT_OK);
            finish();
        }
    }

    // Builds the confirm dialog that the trimmer's watermark click shows. onCreate creates it once
    // and it is reused afterwards.
    public void initCreateDialog() {
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Consumes every key event except the release of Back. That release returns false and
        // falls through to the dialog's default handling, which closes it.
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        ImageView backBtn = (ImageView) createDialog.findViewById(R.id.closedialog);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });

        LinearLayout saveBtn = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the positions read when the dialog was opened. No minLength check is made
                // on this path, unlike the done button.
                new SplitTask().execute();
            }
        });
    }

    // videoPath stays null when the "song" extra is absent, and the metadata reads in onCreate
    // then have no source.
    public void readIntentSong() {
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    // Runs before readIntentSong, so nothing here may use videoPath directly. The listeners set
    // here read it only when clicked.
    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        doneLayout = (LinearLayout) findViewById(R.id.donesplit);

        doneLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        // A click reads the current positions and opens the create dialog, whose save button runs
        // the copy-only SplitTask.
        trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {

                if(videoPath != null) {
                    startPos = trimmer.getLeftPos();
                    startSeconds = (int) startPos;
                    endPos = trimmer.getRightPos();

                    duration = endPos - startPos;
                    // A getDiffrence of 0 shows a toast instead of the dialog.
                    if(trimmer.getDiffrence()==0)
                        Toast.makeText(VideoSplitterActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    else
                        createDialog.show();

                }else {

                    Toast.makeText(VideoSplitterActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The logo's size sets the overlay offset, and the same bitmap becomes previewBitmap,
        // which saveTempImage writes to disk.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();

        previewBitmap = logoBitmap;

        saveTempImage();
    }


    // Configures the trimmer, loads the video and then reads the frame size. With no trimmer
    // nothing is read, and both sizes stay 0 until onCreate reads them again.
    public void loadVideoMetadata() throws IOException {
        if (trimmer != null) {
            //set limitations for the minimum and maximum duration
            trimmer.setMaxDuration(60 * 60);
            trimmer.setMinDuration(1000);
            //setting the listener result
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            //loading the video
            trimmer.setVideoPath(videoPath);

            // Both callback types declare no methods, so these registrations add no behavior
            // defined in this class.
            trimmer.setOnProgressCallback(new ProgressCallback());
            trimmer.setOnCompleteCallback(new CompleteCallback());

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);

            // Integer.parseInt throws NumberFormatException when the key is missing and
            // extractMetadata returns null.
            videoWidth = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // Frees the retriever's native resources. It is reached only if both parses succeed.
            metadataRetriever.release();
        }
    }


    // Writes previewBitmap to <external storage>/VideoEditor/TMPIMG/tmp.png, the second ffmpeg
    // input of the watermark task. The old file is deleted first, so a failed write leaves no
    // earlier logo at that path. Any exception is swallowed and watermarkPath keeps its earlier
    // value. A null previewBitmap writes nothing.
    public void saveTempImage() {
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        File file = new File(folderFile, "tmp" + ".png");
        if (file.exists()) {
            file.delete();
        }
        try {
            if (previewBitmap != null) {
                Log.e("print", "store: " + previewBitmap);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 90 has no effect on the output.
                previewBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Assigned only after the stream is flushed and closed, so the path is published
                // only for a fully written file.
                watermarkPath = file.getAbsolutePath();
                Log.e("print", "store: " + watermarkPath);
            }
        } catch (Exception e) {
        }
    }


    // Left empty, so trimmer events have no effect in this activity.
    @Override
    public void onTrimmerEvent() {

    }

    // Empty implementation handed to the trimmer in loadVideoMetadata.
    public class ProgressCallback implements ProgressListener {
    }


    // Carries one progress sample from parseProgress to the UI. postProgress posts it to the main
    // looper, and it then hops again through runOnUiThread, which runs at once because it is
    // already on the main thread.
    public class ProgressPoster implements Runnable {
        public final VideoSplitterActivity activity;
        public final double percent;
        public final float seconds;

        public ProgressPoster(VideoSplitterActivity activity, double percent, float seconds) {
            this.percent = percent;
            this.activity = activity;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new ProgressRunnable(this));
        }


        public class ProgressRunnable implements Runnable {
            public final ProgressPoster poster;

            public ProgressRunnable(ProgressPoster poster) {
                this.poster = poster;
            }

            @Override
            public void run() {
                // percentText and progressBar are read at run time, so the update goes to
                // whichever progress dialog the running task created. Casting truncates, so a
                // percent of 50.38 shows as 50.
                activity.percentText.setText("" + (int) poster.percent);
                activity.progressBar.animateProgress((int) poster.seconds, 0, (int) poster.percent);
            }

        }
    }


    // Turns an ffmpeg stderr line into a percentage of duration. Example: time=00:01:05.50 gives
    // 0*3600 + 1*60 + 5.50 = 65.5 seconds, and with duration 130 that is (int)(6550 / 130) = 50.
    // Lines without time= leave progress unchanged and return the last value.
    public int parseProgress(String line) {
        Pattern timePattern = Pattern.compile(this.timePattern);
        Matcher matcher = timePattern.matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int progress = 0;
            // Each stamp found posts its own UI update. When a line holds several stamps, the last
            // one decides the returned and stored value.
            while (matcher.find()) {
                String timeStr = matcher.group();
                String timeParts[] = timeStr.substring(timeStr.lastIndexOf('=') + 1).split(":");

                float seconds = Float.valueOf(timeParts[0]) * 3600 +
                        Float.valueOf(timeParts[1]) * 60 + Float.valueOf(timeParts[2]);
                progress = (int) ((seconds * 100) / duration);
                postProgress(seconds);
            }

            this.progress = progress;
            return progress;
        } else {

            Log.e("time", "not contain time " + line);

            return this.progress;
        }
    }


    // The percentage is recomputed in double here, apart from parseProgress's int. For example,
    // 65.5 seconds of 130 gives 50.38, while the raw seconds are passed along as well.
    public void postProgress(float floatProgress) {
        new Handler(Looper.getMainLooper()).post(new ProgressPoster(this, floatProgress * 100.0 / duration, floatProgress));
    }


    // ffmpeg writes its progress to stderr, so that stream is read line by line until it ends. The
    // outer loop creates a new reader only while ProcessUtils still reports the process as
    // running. An IOException is printed and swallowed. The finally block always passes the
    // process, possibly null, to ProcessUtils.destroyProcess before onPostExecute inspects it.
    public void runCommand() {
        try {
            // walks the arguments without using them
            for (String part : command) {
            }

            // Cleared first so that a failed exec leaves null rather than the previous run's
            // process for onPostExecute to check.
            process = null;
            process = Runtime.getRuntime().exec(command);

            while (!ProcessUtils.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    parseProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(process);
        }

    }

    // The segment muxer writes the pieces with 00, 01, ... in place of %2d in outputPath. These
    // are the files the media scanner is given.
    public String[] pieces() {
        List<String> paths = new ArrayList<>();
        String piece;
        // Indices are tried from 0 upward, and the first missing file stops the search. With
        // pieces 00, 01 and 02 on disk, 03 fails and three paths are returned. With none on disk,
        // the array is empty.
        while (new File(piece = outputPath.replace("%2d", String.format("%02d", paths.size()))).exists()) {
            paths.add(piece);
        }
        return paths.toArray(new String[0]);
    }

    public class CompleteCallback implements CompleteListener {
    }

    // Declares no methods and serves only as the type of the completion callback given to the
    // trimmer.
    public interface CompleteListener {
    }

    // Declares no methods and serves only as the type of the progress callback given to the
    // trimmer.
    public interface ProgressListener {
    }

    // @SneakyThrows lets loadVideoMetadata's IOException escape without a throws clause on
    // onCreate.
    @SneakyThrows
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videosplitteractivity);

        // Order matters: the views come first, then the path, then the metadata, which needs both
        // the trimmer and videoPath.
        initViews();

        readIntentSong();
        loadVideoMetadata();
        extractThumbnail();

        // Reads the frame size straight from the file. Unlike loadVideoMetadata, this does not
        // depend on the trimmer being present, and a missing width or height key makes parseInt
        // throw.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(videoPath);
        videoWidth = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        metadataRetriever.release();

        // Decodes the logo again and rewrites the temporary PNG, refreshing logoWidth, logoHeight
        // and watermarkPath.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();

        previewBitmap = logoBitmap;
        saveTempImage();

        // Must run before a trimmer watermark click can reach createDialog.show().
        initCreateDialog();

        pickerButton = (Button) findViewById(R.id.dialogitem);
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker's current label decides which option the dialog highlights.
                showFormatDialog(pickerButton.getText().toString());
            }
        });

    }

    // Shows the six segment-length choices in the formatDialog field, which the split tasks later
    // overwrite with their progress dialog. Each choice sets splitMode and minLength together,
    // copies its label to pickerButton and closes the dialog.
    public void showFormatDialog(String text) {

        formatDialog = new Dialog(VideoSplitterActivity.this);
        formatDialog.setContentView(R.layout.radiobutton_split);
        formatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final Button tenSeconds = formatDialog.findViewById(R.id.avi);
        final Button twentySeconds = formatDialog.findViewById(R.id.flv);
        final Button thirtySeconds = formatDialog.findViewById(R.id.mp4);
        final Button fortySeconds = formatDialog.findViewById(R.id.mkv);
        final Button fiftySeconds = formatDialog.findViewById(R.id.gif);
        final Button sixtySeconds = formatDialog.findViewById(R.id.mov);

        // All six options start with the plain background. Only the one whose label equals text is
        // recoloured, and none is if no label matches.
        tenSeconds.setBackground(getResources().getDrawable(R.drawable.bg_light));
        twentySeconds.setBackground(getResources().getDrawable(R.drawable.bg_light));
        thirtySeconds.setBackground(getResources().getDrawable(R.drawable.bg_light));
        fortySeconds.setBackground(getResources().getDrawable(R.drawable.bg_light));
        fiftySeconds.setBackground(getResources().getDrawable(R.drawable.bg_light));
        sixtySeconds.setBackground(getResources().getDrawable(R.drawable.bg_light));


        if (tenSeconds.getText().equals(text)) {
            tenSeconds.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        } else if (twentySeconds.getText().equals(text)) {
            twentySeconds.setBackground(getResources().getDrawable(R.drawable.bg_org));
        } else if (thirtySeconds.getText().equals(text)) {
            thirtySeconds.setBackground(getResources().getDrawable(R.drawable.bg_blue));
        } else if (fortySeconds.getText().equals(text)) {
            fortySeconds.setBackground(getResources().getDrawable(R.drawable.bg_pink));
        } else if (fiftySeconds.getText().equals(text)) {
            fiftySeconds.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
        } else if (sixtySeconds.getText().equals(text)) {
            sixtySeconds.setBackground(getResources().getDrawable(R.drawable.bg_purple));
        }

        tenSeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mode 1 means 10-second pieces and a 10-second minimum selection for the done
                // button. The other five buttons follow the same pattern in steps of 10.
                splitMode = 1;
                minLength = 10;
                pickerButton.setText(tenSeconds.getText().toString());
                formatDialog.dismiss();
            }
        });

        twentySeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splitMode = 2;
                minLength = 20;
                pickerButton.setText(twentySeconds.getText().toString());
                formatDialog.dismiss();
            }
        });

        thirtySeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splitMode = 3;
                minLength = 30;
                pickerButton.setText(thirtySeconds.getText().toString());
                formatDialog.dismiss();
            }
        });

        fortySeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splitMode = 4;
                minLength = 40;
                pickerButton.setText(fortySeconds.getText().toString());
                formatDialog.dismiss();
            }
        });

        fiftySeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splitMode = 5;
                minLength = 50;
                pickerButton.setText(fiftySeconds.getText().toString());
                formatDialog.dismiss();
            }
        });

        sixtySeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splitMode = 6;
                minLength = 60;
                pickerButton.setText(sixtySeconds.getText().toString());
                formatDialog.dismiss();
            }
        });

        // Attributes are changed after show(), so the width fills the screen and the height wraps
        // the content, replacing the MATCH_PARENT height set earlier.
        formatDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = formatDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // prepared marks that onPause released the player. The video is prepared again only in
        // that case, and the flag is then cleared.
        if (trimmer.prepared)  trimmer.prepareVideo(true);
        trimmer.prepared = false;

    }

    // Releases the player while the activity is hidden and sets prepared, so that onResume
    // prepares the video again.
    @Override
    public void onPause() {
        super.onPause();
        trimmer.releasePlayer();
        trimmer.prepared = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    // Decodes a frame only to read its size. Any failure, including a null videoPath or a null
    // frame, is caught and ignored, so onCreate continues.
    public void extractThumbnail() {
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        try {
            mRetriever.setDataSource(videoPath);
            Bitmap b = mRetriever.getFrameAtTime();
            int originalHeight = b.getHeight();
            int originalWidth = b.getWidth();
        } catch (Exception e) {
        }
    }

    // A RESULT_OK from request code 99 is passed on to this activity's caller and the screen
    // closes. Any other result is ignored.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
