/*
 * Lets the user trim a video whose path arrives in the "song" intent extra and export the selected
 * range as a GIF by running an ffmpeg binary on a background AsyncTask. onCreate wires the views,
 * reads the path, configures the trimmer and builds a confirmation dialog. The save button runs
 * ExportWatermarkTask, which overlays a logo PNG written at startup. The dialog's save button runs
 * ExportGifTask, which has no overlay. Both tasks share the command, process, output and
 * progress-view fields, and on success open GIFPreview1Activity for request 99, whose OK result
 * finishes this activity.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GifVideoActivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {
    /**
     * Trim bounds and their difference are copied here from the trimmer before an export starts;
     * the tasks use leftPos and duration as the ffmpeg -ss and -t values, and parseProgress
     * divides by duration.
     */
    public LinearLayout backButton;

    public long duration;
    public TextView percentText;
    public Dialog processDialog;
    public int progressPercent;
    public RoundedHorizontalProgressBar progressBar;
    public K4LVideoTrimmer videoTrimmer;
    public LinearLayout muteSaveButton;
    public Process ffmpegProcess;

    public Dialog createDialog;
    public long leftPos;
    public long rightPos;
    public String songPath;
    public String[] ffmpegCommand;
    public String outputDir;
    public int videoHeight;
    public int videoWidth;
    public String outputPath;
    public Bitmap watermarkBitmap = null;
    public Bitmap previewBitmap = null;
    public String watermarkPath = null;
    public int watermarkWidth;
    public int watermarkHeight;
    /**
     * Matches an ffmpeg stderr progress stamp such as "time=00:01:05.40"; parseProgress reads the
     * part after '='.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public InterstitialAd interstitialAd;

    @Override
    public void onVideoPrepared() {

    }


    /**
     * Empty callbacks handed to the trimmer in initTrimmer, so trimmer progress and completion
     * cause no action here.
     */
    public class ProgressCallback implements ProgressListener {
    }
    public class CompleteCallback implements CompleteListener {
    }

    public interface CompleteListener {

    }

    public interface ProgressListener {

    }

    /**
     * Back leaves through onBackPressed; the save button checks that a video was loaded and that
     * the trimmed range is not empty before starting the watermarked export; clicks from any other
     * view are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.back) {
            if (id != R.id.mute_save) {
                return;
            }
            if (this.songPath != null) {
                this.leftPos = this.videoTrimmer.getLeftPos();
                this.rightPos = this.videoTrimmer.getRightPos();
                // Computed before the task starts because the background command and the progress
                // maths read it; for example leftPos 2000 and rightPos 5000 give 3000.
                this.duration = this.rightPos - this.leftPos;
                // A zero difference means the handles select nothing, so no export is started.
                if (this.videoTrimmer.getDiffrence() == 0) {
                    Toast.makeText((Context) this, (CharSequence) "Select Video..", (int) 0).show();
                    return;
                }
                new ExportWatermarkTask().execute(new String[0]);
                return;
            }
            Toast.makeText((Context) this, (CharSequence) "Select video..", (int) 0).show();
            return;
        }
        onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifvid);


        // initAds must run first so loadInterstitialAd finds a non-null ad to load.
        initAds(this);
        loadInterstitialAd();

        MyApplication.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));


        // Order matters: initViews finds the trimmer that initTrimmer configures, and
        // readSongFromIntent must set songPath before initTrimmer and probeFirstFrame use it.
        initViews();
        readSongFromIntent();
        initTrimmer();
        probeFirstFrame();
        setupCreateDialog();
    }

    /**
     * Requests a new ad only when none is loaded; onAdClosed calls this again so the next
     * showInterstitialAd has one ready.
     */
    public final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Reads the first frame's size without storing it; any failure, such as a missing path or a
     * null frame, is swallowed so startup continues.
     */
    public final void probeFirstFrame() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(songPath);
            Bitmap frame = mediaMetadataRetriever.getFrameAtTime();
            frame.getHeight();
            frame.getWidth();
        } catch (Exception unused) {
        }
    }


    /**
     * videoWidth and videoHeight are needed later for the overlay offsets. Integer.valueOf throws
     * if the metadata has no width or height. Without songPath nothing is set up.
     */
    public final void initTrimmer() {
        if (videoTrimmer != null && songPath != null) {
            videoTrimmer.setMaxDuration(3600);
            videoTrimmer.setMinDuration(1000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(songPath);
            videoTrimmer.setOnProgressCallback(new ProgressCallback());
            videoTrimmer.setOnCompleteCallback(new CompleteCallback());


            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(songPath);
            videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // release is declared to throw IOException, so it is wrapped here.
            try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }

        }
    }

    /**
     * Shows nothing if no ad has loaded yet.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Called from a task's doInBackground, so it blocks a worker thread, not the UI thread, until
     * ffmpeg exits. The argument array is executed directly, without a shell. ffmpeg writes its
     * progress to stderr, and each line feeds parseProgress. ffmpegProcess stays set after the
     * finally block, because onPostExecute checks it for success.
     */
    public final void runFfmpegCommand() {

        try {
            String[] command = this.ffmpegCommand;
            int count = command.length;
            int index = 0;
            while (index < count) {
                String part = command[index];
                Log.e("print", "showProgress: " + part);
                ++index;
            }
            // Clearing the field first means a failed exec leaves null rather than the previous
            // export's process.
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            // The stderr reader is read to end-of-stream; the outer loop repeats only while
            // ProcessUtils reports the process still running.
            while (!ProcessUtils.isProcessCompleted(this.ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Maps parse progress into a 25–100 range for logging only; a parse of 40 logs
                    // 25 + 75 × 40 / 100 = 55.
                    Log.e("per", ""
                            + (int) (25.0F + 75.0F * this.parseProgress(line) / 100.0F));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(this.ffmpegProcess);
        }
    }

    /**
     * Writes previewBitmap as tmp.png under VideoEditor/TMPIMG on external storage and records its
     * path in watermarkPath, which the watermark export's movie filter loads. Any stale file is
     * deleted first. If the bitmap is null or writing fails, watermarkPath stays null, because
     * exceptions are swallowed.
     */
    public final void saveWatermarkToFile() {
        String dirPath = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File projDir = new File(dirPath);
        if (!projDir.exists()) projDir.mkdirs();

        File file1 = new File(projDir, "tmp.png");
        if (file1.exists()) file1.delete();

        try {
            if (previewBitmap != null) {
                Log.e("print", "store: " + previewBitmap);
                FileOutputStream fileOutputStream = new FileOutputStream(file1);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                this.previewBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                watermarkPath = file1.getAbsolutePath();

                Log.e("print", "store: " + watermarkPath);

            }
        } catch (Exception e) {

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the GIF preview launched by both export tasks; its OK result is passed up
        // and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Always reports RESULT_OK to the caller, so leaving without exporting looks the same as a
     * finished export.
     */
    public void onBackPressed() {

        setResult(RESULT_OK);
        finish();
    }

    public void onPause() {
        super.onPause();
        this.videoTrimmer.releasePlayer();
        // Marks the player as released so the next onResume knows to prepare it again.
        this.videoTrimmer.prepared = true;
    }

    public void onResume() {
        super.onResume();
        // Re-prepares only after a pause released the player, and only with a video, then clears
        // the flag so a later resume without a pause does nothing.
        if (this.videoTrimmer.prepared && this.songPath != null) {
            this.videoTrimmer.prepareVideo(true);
        }
        this.videoTrimmer.prepared = false;
    }

    /**
     * Builds the full-screen translucent dialog shown from the watermark click; the -1 sizes are
     * MATCH_PARENT. Its close icon dismisses it, and its save button starts the plain GIF export.
     */
    public final void setupCreateDialog() {
        this.createDialog = new Dialog((Context) this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.createDialog.setContentView(R.layout.dailog_create);
        this.createDialog.getWindow().setLayout(-1, -1);
        this.createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Key code 4 is BACK and action 1 is ACTION_UP, so every key event is consumed
                // except the back-key release, which falls through to the dialog's default
                // handling.
                if (i != 4 || keyEvent.getAction() != 1) {
                    return true;
                }
                return false;
            }
        });
        ((ImageView) this.createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GifVideoActivity.this.createDialog.dismiss();
            }
        });
        ((LinearLayout) this.createDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ExportGifTask().execute(new String[0]);
            }
        });
    }


    public void initViews() {
        this.backButton = (LinearLayout) findViewById(R.id.back);
        this.muteSaveButton = (LinearLayout) findViewById(R.id.mute_save);

        this.muteSaveButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // Applies the same video and non-empty-range checks as the save button, but opens the
        // confirmation dialog instead of exporting directly.
        this.videoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            public void onWatermarkClick() {
                if (GifVideoActivity.this.songPath != null) {
                    GifVideoActivity.this.leftPos = GifVideoActivity.this.videoTrimmer.getLeftPos();
                    GifVideoActivity.this.rightPos = GifVideoActivity.this.videoTrimmer.getRightPos();
                    GifVideoActivity.this.duration = GifVideoActivity.this.rightPos - GifVideoActivity.this.leftPos;
                    if (GifVideoActivity.this.videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText((Context) GifVideoActivity.this, (CharSequence) "Select Video..", (int) 0).show();
                    } else {
                        GifVideoActivity.this.createDialog.show();
                    }
                } else {
                    Toast.makeText((Context) GifVideoActivity.this, (CharSequence) "Select video..", (int) 0).show();
                }
            }
        });
        // The logo's pixel size is kept for the overlay offsets, and the same bitmap becomes
        // previewBitmap, so saveWatermarkToFile writes it to disk during setup.
        this.watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        this.watermarkWidth = this.watermarkBitmap.getWidth();
        this.watermarkHeight = this.watermarkBitmap.getHeight();
        this.previewBitmap = this.watermarkBitmap;
        saveWatermarkToFile();
    }

    public void readSongFromIntent() {
        // songPath is only overwritten when the extra is present; otherwise it stays null, and the
        // save and watermark actions only show a "Select video" toast.
        if (getIntent().getStringExtra("song") != null) {
            this.songPath = getIntent().getStringExtra("song");
        }
    }

    /**
     * Lines without "time=" return the last stored percent, so the progress does not drop on
     * ordinary log lines. For each stamp, hours, minutes and seconds are summed:
     * "time=00:01:05.40" gives 0 × 3600 + 1 × 60 + 5.40 = 65.4. With duration 200 that is 100 ×
     * 65.4 / 200 = 32. The last stamp on the line decides the stored value.
     */
    public final int parseProgress(String line) {
        Matcher m =
                Pattern.compile(timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return progressPercent;
        }
        int percent = 0;
        while (m.find()) {
            String timeStr = m.group();
            timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
            String[] timeArray = timeStr.split(":");
            float totalSecond = Float.valueOf(timeArray[0]) * 3600 + Float.valueOf(timeArray[1]) * 60 +
                    Float.valueOf(timeArray[2]);
            Log.e("time", "totalSecond:" + totalSecond);
            // The division is done in float, so a zero duration gives an infinite value that the
            // int cast clamps, not an exception.
            percent = (int) (100 * totalSecond / duration);
            Log.e("time", "endPos:" + duration);
            // Each matched stamp also pushes a UI update from this background thread.
            updateProgress(totalSecond);
        }
        progressPercent = percent;
        return percent;
    }

    /**
     * Runs on the ffmpeg worker thread, so the view updates are posted to the main looper. The
     * inner runOnUiThread is already on the UI thread and runs at once. With progress 65.4 and
     * duration 200 the percent is 32.7, and the label shows "32".
     */
    public final void updateProgress(final float progress) {
        final double percent = (double) progress * 100.0 / (double) duration;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Log.e("timeToatal", "progress __" + percent);
                // The bar and label are the ones bound in the running task's onPreExecute, so an
                // export must have started before this posts.
                progressBar.animateProgress((int) progress, 0, (int) percent);
                runOnUiThread(new Runnable() {
                    public void run() {
                        percentText.setText((int) percent + "" + "");
                    }
                });

            }
        });
    }


    public final void initAds(Context ctx) {
        // Interstitial Ad
        interstitialAd = new InterstitialAd(ctx);
        // The ad unit id comes from StartActivity's shared config, so that config must be loaded
        // before this activity is created.
        interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }


    /**
     * Exports the trimmed range as a GIF with the logo overlaid in the bottom-right corner.
     * onPreExecute runs first on the UI thread and binds the progress views that updateProgress
     * later uses from the worker thread.
     */
    public class ExportWatermarkTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {

            outputDir = Environment.getExternalStorageDirectory()
                    .getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);


            File dir = new File(outputDir);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // outputDir is reused: first the folder, then the full file path with a timestamp
            // name; the doubled slash comes from the literal here.
            outputDir = dir.getAbsolutePath() + "//GifVid_" + System.currentTimeMillis() + ".gif";
            // The overlay position puts the logo's top-left corner so the logo ends at the frame's
            // bottom-right; a 1280x720 video with a 200x100 logo gives overlay=1080:620. The
            // output is a GIF at 10 frames per second and 320x240.
            ffmpegCommand = new String[]{
                    "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                    "-y",
                    "-ss",
                    "" + leftPos,
                    "-t",
                    "" + duration,
                    "-i",
                    songPath,
                    "-vf", "movie=" + watermarkPath +
                    " [watermark]; [in][watermark] overlay=" + "" + (videoWidth - watermarkWidth) + ":" + "" + (videoHeight - watermarkHeight) + " [out]",
                    "-f",
                    "gif",
                    "-b",
                    "2000k",
                    "-r",
                    "10",
                    "-s",
                    "320x240",
                    outputDir
            };

            runFfmpegCommand();

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputPath);

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            processDialog = new Dialog(GifVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(-1, -1);
            // Not cancelable, so back cannot dismiss it while ffmpeg runs; only onPostExecute
            // closes it.
            processDialog.setCancelable(false);

            percentText = (TextView) processDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);

            FrameLayout frameLayout = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            processDialog.show();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Success is judged from the finished process, not from the null result of
            // doInBackground.
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                processDialog.dismiss();
                Toast.makeText(GifVideoActivity.this, "GIF failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // The preview's OK result, not the scan, closes this activity.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputDir}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }

                    });

            if (processDialog != null & processDialog.isShowing()) {
                processDialog.dismiss();
            }

            // outputPath is set only here, on success, before the preview is launched with request
            // 99.
            GifVideoActivity.this.outputPath = outputDir;
            Intent gifPreview = new Intent(GifVideoActivity.this, GIFPreview1Activity.class);
            gifPreview.putExtra("videourl", outputPath);
            GifVideoActivity.this.startActivityForResult(gifPreview, 99);

            showInterstitialAd();
        }
    }


    /**
     * Same flow as ExportWatermarkTask but with no video filter, so the GIF has no overlay; it is
     * started from the confirmation dialog.
     */
    public class ExportGifTask extends AsyncTask<String, String, String> {
        public String doInBackground(String... paramsVarArgs) {
            GifVideoActivity.this.outputDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                    GifVideoActivity.this.getResources().getString(R.string.folder_name);
            File file = new File(GifVideoActivity.this.outputDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            GifVideoActivity.this.outputDir = file.getAbsolutePath() + "//GifVid_" + System.currentTimeMillis() + ".gif";
            // Seeks to leftPos, keeps duration, and writes a 10 fps 320x240 GIF to the timestamped
            // path just stored in outputDir.
            GifVideoActivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + GifVideoActivity.this.leftPos, "-t", "" + GifVideoActivity.this.duration, "-i", GifVideoActivity.this.songPath,

                    "-f", "gif", "-b", "2000k", "-r", "10", "-s", "320x240", GifVideoActivity.this.outputDir
            };
            GifVideoActivity.this.runFfmpegCommand();
            System.out.println("input = " + GifVideoActivity.this.ffmpegCommand);
            System.out.println("output = " + GifVideoActivity.this.outputPath);
            return null;
        }

        public void onPreExecute() {
            super.onPreExecute();
            GifVideoActivity.this.processDialog = new Dialog(GifVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            GifVideoActivity.this.processDialog.setContentView(R.layout.dialog_process);
            GifVideoActivity.this.processDialog.getWindow().setLayout(-1, -1);
            GifVideoActivity.this.processDialog.setCancelable(false);
            // Rebinds the shared progress views to this task's new dialog, so updates from
            // runFfmpegCommand reach the visible dialog.
            GifVideoActivity.this.percentText = (TextView) GifVideoActivity.this.processDialog.findViewById(R.id.txtper);

            FrameLayout frameLayout = (FrameLayout) GifVideoActivity.this.processDialog.findViewById(R.id.native_ad);
            GifVideoActivity.this.progressBar = (RoundedHorizontalProgressBar) GifVideoActivity.this.processDialog.findViewById(R.id.progress_bar);
            GifVideoActivity.this.processDialog.show();
        }

        public void onPostExecute(String str) {
            super.onPostExecute(str);
            // A failed run leaves the user on the trimmer with a toast, and no preview opens.
            if (!ProcessUtils.succeeded(GifVideoActivity.this.ffmpegProcess)) {
                GifVideoActivity.this.processDialog.dismiss();
                Toast.makeText(GifVideoActivity.this, "GIF failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(GifVideoActivity.this.getApplicationContext(), new String[]{GifVideoActivity.this.outputDir}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {

                }
            });

            if (GifVideoActivity.this.processDialog != null & GifVideoActivity.this.processDialog.isShowing()) {
                GifVideoActivity.this.processDialog.dismiss();
            }

            // The preview receives the same path that was just handed to the media scanner.
            GifVideoActivity.this.outputPath = GifVideoActivity.this.outputDir;
            Intent intent = new Intent(GifVideoActivity.this, GIFPreview1Activity.class);
            intent.putExtra("videourl", GifVideoActivity.this.outputPath);
            GifVideoActivity.this.startActivityForResult(intent, 99);

            GifVideoActivity.this.showInterstitialAd();
        }
    }
}
