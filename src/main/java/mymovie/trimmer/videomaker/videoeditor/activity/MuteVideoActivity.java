/*
 * Removes the audio track from a chosen span of a video by running an ffmpeg binary as a child
 * process, and can also stamp a logo in the bottom-right corner. onCreate loads the ads, finds the
 * views, writes the logo to a temporary PNG, reads the video path from the intent, configures the
 * trimmer timeline and builds the save dialog. When a save is requested, the trimmer positions are
 * copied into startPos, endPos and duration, and one of two AsyncTasks builds ffmpegCommand and
 * calls executeFfmpeg on its background thread. executeFfmpeg reads ffmpeg's stderr to drive the
 * progress dialog and leaves the process in a shared field, which onPostExecute checks to decide
 * success. On success the file is media-scanned and ShareActivity is started for result 99; an OK
 * result from it finishes this screen.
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

/**
 * Implements the trimmer listener interfaces so it can pass itself to setOnTrimVideoListener and
 * setOnK4LVideoListener, and handles the back and save buttons as their click listener.
 */
public class MuteVideoActivity extends AppCompatActivity implements K4LVideoListener, OnK4LVideoListener, View.OnClickListener {
    /**
     * Holds the output folder path first, and then the full file path, inside each doInBackground;
     * onPostExecute reads the file path from here.
     */
    private String outputPath;
    private String videoPath;
    /**
     * Each task rebuilds this array just before executeFfmpeg reads it. Its first element is the
     * path of the ffmpeg binary.
     */
    public String[] ffmpegCommand;

    private LinearLayout backButton;
    private LinearLayout saveButton;
    private K4LVideoTrimmer timeLine;
    private InterstitialAd interstitialAd;
    RoundedHorizontalProgressBar progressBar;
    TextView percentText;
    /**
     * startPos, endPos and duration are copied from the timeline each time a save is requested.
     * ffmpeg reads the bare numbers given to -ss and -t as seconds, and duration is also the
     * divisor for every progress percentage.
     */
    private long startPos;
    private long endPos;
    private long duration;
    /**
     * Stays null until saveWatermarkImage has written the logo PNG.
     */
    private String watermarkPath = null;
    Bitmap watermarkBitmap = null;
    /**
     * The logo's pixel size, used to place the overlay flush with the bottom-right corner of the
     * frame.
     */
    private int watermarkHeight;
    private int watermarkWidth;
    private Bitmap logoBitmap;
    /**
     * Matches ffmpeg status text such as "time=00:01:30.50".
     */
    private String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Filled by setupTrimmer from the video metadata; stays 0 when no video path was supplied.
     */
    private int videoHeight;
    private int videoWidth;

    static {
        Boolean.valueOf(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute);

        MyApplication.loadBannerAd(MuteVideoActivity.this, (FrameLayout) findViewById(R.id.adMobView));

        initInterstitialAd(MuteVideoActivity.this);
        loadInterstitialAd();
        // initViews must run before setupTrimmer and before any onResume, because it finds
        // timeLine. readIntentExtras must come before setupTrimmer, which does nothing while
        // videoPath is null.
        initViews();
        readIntentExtras();
        setupTrimmer();
        probeVideoFrame();
        setupSaveDialog();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The player is released whenever the screen leaves the foreground, and prepared is set so
        // that onResume knows to rebuild it.
        timeLine.releasePlayer();
        timeLine.prepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is prepared again only after a pause, and only with a video. The flag is
        // then cleared so the next resume without a pause does nothing.
        if (timeLine.prepared && videoPath != null) {
            timeLine.prepareVideo(true);
        }
        timeLine.prepared = false;
    }

    private void loadInterstitialAd() {
        // A new request is made only when no ad is already loaded, so a ready ad is not replaced.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    private void initInterstitialAd(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Loads the next ad once one is closed, so that a later save can show another.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    private void showInterstitialAd() {
        // When no ad has loaded yet, nothing is shown and the save flow goes on without one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void probeVideoFrame() {
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        try {
            metaRetriver.setDataSource(videoPath);
            Bitmap frame = metaRetriver.getFrameAtTime();
            int height = frame.getHeight();
            int width = frame.getWidth();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing without videoPath. Otherwise videoPath must name a readable video that has
     * width and height metadata, or setDataSource or Integer.valueOf throws here.
     */
    private void setupTrimmer() {
        if (this.timeLine != null && this.videoPath != null) {
            int minutes = 60;
            this.timeLine.setMaxDuration(60 * minutes);
            this.timeLine.setMinDuration(1 * 1000);
            this.timeLine.setOnTrimVideoListener(this);
            this.timeLine.setOnK4LVideoListener(this);
            this.timeLine.setVideoPath(this.videoPath);
            this.timeLine.setOnProgressCallback(new ProgressListener());
            this.timeLine.setOnCompleteCallback(new CompleteListener());
            this.timeLine.onDetachVideo();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.videoPath);
            videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Save button: mutes the selected span and stamps the logo, using
            // MuteWithWatermarkTask.
            case R.id.mute_save:
                if (this.videoPath != null) {

                    this.startPos = this.timeLine.getLeftPos();
                    this.endPos = this.timeLine.getRightPos();
                    this.duration = this.endPos - this.startPos;

                    // A zero-length selection shows a toast and starts no task. A Toast duration
                    // of 0 is LENGTH_SHORT.
                    if (this.timeLine.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", 0).show();
                        break;
                    }

                    MuteWithWatermarkTask t = new MuteWithWatermarkTask();
                    // The task ignores its parameters and reads startPos, duration, videoPath and
                    // the watermark fields instead.
                    t.execute(new String[0]);
                    break;
                } else {

                    Toast.makeText(this, "Select video..", 0).show();
                    break;

                }
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK, and 99 is the request code both tasks use when they start
        // ShareActivity.
        if (resultCode == -1 && requestCode == 99) {
            setResult(-1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller even when nothing was saved, and skips the default back
        // handling.
        setResult(-1);
        finish();
    }

    private void setupSaveDialog() {
        this.saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.saveDialog.setContentView(R.layout.dailog_create);
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        this.saveDialog.getWindow().setLayout(-1, -1);
        this.saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Only the release of the back key is passed on to the dialog.
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode != 4 || event.getAction() != 1;
            }
        });
        ((ImageView) this.saveDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuteVideoActivity.this.saveDialog.dismiss();
            }
        });

        ((LinearLayout) this.saveDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog button mutes the video without a logo, using CopyVideoTask.
                CopyVideoTask copyVideoTask = new CopyVideoTask();
                copyVideoTask.execute(new String[0]);
            }
        });
    }

    /**
     * Shared by both tasks; each onPreExecute replaces it with a fresh dialog, and its
     * onPostExecute dismisses it.
     */
    Dialog processDialog;
    private Dialog saveDialog;

    /**
     * Mutes the selected span by copying the video stream as it is, with no overlay. It runs the
     * same flow as MuteWithWatermarkTask: progress dialog, then ffmpeg on the background thread,
     * then scan and share.
     */
    public class CopyVideoTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            processDialog = new Dialog(MuteVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(-1, -1);
            // The dialog cannot be dismissed while ffmpeg runs; only onPostExecute closes it.
            processDialog.setCancelable(false);
            // progressBar and percentText must be assigned here, before doInBackground starts,
            // because updateProgress writes to them while ffmpeg output is parsed.
            MuteVideoActivity.this.percentText = (TextView) processDialog.findViewById(R.id.txtper);
            FrameLayout nativeAdFrame = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            processDialog.show();
        }

        @Override
        public String doInBackground(String... strArr) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() +"/"+ getResources().getString(R.string.folder_name);
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The millisecond timestamp gives each save its own MuteVid_<millis>.mp4 name.
            outputPath = dir.getAbsolutePath()+"//MuteVid_"+System.currentTimeMillis()+".mp4";
            String str = "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg";

            // -ss placed before -i seeks in the input, -t limits the length and -an drops every
            // audio stream. -vcodec copy writes the video packets without re-encoding, so no
            // filter can be applied on this path. -y overwrites an existing file of the same name.
            ffmpegCommand = new String[]{
                    str,
                    "-y", "-ss", "" + startPos,
                    "-t", "" + duration,
                    "-i",
                    videoPath,
                    "-an", "-vcodec", "copy", outputPath};
            // Blocks this background thread until ffmpeg's stderr closes, and leaves the child
            // process in the process field for onPostExecute.
            executeFfmpeg();
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedPath);
            return null;
        }


        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The process field set by executeFfmpeg decides whether the run counts as a success.
            // On failure, no share screen or ad is shown.
            if (!ProcessUtils.succeeded(process)) {
                processDialog.dismiss();
                Toast.makeText(MuteVideoActivity.this, "Mute failed", 0).show();
                return;
            }
            // ShareActivity, started for result 99 below, closes this screen when it returns OK.
            MediaScannerConnection.scanFile(MuteVideoActivity.this.getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if ((processDialog != null) & processDialog.isShowing()) {
                processDialog.dismiss();
            }
            savedPath = outputPath;
            // The saved path goes to ShareActivity as the intent data.
            outputUri = Uri.parse(savedPath);
            MuteVideoActivity.this.startActivityForResult(new Intent(MuteVideoActivity.this, ShareActivity.class).setData(MuteVideoActivity.this.outputUri), 99);
            // The ad appears over the share screen only if one has already loaded.
            showInterstitialAd();
        }
    }

    /**
     * Mutes the selected span and overlays the logo PNG in the bottom-right corner. Because of the
     * -vf filter, ffmpeg re-encodes the video here instead of copying it.
     */
    public class MuteWithWatermarkTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            processDialog = new Dialog(MuteVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(-1, -1);
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            processDialog.setCancelable(false);
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            percentText = (TextView) processDialog.findViewById(R.id.txtper);
            FrameLayout nativeAdFrame = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            processDialog.show();
        }

        @Override
        public String doInBackground(String... strArr) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() +"/"+ getResources().getString(R.string.folder_name);
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outputPath = dir.getAbsolutePath()+"//MuteVid_"+System.currentTimeMillis()+".mp4";
            String str = "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg";
            // Builds a filter that loads the PNG as a second source and overlays it at (videoWidth
            // - watermarkWidth, videoHeight - watermarkHeight). For a 1280x720 video and a 100x50
            // logo, this gives "overlay=1180:670", so the logo touches the right and bottom edges.
            StringBuilder sb = new StringBuilder();
            sb.append("movie=");
            sb.append(watermarkPath);
            sb.append(" [watermark]; [in][watermark] overlay=");
            sb.append(videoWidth - watermarkWidth);
            sb.append(":");
            sb.append(videoHeight - watermarkHeight);
            sb.append(" [out]");

            // Here -ss and -t come after -i, so they act as output options: the whole input is
            // decoded and only the selected span is written. -an removes the audio.
            ffmpegCommand = new String[]{
                    str,
                    "-y", "-i",
                    videoPath,
                    "-an", "-vf",
                    sb.toString(),
                    "-ss", "" + startPos,
                    "-t", "" + duration,
                    outputPath};
            executeFfmpeg();
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedPath);
            return null;
        }


        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same success check as in CopyVideoTask; on success the result goes to ShareActivity
            // with request code 99, which onActivityResult handles.
            if (!ProcessUtils.succeeded(process)) {
                processDialog.dismiss();
                Toast.makeText(MuteVideoActivity.this, "Mute failed", 0).show();
                return;
            }
            MediaScannerConnection.scanFile(MuteVideoActivity.this.getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if ((processDialog != null) & processDialog.isShowing()) {
                processDialog.dismiss();
            }
            savedPath = outputPath;
            outputUri = Uri.parse(savedPath);
            MuteVideoActivity.this.startActivityForResult(new Intent(MuteVideoActivity.this, ShareActivity.class).setData(MuteVideoActivity.this.outputUri), 99);
            showInterstitialAd();
        }

    }

    /**
     * Holds the last percentage parsed, returned again for stderr lines that carry no time.
     */
    private int lastPercent;

    private void executeFfmpeg() {
        try {
            for (String print : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + print);
            }
            // Clearing the field first means a failed exec leaves null rather than the process
            // from an earlier save for onPostExecute to check.
            this.process = null;
            this.process = Runtime.getRuntime().exec(this.ffmpegCommand);
            // The inner loop reads stderr until it closes, which normally happens when ffmpeg
            // exits. Each line is parsed for progress, which also updates the dialog through
            // updateProgress.
            while (!ProcessUtils.isProcessCompleted(this.process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Maps the parsed percentage into the range 25 to 100 for logging. For
                    // example, 40 becomes 25 + 40 * 75 / 100 = 55.
                    Log.e("per", "" + ((int) (25.0f + ((((float) parseProgress(line)) * 75.0f) / 100.0f))));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed even after an IOException, but the field still refers to it
            // for the success check.
            ProcessUtils.destroyProcess(this.process);


        }
    }

    /**
     * Written by executeFfmpeg on a background thread and read by ProcessUtils.succeeded in the
     * tasks' onPostExecute.
     */
    private Process process;
    private String savedPath;
    private Uri outputUri;

    /**
     * Declares no methods, so the instance given to the timeline adds no behaviour from this
     * class.
     */
    public class CompleteListener implements CompleteCallback {
    }

    private void saveWatermarkImage() {
        // Writes the logo to VideoEditor/TMPIMG/tmp.png on external storage, because ffmpeg's
        // movie filter needs a file path.
        File outputFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/" + "TMPIMG" + "/");
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        File f = new File(outputFolder, "tmp.png");
        // Removes the previous file so the path holds only the current logo.
        if (f.exists()) {
            f.delete();
        }
        try {
            if (this.watermarkBitmap != null) {
                Log.e("print", "store: " + this.watermarkBitmap);
                FileOutputStream fos = new FileOutputStream(f);
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                this.watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                Boolean.valueOf(true);
                // watermarkPath is set only after the write has finished. Any exception is
                // swallowed and leaves it as it was.
                this.watermarkPath = f.getAbsolutePath();
                Log.e("print", "store: " + this.watermarkPath);
            }
        } catch (Exception e) {
        }
    }

    private void readIntentExtras() {
        // The video path arrives in the "song" extra. Without it, videoPath stays null, and save,
        // resume and trimmer setup each check for that.
        if (getIntent().getStringExtra("song") != null) {
            this.videoPath = getIntent().getStringExtra("song");
        }
    }

    private void updateProgress(final float totalSecond) {
        // Called from the ffmpeg-reading background thread, so the view updates are posted to the
        // main looper. For example, 30 seconds encoded of a 120-second duration gives per = 25.0,
        // and the text shows "25".
        final double per = ((double) totalSecond) * 100.0 / ((double) this.duration);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MuteVideoActivity.this.progressBar.animateProgress((int) totalSecond, 0, (int) per);
                MuteVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MuteVideoActivity.this.percentText.setText("" + ((int) per));
                    }
                });
            }
        });
    }

    private void initViews() {
        this.backButton = (LinearLayout) findViewById(R.id.back);
        this.saveButton = (LinearLayout) findViewById(R.id.mute_save);
        this.saveButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.timeLine = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The timeline's watermark button opens the save dialog after the same selection checks as
        // the save button. It also records startPos, endPos and duration, which CopyVideoTask then
        // uses.
        timeLine.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                if (MuteVideoActivity.this.videoPath != null) {

                    MuteVideoActivity.this.startPos = MuteVideoActivity.this.timeLine.getLeftPos();
                    MuteVideoActivity.this.endPos = MuteVideoActivity.this.timeLine.getRightPos();
                    MuteVideoActivity.this.duration = MuteVideoActivity.this.endPos - MuteVideoActivity.this.startPos;

                    if (MuteVideoActivity.this.timeLine.getDiffrence() == 0) {
                        Toast.makeText(MuteVideoActivity.this, "Select Video..", 0).show();
                    } else {
                        saveDialog.show();

                    }

                } else {

                    Toast.makeText(MuteVideoActivity.this, "Select video..", 0).show();

                }
            }
        });
        // The logo's bitmap size sets the overlay offset, so the watermark fields are filled
        // before saveWatermarkImage writes the PNG that the filter loads.
        this.logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        this.watermarkWidth = this.logoBitmap.getWidth();
        this.watermarkHeight = this.logoBitmap.getHeight();
        this.watermarkBitmap = this.logoBitmap;
        saveWatermarkImage();
    }


    @Override
    public void onVideoPrepared() {

    }

    // Turns ffmpeg's "time=hh:mm:ss.xx" output into a percentage of the selected duration.
    private int parseProgress(String line) {
        Matcher m = Pattern.compile(this.timePattern).matcher(line);
        // Lines without "time=" leave lastPercent unchanged and return it.
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
        } else {
            int percent = 0;
            // With several matches in one line, the last one wins, and each match also pushes an
            // update to the dialog. A line that contains "time=" but matches nothing sets
            // lastPercent to 0.
            while (m.find()) {
                String timeStr = m.group();
                // 61 is the character '=', so only the hh:mm:ss.xx part is split.
                String[] split = timeStr.substring(timeStr.lastIndexOf(61) + 1).split(":");
                // For example, "time=00:01:30.50" splits into 00, 01 and 30.50, giving 0 * 3600 +
                // 1 * 60 + 30.5 = 90.5 seconds.
                float totalSecond = (Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f) + Float.valueOf(split[2]).floatValue();
                Log.e("time", "totalSecond:" + totalSecond);
                // With duration 181, (100 * 90.5) / 181 = 50, truncated to an int.
                percent = (int) ((100.0f * totalSecond) / this.duration);
                Log.e("time", "endPos:" + this.duration);
                updateProgress(totalSecond);
            }
            this.lastPercent = percent;
        }
        return this.lastPercent;
    }

    /**
     * Declares no methods; CompleteListener implements it.
     */
    public interface CompleteCallback {
    }

    public class ProgressListener implements ProgressCallback {
    }

    /**
     * Declares no methods; ProgressListener implements it.
     */
    public interface ProgressCallback {
    }
}
