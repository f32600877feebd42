/*
 * Previews a video whose path arrives in the "song" intent extra and re-encodes it with the ffmpeg
 * executable at a fixed app-data path, run as a child process. The four level buttons store 6, 7,
 * 8 or 9 (custom target size) in compressionLevel and show size estimates. CompressTask turns that
 * level into an argument array, runs it on a worker thread and parses ffmpeg's "time=" stderr
 * lines into percentages posted to a progress dialog. When needsWatermarkPass is set,
 * WatermarkTask then overlays the logo PNG from saveLogoToTmp on the compressed file. On success
 * the result is media-scanned and sent to ShareActivity under request code 99.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

import utils.ProcessUtils;
import estimate.SizeEstimator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class CompressActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Target size in MB typed into CustomSizeDialog, kept as text; level 9 parses it as a long
     * when it builds the bitrate.
     */
    public static String customSizeMb = "0";
    /**
     * Bits per second for a level 9 encode, recomputed in CompressTask from customSizeMb and the
     * clip length.
     */
    public static long Bitrate;
    /**
     * Set in onCreate and used as the Context for the custom-size and got-it dialogs.
     */
    public static CompressActivity activityInstance;
    /**
     * Static copy of the "song" extra, re-read in initViews and in every onResume; the size
     * estimators and players all read it.
     */
    public static String video_path;
    public Dialog createDialog;
    public RoundedHorizontalProgressBar progressBar;
    public TextView percentView;
    /**
     * Width and height of the first-pass output, read in CompressTask.onPostExecute; WatermarkTask
     * subtracts the logo size from them to place the overlay.
     */
    public int resultWidth;
    /**
     * Holds the output folder first and then, within the same task, the full .mp4 path;
     * onPostExecute scans and shares the latter.
     */
    public String outputFolder;
    public int resultHeight;
    /**
     * Set in onCreate and cleared in onPause; onPrepared checks it to pick its first-preparation
     * branch.
     */
    public boolean isForeground = true;
    public ProgressDialog progressDialog;
    public ImageView playButton;
    public TextView totalTimeView;
    public TextView currentTimeView;
    public SeekBar seekBar;
    public MediaPlayer mediaPlayer;
    /**
     * startPosition and endPosition are set to 0 and the duration when the video is prepared;
     * rangeSeconds of the two gives the clip length used by the estimates and the level 9 bitrate.
     */
    public int startPosition;
    public int endPosition;
    public VideoView videoView;
    public Process process;
    public RelativeLayout videoLayout, videoContainer;
    /**
     * Duration in ms from the prepared player; durationSeconds below is this value divided by
     * 1000.
     */
    public int durationMs;
    /**
     * Video width divided by height, from the MediaPlayer created in onCreate; the layout listener
     * uses it to size videoContainer.
     */
    public float aspectRatio;
    public TextView formatView;
    public TextView sizeView;
    public TextView compressPercentageView;
    public TextView compressSizeView;
    public String inputPath;
    /**
     * Whole seconds of the video. It is the -t value in every ffmpeg command and the divisor for
     * every progress percentage, and CompressTask refreshes it before each run.
     */
    public int durationSeconds;
    /**
     * Width metadata as text; scaleFilter is built from it and used only by level 9.
     */
    public String videoWidth;
    public String scaleFilter;
    public Button btnLow;
    public Button btnMedium;
    public Button btnHigh;
    public Button btnCustom;
    /**
     * Started from togglePlayback; its callbacks and messages are cleared in onDestroy.
     */
    public ThrottledHandler throttledHandler = new ThrottledHandler();
    /**
     * Returned by both parsers when a stderr line has no "time=" so the shown percentage holds
     * steady.
     */
    public int lastPercent;
    public LinearLayout doneButton;
    public String outputPath;
    public Dialog processDialog;
    public Uri outputUri;
    public LinearLayout backButton;
    public Bitmap editLogo = null, watermarkBitmap;
    public int logoWidth;
    public int logoHeight;
    public ImageView previewImage;
    public final Handler handler = new Handler();
    /**
     * Set by the done button; makes CompressTask write to the temp subfolder and then start
     * WatermarkTask.
     */
    public boolean needsWatermarkPass;
    /**
     * 0 until the first runAndMarkDone finishes; after that postSecondPassProgress adds 50 so the
     * second pass fills the upper half of the bar.
     */
    public int secondPassDone = 0;
    /**
     * Matches "time=" followed by hh:mm:ss and two more digits; the unescaped dot accepts any
     * single character before the hundredths.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Argument array built by CompressTask or WatermarkTask on the worker thread, then run by
     * runAndMarkDone or runWithProgress.
     */
    public String[] ffmpegCommand;
    public InterstitialAd interstitialAd;
    public Bitmap logoBitmap = null;
    public String logoPath = null;
    public Bitmap previewBitmap = null;
    /**
     * 6, 7 and 8 select the 320x240, 640x480 and 720x480 presets and 9 a fixed bitrate from
     * customSizeMb; CompressTask leaves ffmpegCommand unchanged for any other value.
     */
    public int compressionLevel = 6;
    /**
     * Rest position if video is not playing.
     */
    public int restPosition = 0;
    /**
     * While the video plays, copies its position to the seek bar and label every 200 ms and stops
     * once the position equals restPosition; when paused it shows restPosition and stops at once.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                try {
                    currentTimeView.setText(formatTime(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (currentPosition == restPosition) {
                    seekBar.setProgress(0);
                    currentTimeView.setText("00:00");
                    handler.removeCallbacks(progressRunnable);
                } else {
                    handler.postDelayed(progressRunnable, 200);
                }
            } else {
                seekBar.setProgress(restPosition);
                try {
                    currentTimeView.setText(formatTime(restPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressRunnable);
            }
        }
    };
    /**
     * Keeps the seek bar range and both time labels in step with the VideoView;
     * startProgressUpdates posts it for the first time.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposts itself every 100 ms; the seek bar touch callbacks and onDestroy remove it.
            handler.postDelayed(this, 100);
            totalTimeView.setText("" + ProcessUtils.formatTime(videoView.getDuration()));
            currentTimeView.setText("" + ProcessUtils.formatTime(videoView.getCurrentPosition()));
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used when ShareActivity is started.
        if (resultCode == RESULT_OK && requestCode == 99) {
            // Passes ShareActivity's success on to whichever screen started this one before
            // closing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_compress);
        // The ad object must exist before loadInterstitial, which only requests an ad when one is
        // not already loaded.
        initInterstitial(this);
        loadInterstitial();
        FirebaseAnalytics.getInstance((Context) this);
        isForeground = true;
        // initViews reads the intent extra into inputPath and video_path, which the player, the
        // metadata lookup below and the estimates all need.
        initViews();
        activityInstance = this;
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        // This player only supplies the video dimensions for aspectRatio; VideoView does the
        // playback.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(video_path));
        aspectRatio = ((float) mediaPlayer.getVideoWidth()) / ((float) mediaPlayer.getVideoHeight());
        // Runs once after the first layout pass, removing itself first, and fits videoContainer
        // inside videoLayout at the video's aspect ratio. For a 1920x1080 video (1.78) in a
        // 1080x900 layout (1.2) the width is 1080 and the height 1080 / 1.78 = 607. Both portrait
        // branches use the full layout height, so a 720x1280 video (0.5625) there gets 900 *
        // 0.5625 = 506 by 900.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API 16 renamed the removal method; older devices only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int measuredWidth = videoLayout.getMeasuredWidth();
                int measuredHeight = videoLayout.getMeasuredHeight();
                float layoutAspectRatio = ((float) measuredWidth) / ((float) measuredHeight);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                if (aspectRatio >= 1.0f) {
                    if (aspectRatio > layoutAspectRatio) {
                        layoutParams.width = measuredWidth;
                        layoutParams.height = (int) (((float) measuredWidth) / aspectRatio);
                    } else {
                        layoutParams.width = (int) (((float) measuredHeight) * aspectRatio);
                        layoutParams.height = measuredHeight;
                    }
                } else if (aspectRatio > layoutAspectRatio) {
                    layoutParams.width = (int) (((float) measuredHeight) * aspectRatio);
                    layoutParams.height = measuredHeight;
                } else {
                    layoutParams.width = (int) (((float) measuredHeight) * aspectRatio);
                    layoutParams.height = measuredHeight;
                }
                // The preview image is wired up here, after layout. A tap on it pauses playback
                // and opens createDialog.
                watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                previewBitmap = watermarkBitmap;
                previewImage = (ImageView) findViewById(R.id.bitmap);
                previewImage.setImageBitmap(previewBitmap);
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoView.isPlaying()) {
                            playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));
                            videoView.pause();
                        }
                        createDialog.show();
                    }
                });
                videoContainer.setLayoutParams(layoutParams);
                videoLayout.requestLayout();
            }
        });
        // The width is kept and ffmpeg's -1 derives the height from the aspect ratio, so "1280"
        // gives "scale=1280:-1".
        videoWidth = extractVideoWidth();
        scaleFilter = buildScaleFilter(videoWidth);
        // The logo size sets the overlay offset, and saveLogoToTmp writes this same bitmap to the
        // PNG file that ffmpeg reads.
        editLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = editLogo.getWidth();
        logoHeight = editLogo.getHeight();
        logoBitmap = editLogo;
        // If the PNG cannot be written, logoPath stays null and the done button refuses to
        // compress.
        saveLogoToTmp();
        setupCreateDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the self-reposting timeUpdater loop; a null token clears every pending callback and
        // message of the throttled handler.
        handler.removeCallbacks(timeUpdater);
        throttledHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the pause so a later onPrepared takes the non-foreground branch and seeks
        // back to startPosition.
        isForeground = false;
        try {
            if (videoView.isPlaying()) {
                playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                videoView.pause();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The extra is read again on every resume, so video_path always matches the intent that
        // started the activity.
        inputPath = getIntent().getStringExtra("song");
        video_path = inputPath;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    public void initViews() {

        int min = getSmallerScreenDimension() / 100;
        inputPath = getIntent().getStringExtra("song");
        video_path = inputPath;
        videoView = (VideoView) findViewById(R.id.addcutsvideoview);
        playButton = (ImageView) findViewById(R.id.videoplaybtn);
        doneButton = (LinearLayout) findViewById(R.id.compress_done);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        btnLow = (Button) findViewById(R.id.btnlow);
        btnMedium = (Button) findViewById(R.id.btnmedium);
        btnHigh = (Button) findViewById(R.id.btnhigh);
        btnCustom = (Button) findViewById(R.id.btncustom);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        totalTimeView = (TextView) findViewById(R.id.txtDuration);
        currentTimeView = (TextView) findViewById(R.id.txtDurationleft);
        formatView = (TextView) findViewById(R.id.textformatValue);
        sizeView = (TextView) findViewById(R.id.textsizeValue);
        compressPercentageView = (TextView) findViewById(R.id.textCompressPercentage);
        compressSizeView = (TextView) findViewById(R.id.textcompressSize);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.videoContainer);
        seekBar.setOnSeekBarChangeListener(this);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Provisional size: the width of the screen, with the height 100 dp less. At density 3 on
        // a 1080 px wide screen that is 1080 by 780. The layout listener in onCreate replaces it.
        layoutParams.height = defaultDisplay.getWidth() - dpToPx(100);
        layoutParams.width = defaultDisplay.getWidth();
        relativeLayout.setLayoutParams(layoutParams);
        // Shows the source file's size and format beside the estimates.
        updateFileInfo(video_path);
        // Only a level of 0 is replaced here; compressionLevel starts at 6, so no estimate is
        // shown until a level button is tapped.
        if (compressionLevel == 0) {
            applyCompressionLevel(7);
        }
        setupVideoPlayer();
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Pauses playback and runs the two-pass flow: compression into the temp subfolder, then
        // the logo overlay.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));
                    videoView.pause();
                }
                if (logoPath == null) {
                    Toast.makeText(CompressActivity.this, "Compress failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                needsWatermarkPass = true;
                new CompressTask().execute();
            }
        });
        // Low maps to level 8 (720x480), Medium to 7 (640x480) and High to 6 (320x240). Each one
        // highlights its own button after clearing the others.
        btnLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButtonBackgrounds();
                btnLow.setBackground(getResources().getDrawable(R.drawable.bg_sea));
                // Estimates use rangeSeconds(startPosition, endPosition), which is 0 until
                // onPrepared has set endPosition.
                applyCompressionLevel(8);
            }
        });
        btnMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButtonBackgrounds();
                btnMedium.setBackground(getResources().getDrawable(R.drawable.bg_pink));
                applyCompressionLevel(7);
            }
        });
        btnHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButtonBackgrounds();
                btnHigh.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                applyCompressionLevel(6);
            }
        });
        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButtonBackgrounds();
                btnCustom.setBackground(getResources().getDrawable(R.drawable.bg_purple));
                // The level changes only if the dialog accepts a size; the button stays
                // highlighted either way.
                new CustomSizeDialog(activityInstance).show();
            }
        });

    }

    /**
     * Puts all four buttons back to bg_light so that only the one tapped afterwards is
     * highlighted.
     */
    public void resetButtonBackgrounds() {
        btnCustom.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnHigh.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnLow.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnMedium.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    /**
     * On preparation in the foreground it records the 0..duration range, starts and pauses to
     * render a frame, then seeks to 300 ms. Otherwise it just returns to startPosition.
     */
    public void setupVideoPlayer() {
        videoView.setVideoURI(Uri.parse(video_path));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (isForeground) {
                    startPosition = 0;
                    endPosition = mediaPlayer.getDuration();
                    durationMs = mediaPlayer.getDuration();
                    videoView.start();
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                    videoView.seekTo(300);
                    // Integer division truncates, so 65,400 ms gives 65 seconds.
                    durationSeconds = durationMs / 1000;
                    return;
                }
                videoView.start();
                videoView.pause();
                videoView.seekTo(startPosition);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Returning false marks the error as unhandled, so VideoView's default error
                // handling still runs.
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }

    public String extractVideoWidth() {
        // Reads from inputPath, so initViews must have set it before onCreate calls this.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(inputPath);
        // The width as a string, or null when the value is not available.
        return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public String buildScaleFilter(String width) {
        return "scale=" + width + ":-1";
    }

    public final int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 33 dp at density 1.5 is
        // 49.5, which gives 50.
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }


    public final void setupCreateDialog() {
        // Full-screen translucent dialog that the preview image opens.
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the release of the back key is passed on
                return keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP;
            }
        });
        // Save starts CompressTask with the current needsWatermarkPass, which is false unless the
        // done button has set it before.
        LinearLayout saveAd = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        ((ImageView) createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });

        saveAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CompressTask().execute();
            }
        });
    }

    /**
     * Second pass of the watermark flow, started by CompressTask.onPostExecute after inputPath has
     * been moved to the compressed file.
     */
    public class WatermarkTask extends AsyncTask<Void, Integer, Void> {
        public WatermarkTask() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            outputFolder = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File file = new File(outputFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The final file goes in the app folder itself, named by the current time in ms; the
            // first-pass file stays in the temp subfolder.
            outputFolder = file.getAbsolutePath() + "//CompressVid_" + System.currentTimeMillis() + ".mp4";
            // ffmpeg's movie source loads the logo PNG, and overlay puts its top-left corner at
            // (resultWidth - logoWidth, resultHeight - logoHeight), which is the bottom-right
            // corner. For a 640x480 result and a 120x60 logo that is overlay=520:420.
            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", inputPath, "-vf", "movie=" + CompressActivity.this.logoPath + " [watermark]; [in][watermark] overlay=" + (resultWidth - logoWidth) + ":" + (resultHeight - logoHeight) + " [out]", "-t", "" + durationSeconds, outputFolder};
            // Blocks this worker thread until ffmpeg exits; its stderr drives the upper half of
            // the progress bar.
            runAndMarkDone();
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void voidR) {
            // When the process check fails, the dialog closes, a toast appears and nothing is
            // shared.
            if (!ProcessUtils.succeeded(process)) {
                processDialog.dismiss();
                Toast.makeText(CompressActivity.this, "Compress failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registers the new file with the media store so galleries can list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFolder}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if (processDialog != null & processDialog.isShowing()) {
                processDialog.dismiss();
            }
            outputPath = outputFolder;
            outputUri = Uri.parse(outputPath);
            // Request code 99 makes onActivityResult close this screen when sharing returns
            // RESULT_OK.
            startActivityForResult(new Intent(CompressActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialIfReady();
            // Only the folder's direct entries are deleted; the loop does not descend into
            // subfolders.
            File tempFolder = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (tempFolder.isDirectory()) {
                for (String name : tempFolder.list()) {
                    new File(tempFolder, name).delete();
                }
            }
        }
    }

    public final void saveLogoToTmp() {
        // The file is always tmp.png in this folder, and any earlier copy is deleted first, so
        // each save replaces it.
        File tmpFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }
        File tmpFile = new File(tmpFolder, "tmp.png");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            if (logoBitmap != null) {
                Log.e("print", "store: " + logoBitmap);
                FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                // The PNG format ignores the quality argument.
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // logoPath is set only after the stream has been closed without an exception; a
                // failure before that point leaves it unchanged.
                logoPath = tmpFile.getAbsolutePath();
                Log.e("print", "store: " + logoPath);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Starts ffmpegCommand and reads its stderr line by line until ProcessUtils reports it
     * finished, feeding each line to parseSecondPassProgress. Reading the pipe continually keeps
     * ffmpeg from stalling on a full buffer. It blocks, so only worker threads may call it.
     */
    public final void runAndMarkDone() {
        try {
            for (String arg : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + arg);
            }

            this.process = null;
            this.process = Runtime.getRuntime().exec(this.ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(this.process)) {
                // A new reader is wrapped around the same stream on each pass of the outer loop;
                // the inner loop reads until end of stream.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    parseSecondPassProgress(readLine);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is always destroyed and secondPassDone always set to 1.
            ProcessUtils.destroyProcess(this.process);
            this.secondPassDone = 1;
        }
    }

    /**
     * Same process loop as runAndMarkDone, but lines go to parseFirstPassProgress, which moves the
     * bar across the full 0-100 range, and secondPassDone is not touched.
     */
    public final void runWithProgress() {
        try {
            for (String arg : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + arg);
            }

            this.process = null;
            this.process = Runtime.getRuntime().exec(this.ffmpegCommand);

            while (!ProcessUtils.isProcessCompleted(this.process)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    Log.e("process", readLine);
                    // This scaled value is only logged: 40 percent is logged as 40 * 75 / 100 + 25
                    // = 55. The bar is updated inside the parser.
                    Log.e("per", "" + ((int) (((((float) parseFirstPassProgress(readLine)) * 75.0f) / 100.0f) + 25.0f)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(this.process);
        }
    }

    /**
     * isPending keeps at most one message queued. Each message clears the flag and posts
     * flushRunnable 50 ms later, which calls scheduleMessage again, so once started the cycle
     * repeats until onDestroy clears the handler.
     */
    public class ThrottledHandler extends Handler {
        public Runnable flushRunnable;
        public boolean isPending;

        public ThrottledHandler() {
            this.isPending = false;
            this.flushRunnable = new Runnable() {
                @Override
                public void run() {
                    ThrottledHandler.this.scheduleMessage();
                }
            };
        }

        @Override
        public void handleMessage(Message message) {
            this.isPending = false;
            postDelayed(this.flushRunnable, 50);
        }

        public final void scheduleMessage() {
            if (!this.isPending) {
                this.isPending = true;
                sendEmptyMessage(0);
            }
        }
    }

    public class CustomSizeDialog extends Dialog implements View.OnClickListener {
        public Dialog fullscreenDialog;
        public TextView okButton;
        public TextView resetButton;

        public CustomSizeDialog(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Size is set on this dialog's own window through setLayout; the extra full-screen
            // dialog only gets attributes and is not shown.
            this.fullscreenDialog = new Dialog(CompressActivity.activityInstance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_custom);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.okButton = (TextView) findViewById(R.id.ok_button);
            this.resetButton = (TextView) findViewById(R.id.cancel_button);
            this.okButton.setOnClickListener(this);
            this.resetButton.setOnClickListener(this);
            // Tapping outside the dialog does not close it, so it closes only through its buttons.
            setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = this.fullscreenDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        @Override
        public void onClick(View view) {
            // Cancel restores the Medium estimate (level 7) and closes.
            EditText editText = (EditText) findViewById(R.id.editTextDialogUserInput);
            int id = view.getId();
            if (id == R.id.cancel_button) {
                applyCompressionLevel(7);
                dismiss();
                return;
            }
            if (id == R.id.ok_button) {
                try {
                    // Empty input closes the dialog without changing customSizeMb or the level;
                    // only an accepted size selects level 9.
                    if (editText.getText().toString().isEmpty()) {
                        dismiss();
                        return;
                    } else if (Integer.parseInt(editText.getText().toString()) == 0) {
                        editText.setText(null);
                        editText.setHint("Invalid Value");
                        return;
                    } else {
                        // The size is checked against the largest size isCustomSizeTooLarge allows
                        // for the clip length; a larger value opens GotItDialog and keeps this
                        // dialog and its text.
                        if (CompressActivity.this.isCustomSizeTooLarge(Long.parseLong(editText.getText().toString()), CompressActivity.this.rangeSeconds(CompressActivity.this.startPosition, CompressActivity.this.endPosition))) {
                            new GotItDialog(CompressActivity.activityInstance).show();
                            return;

                        } else {
                            // An accepted size is stored, selects level 9 and shows the target
                            // size with its estimated reduction.
                            CompressActivity.customSizeMb = editText.getText().toString();
                            compressionLevel = 9;
                            compressSizeView.setText(customSizeMb + " MB");
                            compressPercentageView.setText("-" + SizeEstimator.reductionForTargetSize(video_path, Integer.parseInt(customSizeMb)) + "%");

                            dismiss();
                            return;
                        }
                    }
                } catch (NumberFormatException e) {
                    editText.setText(null);
                    editText.setHint("Invalid Value");
                }
            }
            // Also reached after the NumberFormatException branch, so the dialog closes in that
            // case as well.
            dismiss();
        }
    }

    /**
     * Shown when the requested custom size is above the allowed limit; its only button closes it.
     */
    public static class GotItDialog extends Dialog implements View.OnClickListener {
        public TextView gotItButton;

        public GotItDialog(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_gotit);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.gotItButton = (TextView) findViewById(R.id.gotit);
            this.gotItButton.setOnClickListener(this);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    /**
     * The shorter side of the screen in pixels: 1080 for a 1080x2340 display.
     */
    public final int getSmallerScreenDimension() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return width > height ? height : width;
    }

    public int rangeSeconds(int startMs, int endMs) {
        // Truncates to whole seconds, giving 0 while endPosition is still 0 before preparation.
        return (endMs - startMs) / 1000;
    }

    public boolean isCustomSizeTooLarge(long sizeMb, int seconds) {
        // The limit is seconds * (bitrate / 1024) / 8192 in whole-number arithmetic. With a
        // getBitrate value of 4194304 and 60 s: 4194304 / 1024 = 4096, 60 * 4096 = 245760, / 8192
        // = 30, so 31 is rejected and 30 accepted.
        if (sizeMb > ((seconds * (Long.parseLong(SizeEstimator.getBitrate(video_path)) / 1024)) / 8192)) {
            return true;
        }
        return false;
    }


    @SuppressLint("NewApi")
    public static String formatTime(long ms) {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // Minutes are not wrapped at 60: 3,725,000 ms is 62 minutes and 3725 - 3720 = 5 seconds,
        // giving "62:05".
        return String.format("%02d:%02d", timeUnit.toMinutes(ms), timeUnit.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(timeUnit.toMinutes(ms)));
    }

    /**
     * Pausing only swaps the icon. Playing also starts the throttled handler and the timeUpdater
     * loop.
     */
    public final void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
            return;
        }
        videoView.start();
        throttledHandler.scheduleMessage();
        playButton.setBackground(getResources().getDrawable(R.drawable.ivpause));
        playAndStartUpdates();
    }

    public final void playAndStartUpdates() {
        videoView.start();
        startProgressUpdates();
    }

    public final void startProgressUpdates() {
        handler.postDelayed(timeUpdater, 100);
    }

    public final void loadInterstitial() {
        // Requests a new ad only when none is loaded, so repeated calls do not replace an ad that
        // is ready.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public final void showInterstitialIfReady() {
        // An ad that is still loading is skipped, not waited for.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    public final void applyCompressionLevel(int level) {
        compressionLevel = level;
        compressSizeView.setText("" + SizeEstimator.estimateSize(video_path, rangeSeconds(startPosition, endPosition), compressionLevel));
        compressPercentageView.setText("-" + SizeEstimator.estimateReduction(video_path, rangeSeconds(startPosition, endPosition), compressionLevel) + "%");
    }

    public final void updateFileInfo(String path) {
        sizeView.setText(" " + SizeEstimator.getFileSize(path));
        formatView.setText(" " + SizeEstimator.getFormat(path));
    }

    public final void initInterstitial(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        // Reads the unit id from StartActivity.adConfig, which must already be set when this
        // screen is created.
        this.interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as the shown one closes, ready for the next share.
                loadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Runs the first (or only) encode. onPreExecute shows the progress dialog, doInBackground
     * builds and runs the command, and onPostExecute shares the result or starts WatermarkTask.
     */
    public class CompressTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            processDialog = new Dialog(CompressActivity.this);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // progressBar and percentView are the fields that postProgress and
            // postSecondPassProgress write to, so they must be bound before the process starts.
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            // The dialog cannot be cancelled, so it stays open until onPostExecute dismisses it.
            processDialog.setCancelable(false);
            percentView = (TextView) processDialog.findViewById(R.id.txtper);
            FrameLayout ll_bottom = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            processDialog.show();
        }


        @Override
        public String doInBackground(String... params) {
            outputFolder = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File file = new File(outputFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Taken again from the VideoView in whole seconds; it becomes the -t limit and the
            // progress divisor.
            durationSeconds = videoView.getDuration() / 1000;
            if (needsWatermarkPass) {
                // The first-pass file goes in the temp subfolder because WatermarkTask writes the
                // final one.
                outputFolder = file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//CompressVid_" + System.currentTimeMillis() + ".mp4";


                int level = compressionLevel;
                // At level 6 the logo PNG is also passed as a second input; the other levels list
                // only the video.
                if (level == 6) {
                    // 320x240 frames, mpeg4 video, 20 fps, and mono AAC audio at 16 kHz and 32
                    // kbit/s; "-strict -2" allows ffmpeg's experimental AAC encoder.
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-i",  CompressActivity.this.logoPath, "-s", "320x240", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputFolder};
                } else if (level == 7) {
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-s", "640x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputFolder};
                } else if (level == 8) {
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-s", "720x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputFolder};
                } else if (level == 9) {
                    // Size in MB to kbit per second of clip, less 128 kbit/s, then to bit/s
                    Bitrate = (Long.parseLong(customSizeMb) * 8192 / rangeSeconds(startPosition, endPosition)) - 128;
                    // For "20" MB over 60 s: 20 * 8192 / 60 = 2730 (integer), minus 128 is 2602,
                    // times 1024 is 2,664,448. The same value is used for -b:v, -minrate and
                    // -maxrate.
                    Bitrate *= 1024;
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-b:v", "" + Bitrate, "-minrate", "" + Bitrate, "-maxrate", "" + Bitrate, "-vf", scaleFilter, "-strict", "-2", "-t", "" + durationSeconds, outputFolder};
                }
            } else {
                outputFolder = file.getAbsolutePath() + "//CompressVid_" + System.currentTimeMillis() + ".mp4";
                int level = compressionLevel;
                if (level == 6) {
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-s", "320x240", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputFolder};
                } else if (level == 7) {
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-s", "640x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputFolder};
                } else if (level == 8) {
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                            "-y", "-i", inputPath, "-s", "720x480", "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", "-t", "" + durationSeconds, outputFolder};
                } else if (level == 9) {
                    Bitrate = (Long.parseLong(customSizeMb) * 8192 / rangeSeconds(startPosition, endPosition)) - 128;
                    Bitrate *= 1024;
                    ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", inputPath, "-b:v", "" + Bitrate, "-minrate", "" + Bitrate, "-maxrate", "" + Bitrate, "-vf", scaleFilter, "-strict", "-2", "-t", "" + durationSeconds, outputFolder};
                }
            }
            // Without the overlay, progress covers the full bar; with it, runAndMarkDone maps this
            // pass to the lower half.
            if (!needsWatermarkPass) {

                runWithProgress();
            } else {
                runAndMarkDone();
            }
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputPath);

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed process ends the flow here with a toast, and neither sharing nor the
            // overlay pass happens.
            if (!ProcessUtils.succeeded(process)) {
                processDialog.dismiss();
                Toast.makeText(CompressActivity.this, "Compress failed", Toast.LENGTH_SHORT).show();
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFolder}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // After this, outputPath names the file just written, which is either the final file
            // or the first-pass input for the overlay.
            outputPath = outputFolder;
            if (!needsWatermarkPass) {
                if (processDialog != null & processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                outputUri = Uri.parse(outputPath);

                startActivityForResult(new Intent(CompressActivity.this, ShareActivity.class).setData(outputUri), 99);
                showInterstitialIfReady();
            } else {
                // Second stage of the watermark flow. It reads the compressed file's width and
                // height for the overlay position, then makes that file the input of
                // WatermarkTask. Both values must parse as integers, or Integer.parseInt throws on
                // the main thread.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(outputPath);
                resultWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                resultHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // WatermarkTask builds its command from inputPath, so it must point at the
                // compressed file before execute.
                inputPath = outputPath;
                new WatermarkTask().execute();
            }
        }
    }

    // Reads ffmpeg's "time=hh:mm:ss.xx" output and reports the encoded share of the clip
    public final int parseFirstPassProgress(String line) {
        // The matcher is built before the check, but it is only used for lines that contain
        // "time=".
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastPercent;
        }
        int percent = 0;
        while (matcher.find()) {
            String group = matcher.group();
            // The part after '=' is "hh:mm:ss.xx".
            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
            // "time=00:01:30.50" splits into 00, 01 and 30.50, giving 0 * 3600 + 1 * 60 + 30.5 =
            // 90.5 seconds; with durationSeconds 181 that is 50 percent.
            float totalSeconds = Float.parseFloat(split[0]) * 3600 + Float.parseFloat(split[1]) * 60 + Float.parseFloat(split[2]);
            Log.e("time", "totalSecond:" + totalSeconds);
            percent = (int) (100.0f * totalSeconds / durationSeconds);
            Log.e("time", "endPos:" + durationSeconds);
            postProgress(totalSeconds);
        }
        // When a line has several matches, the percentage from the last one is kept.
        lastPercent = percent;
        return percent;
    }

    /**
     * Same parsing as parseFirstPassProgress without the logs; each match goes to
     * postSecondPassProgress, which maps it onto half of the bar.
     */
    public final int parseSecondPassProgress(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return lastPercent;
        }
        int percent = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
            float totalSeconds = Float.parseFloat(split[0]) * 3600 + Float.parseFloat(split[1]) * 60 + Float.parseFloat(split[2]);
            percent = (int) (100.0f * totalSeconds / durationSeconds);
            postSecondPassProgress(totalSeconds);
        }
        lastPercent = percent;
        return percent;
    }

    public final void postProgress(final float seconds) {
        // Computed on the worker thread, so the UI runnable only sets the text and animates; 90.5
        // s of 181 gives 50.
        final double percent = seconds * 100.0d / durationSeconds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The outer post already runs on the main looper, so runOnUiThread executes this
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentView.setText("" + ((int) percent));
                        progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }

    // Each of the two passes fills half of the progress bar
    public final void postSecondPassProgress(final float seconds) {
        // 90.5 s of 181 gives 25. After the first pass has set secondPassDone, the same time shows
        // as 75.
        final double percent = seconds * 50.0d / durationSeconds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // secondPassDone is read when the runnable runs on the UI thread, not when
                        // it was posted.
                        if (secondPassDone == 0) {
                            percentView.setText("" + ((int) percent));
                            progressBar.animateProgress((int) seconds, 0, (int) percent);
                            return;
                        }
                        percentView.setText("" + ((int) (percent + 50.0d)));
                        progressBar.animateProgress((int) seconds, 0, (int) (percent + 50.0d));
                    }
                });
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Stops the 100 ms updater so it does not pull the thumb back while the user drags.
        this.handler.removeCallbacks(this.timeUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        this.handler.removeCallbacks(this.timeUpdater);
        // Seeks to the position where the thumb was released, then restarts the updater from
        // there.
        this.videoView.seekTo(this.seekBar.getProgress());
        startProgressUpdates();
    }
}
