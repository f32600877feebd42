/*
 * Lets the user mark a range on a video trimmer, type an interval in seconds and export still
 * frames by running an ffmpeg binary through Runtime.exec on AsyncTask threads. The Done button
 * sets withWatermark. ExportTask then renders the range with the app logo overlaid at the
 * bottom-right corner, points videoPath at that clip and starts ImageSeriesTask to cut JPEGs from
 * it. The logo dialog's save button runs a single frame-extraction pass instead. The tasks share
 * state through activity fields: onClick or the watermark listener must set startPos,
 * selectedDuration and second before a task starts, doInBackground fills folderPath and
 * inputParam, and onPostExecute checks fcmdProcess. While ffmpeg runs, each stderr line is
 * searched for a time= stamp, turned into seconds and posted to the main looper, where
 * ProgressUpdater and ProgressUiUpdate update the dialog's text and bar.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.app.Dialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

import utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

/**
 * Exports the range picked on the trimmer with an ffmpeg binary. With withWatermark set,
 * ExportTask first renders a clip with a watermark, then ImageSeriesTask pulls one JPEG every
 * `second` seconds out of that clip.
 */
public class VideotoImagesActivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {
    /**
     * Set to folderPath in ExportTask.onPostExecute and copied into videoPath, so in the watermark
     * route it names the rendered clip that ImageSeriesTask reads.
     */
    public String outputFile;
    /**
     * The ffmpeg process of the latest run. Each run resets it to null before exec, so if exec
     * throws it stays null when onPostExecute hands it to ProcessUtils.succeeded.
     */
    public Process fcmdProcess;
    /**
     * Full argv for Runtime.exec, with the binary path first; each task rebuilds it just before
     * running ffmpeg.
     */
    public String[] inputParam;
    /**
     * Shared by both parse methods: it is returned unchanged for lines with no time stamp and
     * overwritten after each line that has one.
     */
    public int lastConvertProgress;
    /**
     * Created with progressText in ExportTask.onPreExecute; ProgressUiUpdate writes to both, so
     * they are null until the first export starts.
     */
    public RoundedHorizontalProgressBar progressBar;
    public Dialog progressDialog;
    public TextView progressText;
    /**
     * Matches text such as time=00:01:02.50. The dot is unescaped, so any single character is
     * accepted between the seconds and the hundredths.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * startPos, rightPos and selectedDuration come from the trimmer's left and right handles and
     * go into ffmpeg's -ss and -t options as bare numbers.
     */
    public long rightPos;
    public long selectedDuration;
    public long startPos;
    public K4LVideoTrimmer trimmer;
    /**
     * Read from the source's metadata in setupTrimmer; together with the logo size they place the
     * watermark overlay.
     */
    public int videoWidth;
    public int videoHeight;

    public Bitmap watermarkBitmap = null;
    /**
     * Stays null unless saveWatermarkBitmap writes the PNG without an exception; the watermark
     * filter loads the file through this path.
     */
    public String watermarkPath = null;

    /**
     * The logo's pixel size, used as the bottom-right offset. For example, a 1920x1080 video and a
     * 192x96 logo give overlay=1728:984.
     */
    public int logoWidth;
    public int logoHeight;

    /**
     * Picks the export route: onClick sets it to true, and the logo dialog's save button sets it
     * to false.
     */
    public boolean withWatermark = false;
    /**
     * Only the finally block of runFfmpegWithProgress assigns it, always to 1.
     */
    public int doneFlag = 0;

    public EditText edtSecond;
    /**
     * Raw text from edtSecond, put unparsed into fps=1/second. For example, "2" gives fps=1/2, one
     * frame every two seconds. Only emptiness is checked.
     */
    public String second;
    public Dialog dialog;
    public LinearLayout back, btnDone;
    public String videoPath;
    /**
     * Holds the base folder first, then the output path. In the JPEG pattern, ffmpeg replaces %d
     * with the frame number.
     */
    public String folderPath;
    public Bitmap logoBitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 99 comes back OK, this screen also closes with OK.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Has no body, because TrimProgressListener declares no methods. It only fills the trimmer's
     * progress-callback slot.
     */
    public class TrimProgressCallback implements TrimProgressListener {
    }

    /**
     * Has no body, because TrimCompleteListener declares no methods. It only fills the trimmer's
     * complete-callback slot.
     */
    public class TrimCompleteCallback implements TrimCompleteListener {
    }



    /**
     * First pass. onPreExecute shows the progress dialog on the UI thread, doInBackground builds
     * the command and runs ffmpeg synchronously, and onPostExecute either finishes the activity or
     * chains ImageSeriesTask.
     */
    public class ExportTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            VideotoImagesActivity.this.progressDialog = new Dialog(VideotoImagesActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            VideotoImagesActivity.this.progressDialog.setContentView(R.layout.dialog_process);
            VideotoImagesActivity.this.progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Not cancelable, so the user cannot dismiss it while ffmpeg runs in the background.
            VideotoImagesActivity.this.progressDialog.setCancelable(false);
            VideotoImagesActivity.this.progressText = (TextView) VideotoImagesActivity.this.progressDialog.findViewById(R.id.txtper);
            VideotoImagesActivity.this.progressBar = (RoundedHorizontalProgressBar) VideotoImagesActivity.this.progressDialog.findViewById(R.id.progress_bar);
            FrameLayout mNativeAdFrameLayout = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            VideotoImagesActivity.this.folderPath = "" + Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            // ffmpeg does not create missing folders, so the video and image subfolders must exist
            // before it writes. mkdirs also creates the base folder.
            File videoDir = new File(VideotoImagesActivity.this.folderPath + "/" + ProcessUtils.videoFolder);
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }

            File imageDir = new File(VideotoImagesActivity.this.folderPath + "/" + ProcessUtils.imageFolder);
            if (!imageDir.exists()) {
                imageDir.mkdirs();

            }
            File file = new File(VideotoImagesActivity.this.folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if(!withWatermark){
                // With -ss before -i, ffmpeg seeks the input first. For example, startPos=5,
                // selectedDuration=20 and second=4 give one frame every 4 s from 5 to 25, written
                // as ImageSeries_1_<millis>.jpg, ImageSeries_2_<millis>.jpg and so on.
                VideotoImagesActivity.this.folderPath = file.getAbsolutePath() + "/"+ProcessUtils.imageFolder+"/ImageSeries_%d_" + System.currentTimeMillis() + ".jpg";
                VideotoImagesActivity.this.inputParam = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + startPos, "-t", "" + selectedDuration,
                        "-i", videoPath, "-vf", "fps=1/" + second, folderPath};
            }
            else {
                VideotoImagesActivity.this.folderPath = file.getAbsolutePath() + "/"+ProcessUtils.videoFolder+"/ImagVid_" + System.currentTimeMillis() + ".mp4";
                // Here -ss and -t come after -i, so they act on the output while the movie filter
                // overlays the saved PNG at the bottom-right corner of every frame.
                VideotoImagesActivity.this.inputParam = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", videoPath, "-vf", "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight) + " [out]", "-ss", "" + startPos, "-t", "" + selectedDuration, folderPath};
            }

            // Both runners parse stderr and post progress to the dialog. Only
            // runFfmpegWithProgress reports through the second-pass updater and sets doneFlag.
            if(!withWatermark){
                runFfmpeg();
            }
            else {
                runFfmpegWithProgress();
            }

            System.out.println("input = " + inputParam);
            System.out.println("output = " + outputFile);
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread. If ffmpeg did not succeed, the dialog closes, a toast shows
            // and no second pass starts.
            if (!ProcessUtils.succeeded(VideotoImagesActivity.this.fcmdProcess)) {
                VideotoImagesActivity.this.progressDialog.dismiss();
                Toast.makeText(VideotoImagesActivity.this, "Images failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Asks the media scanner to index the output path; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(VideotoImagesActivity.this.getApplicationContext(), new String[]{VideotoImagesActivity.this.folderPath},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {


                        }
                    });

            VideotoImagesActivity.this.outputFile = VideotoImagesActivity.this.folderPath;


            // From here the next pass reads the file just written instead of the original source.
            videoPath = outputFile;

            // In this branch the frames are already written, so the dialog closes here. With
            // withWatermark set, the dialog stays open through the second pass.
            if(!withWatermark){
                boolean hasDialog = VideotoImagesActivity.this.progressDialog != null;
                if (hasDialog & VideotoImagesActivity.this.progressDialog.isShowing()) {
                    VideotoImagesActivity.this.progressDialog.dismiss();
                }
                VideotoImagesActivity.this.setResult(RESULT_OK);
                VideotoImagesActivity.this.finish();
            }
            else {
                // Started from onPostExecute, so it is created and executed on the UI thread; its
                // doInBackground still sees the videoPath set just above.
                new ImageSeriesTask().execute();
            }
        }

        /**
         * Second pass of the watermark route. It reuses the progress dialog that ExportTask left
         * open, which is why its onPreExecute is empty.
         */
        public class ImageSeriesTask extends AsyncTask<Void, Integer, Void> {
            public ImageSeriesTask() {
            }

            @Override
            public Void doInBackground(Void... paramsVoid) {
                // folderPath still holds the .mp4 path from the first pass, so the base folder is
                // rebuilt before the JPEG pattern is formed.
                VideotoImagesActivity.this.folderPath = "" + Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideotoImagesActivity.this.getResources().getString(R.string.folder_name);
                File file = new File(VideotoImagesActivity.this.folderPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                VideotoImagesActivity.this.folderPath = file.getAbsolutePath() + "/"+ProcessUtils.imageFolder+"/ImageSeries_%d_" + System.currentTimeMillis() + ".jpg";
                // Same frame extraction as the first branch, but videoPath now points at the clip
                // ExportTask produced, which already starts at startPos, so there is no -ss here.
                VideotoImagesActivity.this.inputParam = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-t", "" + selectedDuration,
                        "-i", videoPath, "-vf", "fps=1/" + second, folderPath};
                runFfmpegWithProgress();

                System.out.println("input = " + inputParam);
                System.out.println("output = " + outputFile);
                return null;
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Void result) {
                // On failure the dialog from the first pass is dismissed here, since no one else
                // closes it.
                if (!ProcessUtils.succeeded(VideotoImagesActivity.this.fcmdProcess)) {
                    VideotoImagesActivity.this.progressDialog.dismiss();
                    Toast.makeText(VideotoImagesActivity.this, "Images failed", Toast.LENGTH_SHORT).show();
                    return;
                }

                // outputFile still names the watermarked .mp4 at this point, because it is
                // reassigned to the JPEG pattern only after the scan request.
                MediaScannerConnection.scanFile(VideotoImagesActivity.this.getApplicationContext(), new String[]{VideotoImagesActivity.this.outputFile},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {


                            }
                        });

                boolean hasDialog = VideotoImagesActivity.this.progressDialog != null;
                if (hasDialog & VideotoImagesActivity.this.progressDialog.isShowing()) {
                    VideotoImagesActivity.this.progressDialog.dismiss();
                }

                VideotoImagesActivity.this.outputFile = VideotoImagesActivity.this.folderPath;

                VideotoImagesActivity.this.setResult(RESULT_OK);
                VideotoImagesActivity.this.finish();

            }
        }
    }

    /**
     * Writes watermarkBitmap to the fixed file VideoEditor/TMPIMG/tmp.png under external storage,
     * deleting any earlier copy first. Any exception is swallowed, so watermarkPath keeps its
     * previous value, which is null on first use.
     */
    public final void saveWatermarkBitmap() {
        String iconsStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File sdIconStorageDir = new File(iconsStoragePath);

        if (!sdIconStorageDir.exists()) {
            sdIconStorageDir.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        File file = new File(sdIconStorageDir, "tmp" + ".png");
        if (file.exists() == true) {
            file.delete();
        }
        try {
            if (watermarkBitmap != null) {
                fileOutputStream = new FileOutputStream(file);

                // PNG is lossless, so the quality value 90 has no effect.
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);

                fileOutputStream.flush();
                fileOutputStream.close();
                watermarkPath = file.getAbsolutePath();

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageser);

        bindViews();
        readVideoPathFromIntent();
        setupTrimmer();
        probeVideoFrame();
        edtSecond = findViewById(R.id.edtSecond);

        // The decoded logo's size sets the overlay offset, and the same bitmap is what
        // saveWatermarkBitmap writes to disk.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        watermarkBitmap = logoBitmap;
        saveWatermarkBitmap();
        createDialog();
    }

    /**
     * The dialog the logo click opens. Its save button writes the images straight from the source,
     * without the logo.
     */
    public final void createDialog() {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dailog_create);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.closedialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.save_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                second = edtSecond.getText().toString();
                // Only an empty field is rejected. startPos and selectedDuration were set by the
                // watermark listener just before it showed this dialog.
                if (second.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {
                    withWatermark = false;
                    new ExportTask().execute();
                }
            }
        });
    }

    /**
     * Marks the player as released, so onResume re-prepares it only after a pause, and only with a
     * video.
     */
    @Override
    public void onPause() {
        super.onPause();
        trimmer.releasePlayer();
        trimmer.prepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trimmer.prepared && videoPath != null) {
            trimmer.prepareVideo(true);
        }
        trimmer.prepared = false;
    }

    /**
     * Only back and btnDone are handled. Done sets withWatermark, so its export takes the
     * watermark and two-pass route; the logo dialog's save clears it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.back) {
            if (id != R.id.btnDone) {
                return;
            }
            if (videoPath != null) {
                // The export length is the distance between the handles. For example, left=2 and
                // right=12 give selectedDuration=10.
                startPos = this.trimmer.getLeftPos();
                rightPos = this.trimmer.getRightPos();
                selectedDuration = rightPos - startPos;
                second = edtSecond.getText().toString();
                if (edtSecond.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {
                    withWatermark = true;
                    new ExportTask().execute();
                }
            } else {
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
            }
        } else {
            onBackPressed();
        }
    }

    public void bindViews() {
        back = findViewById(R.id.back);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        back.setOnClickListener(this);
        trimmer = findViewById(R.id.timeLine);

        // Clicking the trimmer's watermark area captures the current range and opens the logo
        // dialog. The dialog opens only when a video is loaded and getDiffrence() is not 0.
        trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {

                if (videoPath != null) {

                    startPos = trimmer.getLeftPos();
                    rightPos = trimmer.getRightPos();
                    selectedDuration = rightPos - startPos;
                    if (trimmer.getDiffrence() == 0) {
                        Toast.makeText(VideotoImagesActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.show();
                    }
                } else {
                    Toast.makeText(VideotoImagesActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Without a "song" extra, videoPath stays null. setupTrimmer then does nothing, and every
     * export button only shows a toast.
     */
    public void readVideoPathFromIntent() {
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    /**
     * Reads one frame to get its size. Any exception, including a null frame, is caught and
     * ignored, and the size is kept only in local variables.
     */
    public final void probeVideoFrame() {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            int height;
            int width;

            Bitmap sampleBitmap = metadataRetriever.getFrameAtTime();
            height = sampleBitmap.getHeight();
            width = sampleBitmap.getWidth();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing without videoPath. Otherwise videoPath must be a readable video with width and
     * height metadata, or setDataSource or Integer.valueOf throws here, uncaught.
     */
    public final void setupTrimmer() {

        Intent extraIntent = getIntent();
        String path = null;
        boolean cutOut = false;

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            cutOut = extraIntent.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
        }
        if (trimmer != null && videoPath != null) {
            // Sets the trimmer's duration limits, then wires this activity as its listeners before
            // loading videoPath.
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);

            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(videoPath);
            trimmer.setOnProgressCallback(new TrimProgressCallback());
            trimmer.setOnCompleteCallback(new TrimCompleteCallback());
            trimmer.onDetachVideo();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // Integer.valueOf parses the metadata strings. A missing key gives null and throws,
            // and onCreate does not catch it.
            videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // release() is declared to throw IOException in the SDK this code compiles against, so
            // it has to be caught.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }




    @Override
    public void onTrimmerCallback() {

    }


    /**
     * seconds is the number of seconds ffmpeg has processed. For example, 5 with
     * selectedDuration=20 gives 25. Double division by a zero selectedDuration yields Infinity
     * or NaN, not an exception.
     */
    public final void postProgress(final float seconds) {

        // Parsing runs on an AsyncTask thread, so the view update is posted to the main looper.
        new Handler(Looper.getMainLooper())
                .post(new ProgressUpdater(VideotoImagesActivity.this, 100.0d * seconds / selectedDuration, seconds));
    }

    /**
     * Scaled to 50 so each pass fills half the bar. For example, 10 seconds with
     * selectedDuration=20 gives 25, which VideotoImagesSecondPassUiUpdate may raise to 75.
     */
    public final void postSecondPassProgress(final float seconds) {
        new Handler(Looper.getMainLooper())
                .post(new VideotoImagesSecondPassUpdater(VideotoImagesActivity.this, 50.0d * seconds / selectedDuration, seconds));
    }


    /**
     * Lines without "time=" return the last known progress unchanged. The text after '=' is
     * hh:mm:ss.xx. For example, time=00:01:02.50 gives 0*3600 + 60 + 2.5 =
     * 62.5 s. If a line holds several matches, the last one wins.
     */
    public final int parseProgress(String line) {
        int progress = lastConvertProgress;
        // The pattern is compiled again on every line; the matcher is only used after the time=
        // check passes.
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return progress;
        }
        // If a line contains "time=" but the pattern finds no match, progress stays 0 and
        // lastConvertProgress is reset to 0.
        progress = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String[] times = group.substring(group.lastIndexOf('=') + 1).split(":");
            float totalSecond = (((Float.parseFloat(times[0]) * 3600.0f) + (Float.parseFloat(times[1]) * 60.0f)) + Float.parseFloat(times[2]));
            Log.e("time", "totalSecond:" + totalSecond);
            // Float division. For example, 62.5 s with selectedDuration=250 gives 25. With
            // selectedDuration=0, a positive time gives Infinity, which the int cast clamps to
            // Integer.MAX_VALUE, and 0/0 gives NaN, which casts to 0.
            progress = (int) ((100.0f * totalSecond) / selectedDuration);
            Log.e("time", "endPos:" + selectedDuration);

            postProgress(totalSecond);
        }
        lastConvertProgress = progress;
        return progress;
    }

    /**
     * Same parsing as parseProgress, without logging. Each stamp goes to postSecondPassProgress on
     * its half-scale, while the returned value stays on the 0 to 100 scale. It shares
     * lastConvertProgress with parseProgress, so the fallback value carries across passes.
     */
    public final int parseSecondPassProgress(String line) {
        int progress = lastConvertProgress;
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return progress;
        }
        progress = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String[] times = group.substring(group.lastIndexOf('=') + 1).split(":");
            float totalSecond = (((Float.parseFloat(times[0]) * 3600.0f) + (Float.parseFloat(times[1]) * 60.0f)) + Float.parseFloat(times[2]));
            progress = (int) ((100.0f * totalSecond) / selectedDuration);
            postSecondPassProgress(totalSecond);
        }
        lastConvertProgress = progress;
        return progress;
    }

    /**
     * Runs inputParam on the calling thread. It reads stderr line by line so ffmpeg does not stall
     * on a full pipe. The finally block sets doneFlag to 1 even after an IOException, which
     * switches VideotoImagesSecondPassUiUpdate into its +50 mode.
     */
    public final void runFfmpegWithProgress() {

        for (String cmd : inputParam) {
            Log.e("print", "showProgress: " + cmd);
        }
        BufferedReader reader = null;
        this.fcmdProcess = null;
        try {
            this.fcmdProcess = Runtime.getRuntime().exec(inputParam);
            while (true) {
                // Each outer round checks for completion, then drains stderr to EOF with a new
                // reader. After EOF it loops back and polls again until ProcessUtils reports the
                // process done.
                if (ProcessUtils.isProcessCompleted(this.fcmdProcess)) {
                    break;
                }
                reader = new BufferedReader(new InputStreamReader(this.fcmdProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    this.parseSecondPassProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process reference stays in fcmdProcess after this call; onPostExecute passes it
            // to ProcessUtils.succeeded.
            ProcessUtils.destroyProcess(this.fcmdProcess);
            doneFlag = 1;
        }
    }

    /**
     * Used by the single-pass route. It runs the same read loop on the calling thread and does not
     * touch doneFlag.
     */
    public final void runFfmpeg() {

        for (String cmd : inputParam) {
            Log.e("print", "showProgress: " + cmd);
        }
        BufferedReader reader = null;
        this.fcmdProcess = null;
        try {
            this.fcmdProcess = Runtime.getRuntime().exec(inputParam);
            while (true) {
                if (ProcessUtils.isProcessCompleted(this.fcmdProcess)) {
                    break;
                }
                reader = new BufferedReader(new InputStreamReader(this.fcmdProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Maps the parsed percent onto 25 to 100 for the log only. For example, 40
                    // gives 40*0.75+25 = 55.
                    Log.e("per", "" + (int) (this.parseProgress(line) * 75.0F / 100.0F + 25.0F));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(this.fcmdProcess);
        }
    }

    /**
     * Declares no methods; TrimCompleteCallback implements it to fill the trimmer's callback slot.
     */
    public interface TrimCompleteListener {
    }

    /**
     * Carries one progress sample. Its run executes on the main looper, where runOnUiThread runs
     * ProgressUiUpdate at once, since it is already on the UI thread.
     */
    public static class ProgressUpdater implements Runnable {
        public final VideotoImagesActivity activity;
        public final float elapsed;
        public final double percent;

        public ProgressUpdater(VideotoImagesActivity activity, double percent, float elapsed) {
            this.activity = activity;
            this.percent = percent;
            this.elapsed = elapsed;
        }

        @Override
        public void run() {
            this.activity.runOnUiThread(new ProgressUiUpdate(this));
        }
    }

    public static class ProgressUiUpdate implements Runnable {
        public final ProgressUpdater updater;

        public ProgressUiUpdate(ProgressUpdater progressUpdater) {
            this.updater = progressUpdater;
        }

        @Override
        public void run() {
            // The percent is truncated for display. For example, 37.9 shows as "37". progressText
            // and progressBar must already exist from ExportTask.onPreExecute.
            this.updater.activity.progressText.setText("" + (int)this.updater.percent);
            this.updater.activity.progressBar.animateProgress((int)this.updater.elapsed, 0, (int)this.updater.percent);
        }
    }

    /**
     * Declares no methods; TrimProgressCallback implements it to fill the trimmer's callback slot.
     */
    public interface TrimProgressListener {
    }
}
