/*
 * Trims a chosen range of a video and re-encodes or remuxes it into one of eight formats by
 * launching an ffmpeg executable, optionally overlaying a logo in the bottom-right corner.
 * onCreate reads the source path, probes its frame size, writes the logo to a PNG and wires the
 * trimmer, the save button, the save dialog and the format picker, which stores its choice in the
 * format field as 1 to 8. A save copies the trimmer range into startPos, endPos and duration, then
 * ConvertTask builds the ffmpeg argument array on a worker thread, runFfmpeg runs it while parsing
 * stderr into progress posted to the UI thread, and onPostExecute opens a GIF or video preview
 * with request code 99. An OK result from that preview finishes this activity with OK too. Fields
 * are shared between the UI thread and the task's worker thread, and formatDialog holds the picker
 * or the progress dialog, whichever was built last.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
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
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.tovideo.VideoPlayer;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

import audiorange.AudioRangeHolder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lets the user pick a range on a K4LVideoTrimmer, choose one of eight output formats and run an
 * external ffmpeg binary on it. When that finishes it opens a preview.
 */
public class VideoConverteractivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {
    /**
     * Static, so every instance sees the path last read from a "song" extra in onCreate;
     * ConvertTask reads it as the ffmpeg input and the click handlers test it for null.
     */
    public static String videoPath = null;
    /**
     * Set from outputPath only after a successful conversion and then handed to the preview
     * activity.
     */
    public String convertedPath;
    /**
     * Copied from the trimmer on each save click; duration = endPos - startPos feeds both the
     * ffmpeg -t argument and the percentage maths in parseProgress.
     */
    public long startPos, endPos, duration;
    /**
     * Matches ffmpeg's "time=HH:MM:SS.xx" status text; the unescaped dot accepts any character
     * between seconds and hundredths.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public TextView percentText;
    public Dialog saveDialog;
    public InterstitialAd interstitialAd;
    public RoundedHorizontalProgressBar progressBar;

    /**
     * Absolute path of the PNG written by saveWatermarkImage; the watermarked commands pass it to
     * ffmpeg's movie filter, and it stays null if that write fails.
     */
    public String watermarkPath = null;
    public Bitmap watermarkBitmap = null;
    /**
     * Source frame size from MediaMetadataRetriever; with the logo size it fixes the overlay
     * position.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Pixel size of the decoded logo resource, subtracted from the frame size to pin the logo to
     * the bottom-right corner.
     */
    public int logoWidth, logoHeight;
    /**
     * Set to true by the save_con button and cleared by saveDialog's save button. While true,
     * doInBackground builds the watermarked command set.
     */
    public boolean withWatermark;
    /**
     * Argument array chosen in doInBackground; element 0 is the fixed path of the ffmpeg
     * executable.
     */
    public String[] ffmpegCommand;
    /**
     * Written on the worker thread by runFfmpeg and read on the UI thread by onPostExecute to
     * decide between failure and preview.
     */
    public Process ffmpegProcess;
    /**
     * Holds the output folder first and then, once a format branch runs, the full file path with a
     * millisecond timestamp in its name.
     */
    public String outputPath;
    /**
     * Shared by showFormatDialog and ConvertTask.onPreExecute; whichever ran last owns it, and
     * onPostExecute dismisses it as the progress dialog.
     */
    public Dialog formatDialog;
    /**
     * Percentage from the last line that carried a time stamp; parseProgress returns it for lines
     * without one so progress does not drop back.
     */
    public int lastPercent;
    public K4LVideoTrimmer trimmer;
    /**
     * 1 to 8 selects avi, flv, mp4, mkv, gif, mov, wmv or 3gp in doInBackground; starts at 1, so a
     * save without opening the picker produces AVI.
     */
    public int format = 1;
    public Button formatButton;
    public LinearLayout saveButton, backButton;
    /**
     * Decoded once in onCreate; the same bitmap is also assigned to watermarkBitmap.
     */
    public Bitmap logoBitmap;

    /**
     * Both objects are created and dropped at once; no field keeps them.
     */
    public VideoConverteractivity() {
        new AudioRangeHolder();
        new Handler();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoconverteractivity);
        // initAds must come first because loadAd does nothing while interstitialAd is null.
        initAds(this);
        loadAd();
        // Without the "song" extra videoPath is null: the trimmer and the retriever below are
        // skipped, and both save paths show a toast.
        videoPath = getIntent().getStringExtra("song");
        saveButton = (LinearLayout) findViewById(R.id.save_con);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (this.trimmer != null && videoPath != null) {
            // The trimmer is configured only when both the view and a source path exist; its
            // listeners route back to this activity.
            this.trimmer.setMaxDuration(3600);
            this.trimmer.setMinDuration(1000);
            this.trimmer.setOnTrimVideoListener(this);
            this.trimmer.setOnK4LVideoListener(this);
            this.trimmer.setVideoPath(videoPath);
            this.trimmer.setOnProgressCallback(new ProgressCallback());
            this.trimmer.setOnCompleteCallback(new CompleteCallback());
            this.trimmer.onDetachVideo();
        }
        // Unlike the save button, this handler opens saveDialog instead of converting directly,
        // and that dialog's save button runs the plain command set.
        this.trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                if (VideoConverteractivity.videoPath != null) {
                    // Captures the range at click time so a later drag of the trimmer does not
                    // change the pending conversion.
                    VideoConverteractivity.this.startPos = VideoConverteractivity.this.trimmer.getLeftPos();
                    VideoConverteractivity.this.endPos = VideoConverteractivity.this.trimmer.getRightPos();
                    VideoConverteractivity.this.duration = VideoConverteractivity.this.endPos - VideoConverteractivity.this.startPos;
                    // A zero difference means no range is selected, so the dialog is not shown.
                    if (VideoConverteractivity.this.trimmer.getDiffrence() == 0) {
                        Toast.makeText(VideoConverteractivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        VideoConverteractivity.this.saveDialog.show();
                    }
                } else {
                    Toast.makeText(VideoConverteractivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (videoPath != null) {
            // Probes the source once for its frame size, which the overlay offsets need.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // If the source reports neither, extractMetadata returns null and Integer.parseInt
            // throws.
            this.videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // release is declared to throw IOException, so it is wrapped here.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.saveButton.setOnClickListener(this);
        // The logo's own pixel size decides how far from the right and bottom edges it is drawn.
        this.logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        this.logoWidth = this.logoBitmap.getWidth();
        this.logoHeight = this.logoBitmap.getHeight();
        this.watermarkBitmap = this.logoBitmap;
        // Must follow the assignment above: saveWatermarkImage writes only when watermarkBitmap is
        // non-null.
        saveWatermarkImage();
        // Builds saveDialog here so the watermark click handler can show it later.
        createSaveDialog();
        this.formatButton = (Button) findViewById(R.id.dialogitem);
        this.formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current label so the picker can highlight the matching format.
                VideoConverteractivity.this.showFormatDialog(VideoConverteractivity.this.formatButton.getText().toString());
            }
        });
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                return;
            case R.id.save_con:

                if (videoPath != null) {
                    // Same range capture as the watermark handler, but the conversion starts at
                    // once without a dialog.
                    this.startPos = this.trimmer.getLeftPos();
                    this.endPos = this.trimmer.getRightPos();
                    this.duration = this.endPos - this.startPos;
                    if (this.trimmer.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Picks the watermarked command set in doInBackground.
                    this.withWatermark = true;
                    new ConvertTask().execute();
                    return;
                }
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the player while in the background and marks the trimmer so the next onResume
        // calls prepareVideo(true) to rebuild it.
        this.trimmer.releasePlayer();
        this.trimmer.prepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a pause, and only with a video. The first onResume after onCreate skips this
        // because onDetachVideo already ran, and the flag is false by then.
        if (this.trimmer.prepared && videoPath != null) {
            this.trimmer.prepareVideo(true);
        }
        this.trimmer.prepared = false;
    }

    /**
     * Declares no methods; an instance is handed to the trimmer in onCreate.
     */
    public class CompleteCallback implements CompleteListener {

    }

    public interface CompleteListener {
    }

    /**
     * Builds the full-screen dialog shown from the watermark click; the close icon only dismisses
     * it, while its save button starts a conversion without the logo.
     */
    public final void createSaveDialog() {
        this.saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.saveDialog.setContentView(R.layout.dailog_create);
        this.saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Consumes every key event except the release of the back key, which is left to the
                // dialog's own handling.
                return keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP;
            }
        });
        ((ImageView) this.saveDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.saveDialog.dismiss();
            }
        });
        ((LinearLayout) this.saveDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts with the plain command set, even after save_con has set withWatermark.
                VideoConverteractivity.this.withWatermark = false;
                new ConvertTask().execute();
            }
        });
    }

    /**
     * Runs one conversion: onPreExecute shows the progress dialog on the UI thread, doInBackground
     * picks the command and blocks in runFfmpeg, and onPostExecute opens the preview or reports
     * failure.
     */
    public class ConvertTask extends AsyncTask<Void, Integer, Void> {
        public ConvertTask() {
        }

        @Override
        public void onPreExecute() {
            // Reuses the formatDialog field for the progress dialog; it is not cancelable, so the
            // user cannot close it while ffmpeg runs.
            VideoConverteractivity.this.formatDialog = new Dialog(VideoConverteractivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            VideoConverteractivity.this.formatDialog.setContentView(R.layout.dialog_process);
            VideoConverteractivity.this.formatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            VideoConverteractivity.this.formatDialog.setCancelable(false);
            FrameLayout frameLayout = (FrameLayout) VideoConverteractivity.this.formatDialog.findViewById(R.id.native_ad);

            // ConverterProgressUpdater reads these two fields, so they must be assigned before ffmpeg
            // reports progress.
            VideoConverteractivity.this.percentText = (TextView) VideoConverteractivity.this.formatDialog.findViewById(R.id.txtper);
            VideoConverteractivity.this.progressBar = (RoundedHorizontalProgressBar) VideoConverteractivity.this.formatDialog.findViewById(R.id.progress_bar);
            VideoConverteractivity.this.formatDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Output goes to a folder named by the folder_name string at the root of external
            // storage, created on first use.
            VideoConverteractivity.this.outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideoConverteractivity.this.getResources().getString(R.string.folder_name);
            File dir = new File(VideoConverteractivity.this.outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The format dialog only assigns 1 through 8 and the field starts at 1, so one branch
            // below sets ffmpegCommand and outputPath; -y in every command lets ffmpeg overwrite
            // without prompting.
            if (VideoConverteractivity.this.withWatermark) {
                if (VideoConverteractivity.this.format == 1) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".avi";
                    // Unlike the other branches, -ss and -t follow the input here, so ffmpeg
                    // applies them as output options after decoding rather than seeking in the
                    // input first.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 2) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".flv";
                    // The movie filter loads the PNG as a second stream labelled [watermark] and
                    // overlay places its top-left at (width - logoWidth, height - logoHeight); a
                    // 1280x720 video with a 200x100 logo gives overlay=1080:620. Filtering forces
                    // the video to be re-encoded while -acodec copy keeps the audio as is.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 3) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mp4";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 4) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mkv";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 5) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".gif";
                    // GIF output has no audio arguments; it is converted to rgb24 pixels at 10
                    // frames per second and scaled to 320x240.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", "-pix_fmt", "rgb24", "-r", "10", "-s", "320x240", VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 6) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mov";
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 7) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".wmv";
                    // No audio codec is named, so ffmpeg picks its default for the wmv container.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", VideoConverteractivity.this.outputPath};
                } else if (VideoConverteractivity.this.format == 8) {
                    VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".3gp";
                    // 3GP output is 20 frames per second at 352x288 with 400k video bitrate, plus
                    // mono AAC at 8000 Hz and 24k; -strict experimental lets ffmpeg use an AAC
                    // encoder flagged as experimental.
                    VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-vf", "movie=" + VideoConverteractivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (VideoConverteractivity.this.videoWidth - VideoConverteractivity.this.logoWidth) + ":" + (VideoConverteractivity.this.videoHeight - VideoConverteractivity.this.logoHeight) + " [out]", "-r", "20", "-s", "352x288", "-b", "400k", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", VideoConverteractivity.this.outputPath};
                }
            } else if (VideoConverteractivity.this.format == 1) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".avi";
                // Copies the audio and re-encodes the video with ffmpeg's default encoder for the
                // avi container.
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 2) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".flv";
                // Both streams are copied without re-encoding and -f flv forces the container.
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vcodec", "copy", "-f", "flv", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 3) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mp4";
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vcodec", "copy", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 4) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mkv";
                // Encodes video with the lossless ffv1 codec and audio as 16-bit little-endian
                // PCM.
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-vcodec", "ffv1", "-acodec", "pcm_s16le", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 5) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".gif";
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-pix_fmt", "rgb24", "-r", "10", "-s", "320x240", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 6) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".mov";
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-acodec", "copy", "-vcodec", "copy", "-f", "mov", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 7) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".wmv";
                // scale=-1:360 sets the height to 360 and lets ffmpeg pick the width that keeps
                // the aspect ratio.
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-vf", "scale=-1:360", VideoConverteractivity.this.outputPath};
            } else if (VideoConverteractivity.this.format == 8) {
                VideoConverteractivity.this.outputPath = dir.getAbsolutePath() + "/ConvertVid_" + System.currentTimeMillis() + ".3gp";
                VideoConverteractivity.this.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-ss", "" + VideoConverteractivity.this.startPos, "-t", "" + VideoConverteractivity.this.duration, "-i", VideoConverteractivity.videoPath, "-r", "20", "-s", "352x288", "-b", "400k", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", VideoConverteractivity.this.outputPath};
            }
            // Blocks this worker thread until ffmpeg exits, so onPostExecute sees a finished
            // process.
            VideoConverteractivity.this.runFfmpeg();
            System.out.println("input = " + VideoConverteractivity.this.ffmpegCommand);
            System.out.println("output = " + VideoConverteractivity.this.convertedPath);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // When ProcessUtils.succeeded reports false, only the progress dialog is closed and a
            // toast is shown; no preview opens.
            if (!ProcessUtils.succeeded(VideoConverteractivity.this.ffmpegProcess)) {
                VideoConverteractivity.this.formatDialog.dismiss();
                Toast.makeText(VideoConverteractivity.this, "Convert failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The preview's OK result, not the scan, closes this activity.
            MediaScannerConnection.scanFile(VideoConverteractivity.this.getApplicationContext(), new String[]{VideoConverteractivity.this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // Closes the progress dialog before the preview opens.
            boolean isDialog = VideoConverteractivity.this.formatDialog != null;
            if (VideoConverteractivity.this.formatDialog.isShowing() & isDialog) {
                VideoConverteractivity.this.formatDialog.dismiss();
            }
            VideoConverteractivity.this.convertedPath = VideoConverteractivity.this.outputPath;
            // The extension chosen in doInBackground decides the preview: GIF output goes to a GIF
            // viewer under "videourl", anything else to VideoPlayer under "song".
            if (VideoConverteractivity.this.convertedPath.endsWith(".gif")) {
                Intent i = new Intent(VideoConverteractivity.this.getApplicationContext(), GIFPreview1Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("videourl", VideoConverteractivity.this.convertedPath);
                // Request code 99 is the one onActivityResult checks to close this activity.
                VideoConverteractivity.this.startActivityForResult(i, 99);
                // The interstitial is shown only if one has already loaded.
                VideoConverteractivity.this.showAd();
                return;
            }
            Intent playerIntent = new Intent(VideoConverteractivity.this.getApplicationContext(), VideoPlayer.class);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playerIntent.putExtra("song", VideoConverteractivity.this.convertedPath);
            VideoConverteractivity.this.startActivityForResult(playerIntent, 99);
            VideoConverteractivity.this.showAd();
        }
    }

    /**
     * Launches ffmpegCommand, reads ffmpeg's stderr line by line to derive progress, and always
     * destroys the process in the finally block, even when reading throws.
     */
    public final void runFfmpeg() {
        int percentage = 0;

        try {
            for (String anFfmpegCommand : ffmpegCommand) {
                Log.e("print", "showProgress: " + anFfmpegCommand);
            }
            ffmpegProcess = null;
            // The array form passes each element as one argument with no shell, so paths
            // containing spaces stay intact.
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            // The outer loop repeats until ProcessUtils.isProcessCompleted reports true; the inner
            // loop runs until the stream ends.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {

                // ffmpeg writes its status lines, including time=, to stderr; reading them also
                // drains the pipe so the process does not stall on a full buffer.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));

                String  line;
                while((line = bufferedReader.readLine()) != null) {
                    Log.e("process" , line) ;
                    // scales the parsed progress into the 25..100 range
                    percentage = (int) (parseProgress(line) * 75.0F / 100.0F + 25.0F);
                    // With parseProgress returning 40, percentage is 40 × 75 / 100 + 25 = 55; a
                    // line without a time stamp returns lastPercent, so the value holds steady.
                    Log.e("per" , "" + percentage);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    public class ProgressCallback implements ProgressListener {

    }

    /**
     * Shows the interstitial only when it is loaded; otherwise the call does nothing.
     */
    public final void showAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Requests a new ad only when none is loaded, so repeated calls do not replace a ready ad.
     */
    public final void loadAd() {
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public interface ProgressListener {
    }

    /**
     * Creates the interstitial with the unit id from StartActivity.adConfig; closing an ad
     * triggers loadAd so the next showAd has one ready.
     */
    public final void initAds(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                VideoConverteractivity.this.loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Writes watermarkBitmap as PNG to VideoEditor/TMPIMG/tmp.png on external storage and records
     * its path in watermarkPath for the ffmpeg movie filter.
     */
    public final void saveWatermarkImage() {
        File dirImage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/" + "TMPIMG/");

        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }

        File imgFile = new File(dirImage, "tmp" + ".png");

        if (imgFile.exists()) {
            // Removes the previous file so each onCreate writes a fresh copy.
            imgFile.delete();
        }
        try {
            if (watermarkBitmap != null) {
                FileOutputStream out = new FileOutputStream(imgFile);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                // Set only after the stream is closed; any exception above is swallowed and leaves
                // watermarkPath as it was.
                watermarkPath = imgFile.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code leaves this activity open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    // Passes OK on to this activity's caller, then closes this screen.
                    VideoConverteractivity.this.setResult(RESULT_OK);
                    VideoConverteractivity.this.finish();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Converts one stderr line to a percentage of the trimmed duration. For "time=00:01:05.50" the
     * text after '=' splits into 00, 01 and 05.50, giving 0 × 3600 + 1 × 60 + 5.5 = 65.5 seconds;
     * with duration 131 this yields (int)(6550 / 131) = 50.
     */
    public final int parseProgress(String line) {
        Matcher m = Pattern.compile(timePattern).matcher(line);
        String output = "";
        // Lines without "time=" return the previous percentage; a line with "time=" but no match,
        // such as a non-numeric value, returns 0 and stores 0.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int per = 0;
            while (m.find()) {
                output = m.group();
                String[] time = output.substring(output.lastIndexOf('=') + 1).split(":");
                float totalSecond = Float.valueOf(time[0]) * 3600 + Float.valueOf(time[1]) * 60 + Float.valueOf(time[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                // If several stamps appear on one line, the last one wins. With duration 0 the
                // float division gives infinity and the cast yields Integer.MAX_VALUE.
                per = (int) (totalSecond * 100 / duration);

                Log.e("time", "endPos:" + duration);
                // Each matched stamp is posted to the UI separately.
                publishProgress(totalSecond);
            }
            lastPercent = per;
            return per;
        } else {
            Log.e("time", "not contain time " + line);
            return lastPercent;
        }
    }

    /**
     * Called on the worker thread, so the update is posted to the main looper, because views may
     * only be touched on the UI thread; it carries the percentage as a double and the elapsed
     * seconds.
     */
    public final void publishProgress(float totalSecond) {
        new Handler(Looper.getMainLooper()).post(new ConverterProgressPoster(this, (double) totalSecond * 100 / duration, totalSecond));
    }

    /**
     * Builds the format picker: every button starts with the light background, the one whose label
     * equals formatText gets its own colour, and each click stores a format number and copies its
     * label to formatButton before dismissing.
     */
    public final void showFormatDialog(final String formatText) {
        this.formatDialog = new Dialog(this);
        this.formatDialog.setContentView(R.layout.radiobutton_dialog);
        this.formatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final Button avi = (Button) this.formatDialog.findViewById(R.id.avi);
        final Button flv = (Button) this.formatDialog.findViewById(R.id.flv);
        final Button mp4 = (Button) this.formatDialog.findViewById(R.id.mp4);
        final Button mkv = (Button) this.formatDialog.findViewById(R.id.mkv);
        final Button gif = (Button) this.formatDialog.findViewById(R.id.gif);
        final Button mov = (Button) this.formatDialog.findViewById(R.id.mov);
        final Button wmv = (Button) this.formatDialog.findViewById(R.id.wmv);
        final Button gp3 = (Button) this.formatDialog.findViewById(R.id.gp3);
        // Resets all eight buttons first so that at most one shows as selected.
        avi.setBackground(getResources().getDrawable(R.drawable.bg_light));
        flv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mp4.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mkv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        gif.setBackground(getResources().getDrawable(R.drawable.bg_light));
        mov.setBackground(getResources().getDrawable(R.drawable.bg_light));
        wmv.setBackground(getResources().getDrawable(R.drawable.bg_light));
        gp3.setBackground(getResources().getDrawable(R.drawable.bg_light));
        // Labels are compared with the text formatButton shows, so the highlight follows whatever
        // a previous pick wrote there.
        if (avi.getText().equals(formatText)) {
            avi.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        } else if (flv.getText().equals(formatText)) {
            flv.setBackground(getResources().getDrawable(R.drawable.bg_org));
        } else if (mp4.getText().equals(formatText)) {
            mp4.setBackground(getResources().getDrawable(R.drawable.bg_blue));
        } else if (mkv.getText().equals(formatText)) {
            mkv.setBackground(getResources().getDrawable(R.drawable.bg_purple));
        } else if (gif.getText().equals(formatText)) {
            gif.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
        } else if (mov.getText().equals(formatText)) {
            mov.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        } else if (wmv.getText().equals(formatText)) {
            wmv.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
        } else if (gp3.getText().equals(formatText)) {
            gp3.setBackground(getResources().getDrawable(R.drawable.bg_pink));
        }
        avi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each number here must match its branch in doInBackground: 1 avi, 2 flv, 3 mp4, 4
                // mkv, 5 gif, 6 mov, 7 wmv, 8 3gp.
                VideoConverteractivity.this.format = 1;
                // Keeps formatButton's label in step with format so the next opening highlights
                // this choice.
                VideoConverteractivity.this.formatButton.setText(avi.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        flv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 2;
                VideoConverteractivity.this.formatButton.setText(flv.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        mp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 3;
                VideoConverteractivity.this.formatButton.setText(mp4.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        mkv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 4;
                VideoConverteractivity.this.formatButton.setText(mkv.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 5;
                VideoConverteractivity.this.formatButton.setText(gif.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        mov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 6;
                VideoConverteractivity.this.formatButton.setText(mov.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        wmv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 7;
                VideoConverteractivity.this.formatButton.setText(wmv.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        gp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoConverteractivity.this.format = 8;
                VideoConverteractivity.this.formatButton.setText(gp3.getText().toString());
                VideoConverteractivity.this.formatDialog.dismiss();
            }
        });
        this.formatDialog.show();
        // After show, the window is set to full width but wrapped height, overriding the
        // match-parent height set when the dialog was built.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = this.formatDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
