/*
 * Lets the user place text and sticker overlays on a video preview and then burns them, together
 * with a fixed logo, into a new MP4 by running an ffmpeg binary as a separate process. initViews
 * wires up the VideoView, the seek bar and the editing controls. Text from the text dialog is
 * drawn into a bitmap and shown as a TextOverlayView, and stickers picked in NewStickerActivity
 * (request 101) become StickerOverlayViews; both kinds live inside frmSticker. On save, all of
 * frmSticker is drawn into one transparent bitmap, scaled to the video's pixel size and written as
 * a PNG whose path is stored in MyApplication; StickerOverlayTask then overlays that PNG, or only
 * re-encodes when there is no PNG. When addLogo is set, that output is an intermediate file that
 * LogoWatermarkTask reads back through inputPath, videoWidth and videoHeight to draw the logo in
 * the bottom-right corner, and the finished file opens ShareActivity with request 99, whose
 * RESULT_OK closes this screen with RESULT_OK too.
 */
package mymovie.trimmer.videomaker.videoeditor.videowatermark;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zcw.togglebutton.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.adapter.ColorAdapter;
import ui.adapter.FontAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.imageutil.BitmapUtils;
import app.imageutil.EditModeListener;
import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.ShareActivity;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import overlay.StickerOverlayView;
import overlay.TextOverlayView;
import stickers.StickerResources;
import data.MediaStorage;
import data.StickerLayer;
import utils.ProcessUtils;

public class WatermarkActivity extends AppCompatActivity {
    /**
     * Static copy of inputPath. Both are reloaded from the "song" intent extra in initViews and
     * again on every onResume, so when the activity resumes, any path a task wrote into inputPath
     * is replaced by the original video.
     */
    public static String currentInputPath;
    public String inputPath;
    public ImageView ivChangeColor;
    public SeekBar seekVideo;
    public ImageView ivAlign;
    public TextView txtDuration;
    public LinearLayout llColor;
    public TextView txtDurationLeft;
    public String[] fontList;
    public String outputPath;
    public String[] ffmpegCommand;
    public LinearLayout ivDone;
    public LinearLayout ivCross;
    public TextView txtOpacityValue;
    /**
     * Duration in milliseconds, read through MediaPlayer in initViews. Both ffmpeg log parsers
     * divide elapsed seconds by it to get a percentage, so it must be set before any task runs.
     */
    public long videoDurationMs;
    public ColorAdapter colorAdapter;
    public String outputVideoPath;
    public TextView txtEnteredText;
    public Uri outputUri;
    /**
     * Handle to the ffmpeg process of the latest run. Each task's onPostExecute passes it to
     * ProcessUtils.succeeded to choose between the success path and the "Watermark failed" toast.
     */
    public Process process;
    public int layerCount;
    /**
     * Last percentage computed from a time= log entry. It is returned unchanged for log lines that
     * carry no time, so reported progress does not drop back to zero between such lines.
     */
    public int lastPercent;
    public LinearLayout compressDone;
    public Dialog processDialog;
    public MyApplication app;
    public TextView txtPercent;
    public Bitmap stickerBitmap;
    /**
     * When true, the overlay pass writes to the temp folder and is followed by LogoWatermarkTask.
     * Only the done button sets it and nothing here clears it, so once set, every later save runs
     * both passes. Before that it is false, and the create dialog's save button makes a single
     * pass.
     */
    public boolean addLogo;
    public String stickerPath;
    public Bitmap logoBitmap;
    public RoundedHorizontalProgressBar progressBar;
    public ImageView ivLogo;
    /**
     * Pixel size from the video's metadata. The sticker PNG is scaled to exactly this size so it
     * can be overlaid at 0:0, and before the logo pass both values are re-read from the
     * intermediate file.
     */
    public int videoWidth;
    public RelativeLayout videoLayout;
    public int videoHeight;
    public RelativeLayout videoContainer;
    /**
     * Size of the decoded logo bitmap. The logo pass subtracts it from the video size to place the
     * logo in the bottom-right corner.
     */
    public int logoWidth;
    /**
     * Video width divided by height, as reported by MediaPlayer; used once to fit videoContainer
     * inside videoLayout.
     */
    public float videoRatio;
    public int logoHeight;
    public MediaPlayer mediaPlayer;
    public Dialog createDialog;
    public Bitmap delLogoBitmap;
    public InterstitialAd interstitialAd;
    public Button btnAddText;
    public Button btnSticker;
    public FrameLayout frmSticker;
    public int stickerResId;
    public StickerOverlayView currentSticker;
    public TextOverlayView currentText;
    public int colorSelectMode;
    public int textColorRes;
    public int textMode;
    public ToggleButton toggleButton;
    public int textColor;
    public InputMethodManager inputMethodManager;
    public Dialog textDialog;
    public EditText edText;
    public ImageView btnPlay;
    public ImageView ivCircle;
    public LinearLayout backButton;
    public RecyclerView rvText;
    public TextView txtPreview;
    public ImageView ivChangeText;
    public VideoView videoView;
    public ImageView ivChangeFont;
    /**
     * Regex for the time=hh:mm:ss.xx progress entries that ffmpeg prints to stderr. Both log
     * parsers compile it again for each line they read.
     */
    public String timePattern;
    /**
     * Absolute path of the logo PNG written by saveTempLogo. It stays null if that write fails,
     * and LogoWatermarkTask passes it to ffmpeg's movie filter.
     */
    public String tempLogoPath;
    /**
     * Set to 1 when runFfmpegQuietly finishes, whether or not ffmpeg succeeded; nothing here
     * resets it.
     */
    public int processFinished;
    public Bitmap logoToSave;
    public Handler handler;
    public Runnable progressRunnable;
    /**
     * Play/pause state flipped by the play button and the completion listener. It is kept apart
     * from videoView.isPlaying(), so onPause, onResume and the save buttons can pause the player
     * without changing it.
     */
    public boolean isPlaying;
    /**
     * Length reported by the VideoView once it is prepared, in milliseconds; it is also the seek
     * bar's maximum.
     */
    public int duration;
    /**
     * Text and sticker overlays in their bring-to-front order. onTop moves an entry to the end of
     * this list only; frmSticker's child order stays the same.
     */
    public ArrayList<View> overlayViews;
    public EditModeListener editModeListener;
    /**
     * Text background value. With bgType 0 it is an ARGB color from the palette; with any other
     * bgType it is decoded as a drawable resource ID and tiled.
     */
    public int bgColor;
    public boolean bgEnabled;
    public int bgType;
    /**
     * Background and text opacity in percent (0 to 100). Each use turns the percentage into a
     * 0–255 alpha, e.g. 40 gives round(0.4 × 255) = 102.
     */
    public int bgOpacity;
    public int textOpacity;
    /**
     * Sticker records added in addStickerView. The ffmpeg commands here do not read them, because
     * the overlay comes from the captured frmSticker bitmap.
     */
    public ArrayList<StickerLayer> stickerLayers;
    public Bitmap logoPreview;

    /**
     * Only sets field defaults and builds the callbacks. Views are bound later in initViews, so
     * none of these callbacks may run before onCreate has finished.
     */
    public WatermarkActivity() {
        timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        tempLogoPath = null;
        processFinished = 0;
        logoToSave = null;
        // Created while the activity is constructed on the main thread, so everything posted to it
        // runs on the UI thread.
        handler = new Handler();
        // While the video plays, this polls every 200 ms and mirrors the position onto the seek
        // bar in milliseconds. If it fires after playback has stopped or been paused, it leaves
        // the bar at the position where playback stopped and stops.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    int currentPosition = videoView.getCurrentPosition();
                    seekVideo.setProgress(currentPosition);
                    try {
                        txtDurationLeft.setText(formatMillis((long) currentPosition));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Reaching the full length resets the bar and the label to zero and ends
                    // polling instead of posting the next check.
                    if (currentPosition == duration) {
                        seekVideo.setProgress(0);
                        txtDurationLeft.setText("00:00");
                        handler.removeCallbacks(progressRunnable);
                        return;
                    }
                    handler.postDelayed(progressRunnable, 200L);
                    return;
                }
                // When playback has stopped, one last update shows the stop position. Polling then
                // stays off until the play button posts the runnable again.
                seekVideo.setProgress(videoView.getCurrentPosition());
                try {
                    txtDurationLeft.setText(formatMillis((long) videoView.getCurrentPosition()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressRunnable);
            }
        };
        isPlaying = false;
        duration = 0;
        overlayViews = new ArrayList<>();
        // Turns off edit mode on the current sticker and the current text. It is called before
        // another overlay is selected, before frmSticker is captured (so that what setInEdit(true)
        // draws does not end up in the PNG), and on any touch that reaches frmSticker.
        editModeListener = new EditModeListener() {
            @Override
            public void clearEditMode() {
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }
                if (currentText != null) {
                    currentText.setInEdit(false);
                }
            }
        };
        bgColor = 0;
        bgEnabled = false;
        bgType = 0;
        bgOpacity = 100;
        textOpacity = 100;
        stickerLayers = new ArrayList<>();
        logoPreview = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK; cancelled results are ignored. Request 99 is ShareActivity, whose OK
        // result closes this screen with OK as well. Request 101 is NewStickerActivity, which
        // reports its choice through the static stickerPicked flag and
        // StickerResources.selectedSticker rather than through the result intent.
        if (resultCode == -1) {
            if (requestCode != 99) {
                if (requestCode == 101 && NewStickerActivity.stickerPicked) {
                    addStickerView(StickerResources.selectedSticker);
                }
            } else {
                setResult(-1);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_watermark);
        // initAds must run before requestAd, because requestAd does nothing while interstitialAd
        // is null.
        initAds(this);
        requestAd();
        MyApplication.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));
        app = MyApplication.getInstance();
        // "input_method" is Context.INPUT_METHOD_SERVICE. The text dialog uses this manager to
        // show and hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        initViews();
        // Logo for the second ffmpeg pass. Its decoded size sets the overlay offset, and it is
        // also written to tmp.png so ffmpeg can read it.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        // logoToSave must be assigned before saveTempLogo runs, because saveTempLogo writes
        // nothing while it is null.
        logoToSave = logoBitmap;
        saveTempLogo();
        setupCreateDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the preview when the screen is left. Any exception thrown here is swallowed.
            if (videoView.isPlaying()) {
                btnPlay.setBackground(getResources().getDrawable(R.drawable.ivplay));
                videoView.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The path is reloaded from the intent each time, which also drops an intermediate path
        // that a finished two-pass save left in inputPath.
        inputPath = getIntent().getStringExtra("song");
        currentInputPath = inputPath;
        if (videoView != null && videoView.isPlaying()) {
            this.videoView.pause();
            btnPlay.setBackground(getResources().getDrawable(R.drawable.ivplay));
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

    /**
     * Builds a new list of 217 colors on every call. The gallery listeners call it again on each
     * selection and index it with the adapter position, so its order must match the list given to
     * ColorAdapter.
     */
    public static ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(Color.parseColor("#ffffff")));
        list.add(Integer.valueOf(Color.parseColor("#000000")));
        list.add(Integer.valueOf(Color.parseColor("#ffebee")));
        list.add(Integer.valueOf(Color.parseColor("#ffcdd2")));
        list.add(Integer.valueOf(Color.parseColor("#ef9a9a")));
        list.add(Integer.valueOf(Color.parseColor("#e57373")));
        list.add(Integer.valueOf(Color.parseColor("#ef5350")));
        list.add(Integer.valueOf(Color.parseColor("#f44336")));
        list.add(Integer.valueOf(Color.parseColor("#e53935")));
        list.add(Integer.valueOf(Color.parseColor("#d32f2f")));
        list.add(Integer.valueOf(Color.parseColor("#c62828")));
        list.add(Integer.valueOf(Color.parseColor("#b71c1c")));
        list.add(Integer.valueOf(Color.parseColor("#ff8a80")));
        list.add(Integer.valueOf(Color.parseColor("#ff5252")));
        list.add(Integer.valueOf(Color.parseColor("#ff1744")));
        list.add(Integer.valueOf(Color.parseColor("#d50000")));
        list.add(Integer.valueOf(Color.parseColor("#fce4ec")));
        list.add(Integer.valueOf(Color.parseColor("#f8bbd0")));
        list.add(Integer.valueOf(Color.parseColor("#f48fb1")));
        list.add(Integer.valueOf(Color.parseColor("#f06292")));
        list.add(Integer.valueOf(Color.parseColor("#ec407a")));
        list.add(Integer.valueOf(Color.parseColor("#e91e63")));
        list.add(Integer.valueOf(Color.parseColor("#d81b60")));
        list.add(Integer.valueOf(Color.parseColor("#c2185b")));
        list.add(Integer.valueOf(Color.parseColor("#ad1457")));
        list.add(Integer.valueOf(Color.parseColor("#880e4f")));
        list.add(Integer.valueOf(Color.parseColor("#ff80ab")));
        list.add(Integer.valueOf(Color.parseColor("#ff4081")));
        list.add(Integer.valueOf(Color.parseColor("#f50057")));
        list.add(Integer.valueOf(Color.parseColor("#c51162")));
        list.add(Integer.valueOf(Color.parseColor("#f3e5f5")));
        list.add(Integer.valueOf(Color.parseColor("#e1bee7")));
        list.add(Integer.valueOf(Color.parseColor("#ce93d8")));
        list.add(Integer.valueOf(Color.parseColor("#ba68c8")));
        list.add(Integer.valueOf(Color.parseColor("#ab47bc")));
        list.add(Integer.valueOf(Color.parseColor("#9c27b0")));
        list.add(Integer.valueOf(Color.parseColor("#8e24aa")));
        list.add(Integer.valueOf(Color.parseColor("#7b1fa2")));
        list.add(Integer.valueOf(Color.parseColor("#6a1b9a")));
        list.add(Integer.valueOf(Color.parseColor("#4a148c")));
        list.add(Integer.valueOf(Color.parseColor("#ea80fc")));
        list.add(Integer.valueOf(Color.parseColor("#e040fb")));
        list.add(Integer.valueOf(Color.parseColor("#d500f9")));
        list.add(Integer.valueOf(Color.parseColor("#aa00ff")));
        list.add(Integer.valueOf(Color.parseColor("#ede7f6")));
        list.add(Integer.valueOf(Color.parseColor("#d1c4e9")));
        list.add(Integer.valueOf(Color.parseColor("#b39ddb")));
        list.add(Integer.valueOf(Color.parseColor("#9575cd")));
        list.add(Integer.valueOf(Color.parseColor("#7e57c2")));
        list.add(Integer.valueOf(Color.parseColor("#673ab7")));
        list.add(Integer.valueOf(Color.parseColor("#5e35b1")));
        list.add(Integer.valueOf(Color.parseColor("#512da8")));
        list.add(Integer.valueOf(Color.parseColor("#4527a0")));
        list.add(Integer.valueOf(Color.parseColor("#311b92")));
        list.add(Integer.valueOf(Color.parseColor("#b388ff")));
        list.add(Integer.valueOf(Color.parseColor("#7c4dff")));
        list.add(Integer.valueOf(Color.parseColor("#651fff")));
        list.add(Integer.valueOf(Color.parseColor("#6200ea")));
        list.add(Integer.valueOf(Color.parseColor("#e8eaf6")));
        list.add(Integer.valueOf(Color.parseColor("#c5cae9")));
        list.add(Integer.valueOf(Color.parseColor("#9fa8da")));
        list.add(Integer.valueOf(Color.parseColor("#7986cb")));
        list.add(Integer.valueOf(Color.parseColor("#5c6bc0")));
        list.add(Integer.valueOf(Color.parseColor("#3f51b5")));
        list.add(Integer.valueOf(Color.parseColor("#3949ab")));
        list.add(Integer.valueOf(Color.parseColor("#303f9f")));
        list.add(Integer.valueOf(Color.parseColor("#283593")));
        list.add(Integer.valueOf(Color.parseColor("#1a237e")));
        list.add(Integer.valueOf(Color.parseColor("#8c9eff")));
        list.add(Integer.valueOf(Color.parseColor("#536dfe")));
        list.add(Integer.valueOf(Color.parseColor("#3d5afe")));
        list.add(Integer.valueOf(Color.parseColor("#304ffe")));
        list.add(Integer.valueOf(Color.parseColor("#e3f2fd")));
        list.add(Integer.valueOf(Color.parseColor("#bbdefb")));
        list.add(Integer.valueOf(Color.parseColor("#90caf9")));
        list.add(Integer.valueOf(Color.parseColor("#64b5f6")));
        list.add(Integer.valueOf(Color.parseColor("#42a5f5")));
        list.add(Integer.valueOf(Color.parseColor("#2196f3")));
        list.add(Integer.valueOf(Color.parseColor("#1e88e5")));
        list.add(Integer.valueOf(Color.parseColor("#1976d2")));
        list.add(Integer.valueOf(Color.parseColor("#1565c0")));
        list.add(Integer.valueOf(Color.parseColor("#0d47a1")));
        list.add(Integer.valueOf(Color.parseColor("#82b1ff")));
        list.add(Integer.valueOf(Color.parseColor("#448aff")));
        list.add(Integer.valueOf(Color.parseColor("#2979ff")));
        list.add(Integer.valueOf(Color.parseColor("#2962ff")));
        list.add(Integer.valueOf(Color.parseColor("#e1f5fe")));
        list.add(Integer.valueOf(Color.parseColor("#b3e5fc")));
        list.add(Integer.valueOf(Color.parseColor("#81d4fa")));
        list.add(Integer.valueOf(Color.parseColor("#4fc3f7")));
        list.add(Integer.valueOf(Color.parseColor("#29b6f6")));
        list.add(Integer.valueOf(Color.parseColor("#03a9f4")));
        list.add(Integer.valueOf(Color.parseColor("#039be5")));
        list.add(Integer.valueOf(Color.parseColor("#0288d1")));
        list.add(Integer.valueOf(Color.parseColor("#0277bd")));
        list.add(Integer.valueOf(Color.parseColor("#01579b")));
        list.add(Integer.valueOf(Color.parseColor("#80d8ff")));
        list.add(Integer.valueOf(Color.parseColor("#40c4ff")));
        list.add(Integer.valueOf(Color.parseColor("#00b0ff")));
        list.add(Integer.valueOf(Color.parseColor("#26a69a")));
        list.add(Integer.valueOf(Color.parseColor("#009688")));
        list.add(Integer.valueOf(Color.parseColor("#00897b")));
        list.add(Integer.valueOf(Color.parseColor("#00796b")));
        list.add(Integer.valueOf(Color.parseColor("#00695c")));
        list.add(Integer.valueOf(Color.parseColor("#dcedc8")));
        list.add(Integer.valueOf(Color.parseColor("#c5e1a5")));
        list.add(Integer.valueOf(Color.parseColor("#aed581")));
        list.add(Integer.valueOf(Color.parseColor("#9ccc65")));
        list.add(Integer.valueOf(Color.parseColor("#8bc34a")));
        list.add(Integer.valueOf(Color.parseColor("#7cb342")));
        list.add(Integer.valueOf(Color.parseColor("#689f38")));
        list.add(Integer.valueOf(Color.parseColor("#558b2f")));
        list.add(Integer.valueOf(Color.parseColor("#33691e")));
        list.add(Integer.valueOf(Color.parseColor("#ccff90")));
        list.add(Integer.valueOf(Color.parseColor("#b2ff59")));
        list.add(Integer.valueOf(Color.parseColor("#76ff03")));
        list.add(Integer.valueOf(Color.parseColor("#64dd17")));
        list.add(Integer.valueOf(Color.parseColor("#f9fbe7")));
        list.add(Integer.valueOf(Color.parseColor("#f0f4c3")));
        list.add(Integer.valueOf(Color.parseColor("#e6ee9c")));
        list.add(Integer.valueOf(Color.parseColor("#dce775")));
        list.add(Integer.valueOf(Color.parseColor("#d4e157")));
        list.add(Integer.valueOf(Color.parseColor("#cddc39")));
        list.add(Integer.valueOf(Color.parseColor("#c0ca33")));
        list.add(Integer.valueOf(Color.parseColor("#afb42b")));
        list.add(Integer.valueOf(Color.parseColor("#9e9d24")));
        list.add(Integer.valueOf(Color.parseColor("#827717")));
        list.add(Integer.valueOf(Color.parseColor("#f4ff81")));
        list.add(Integer.valueOf(Color.parseColor("#eeff41")));
        list.add(Integer.valueOf(Color.parseColor("#c6ff00")));
        list.add(Integer.valueOf(Color.parseColor("#aeea00")));
        list.add(Integer.valueOf(Color.parseColor("#fffde7")));
        list.add(Integer.valueOf(Color.parseColor("#fff9c4")));
        list.add(Integer.valueOf(Color.parseColor("#fff59d")));
        list.add(Integer.valueOf(Color.parseColor("#fff176")));
        list.add(Integer.valueOf(Color.parseColor("#ffee58")));
        list.add(Integer.valueOf(Color.parseColor("#ffeb3b")));
        list.add(Integer.valueOf(Color.parseColor("#fdd835")));
        list.add(Integer.valueOf(Color.parseColor("#fbc02d")));
        list.add(Integer.valueOf(Color.parseColor("#f9a825")));
        list.add(Integer.valueOf(Color.parseColor("#f57f17")));
        list.add(Integer.valueOf(Color.parseColor("#ffff8d")));
        list.add(Integer.valueOf(Color.parseColor("#ffff00")));
        list.add(Integer.valueOf(Color.parseColor("#ffea00")));
        list.add(Integer.valueOf(Color.parseColor("#ffd600")));
        list.add(Integer.valueOf(Color.parseColor("#fff8e1")));
        list.add(Integer.valueOf(Color.parseColor("#ffecb3")));
        list.add(Integer.valueOf(Color.parseColor("#ffe082")));
        list.add(Integer.valueOf(Color.parseColor("#ffd54f")));
        list.add(Integer.valueOf(Color.parseColor("#ffca28")));
        list.add(Integer.valueOf(Color.parseColor("#ffc107")));
        list.add(Integer.valueOf(Color.parseColor("#ffb300")));
        list.add(Integer.valueOf(Color.parseColor("#ffa000")));
        list.add(Integer.valueOf(Color.parseColor("#ff8f00")));
        list.add(Integer.valueOf(Color.parseColor("#ff6f00")));
        list.add(Integer.valueOf(Color.parseColor("#ffe57f")));
        list.add(Integer.valueOf(Color.parseColor("#ffd740")));
        list.add(Integer.valueOf(Color.parseColor("#ffc400")));
        list.add(Integer.valueOf(Color.parseColor("#ffab00")));
        list.add(Integer.valueOf(Color.parseColor("#fff3e0")));
        list.add(Integer.valueOf(Color.parseColor("#ffe0b2")));
        list.add(Integer.valueOf(Color.parseColor("#ffcc80")));
        list.add(Integer.valueOf(Color.parseColor("#ffb74d")));
        list.add(Integer.valueOf(Color.parseColor("#ffa726")));
        list.add(Integer.valueOf(Color.parseColor("#ff9800")));
        list.add(Integer.valueOf(Color.parseColor("#fb8c00")));
        list.add(Integer.valueOf(Color.parseColor("#f57c00")));
        list.add(Integer.valueOf(Color.parseColor("#ef6c00")));
        list.add(Integer.valueOf(Color.parseColor("#e65100")));
        list.add(Integer.valueOf(Color.parseColor("#ffd180")));
        list.add(Integer.valueOf(Color.parseColor("#ffab40")));
        list.add(Integer.valueOf(Color.parseColor("#ff9100")));
        list.add(Integer.valueOf(Color.parseColor("#ff6d00")));
        list.add(Integer.valueOf(Color.parseColor("#fbe9e7")));
        list.add(Integer.valueOf(Color.parseColor("#ffccbc")));
        list.add(Integer.valueOf(Color.parseColor("#ffab91")));
        list.add(Integer.valueOf(Color.parseColor("#ff8a65")));
        list.add(Integer.valueOf(Color.parseColor("#ff7043")));
        list.add(Integer.valueOf(Color.parseColor("#ff5722")));
        list.add(Integer.valueOf(Color.parseColor("#f4511e")));
        list.add(Integer.valueOf(Color.parseColor("#e64a19")));
        list.add(Integer.valueOf(Color.parseColor("#d84315")));
        list.add(Integer.valueOf(Color.parseColor("#bf360c")));
        list.add(Integer.valueOf(Color.parseColor("#ff9e80")));
        list.add(Integer.valueOf(Color.parseColor("#ff6e40")));
        list.add(Integer.valueOf(Color.parseColor("#ff3d00")));
        list.add(Integer.valueOf(Color.parseColor("#dd2c00")));
        list.add(Integer.valueOf(Color.parseColor("#efebe9")));
        list.add(Integer.valueOf(Color.parseColor("#d7ccc8")));
        list.add(Integer.valueOf(Color.parseColor("#bcaaa4")));
        list.add(Integer.valueOf(Color.parseColor("#a1887f")));
        list.add(Integer.valueOf(Color.parseColor("#8d6e63")));
        list.add(Integer.valueOf(Color.parseColor("#795548")));
        list.add(Integer.valueOf(Color.parseColor("#6d4c41")));
        list.add(Integer.valueOf(Color.parseColor("#5d4037")));
        list.add(Integer.valueOf(Color.parseColor("#4e342e")));
        list.add(Integer.valueOf(Color.parseColor("#3e2723")));
        list.add(Integer.valueOf(Color.parseColor("#fafafa")));
        list.add(Integer.valueOf(Color.parseColor("#f5f5f5")));
        list.add(Integer.valueOf(Color.parseColor("#eeeeee")));
        list.add(Integer.valueOf(Color.parseColor("#e0e0e0")));
        list.add(Integer.valueOf(Color.parseColor("#bdbdbd")));
        list.add(Integer.valueOf(Color.parseColor("#9e9e9e")));
        list.add(Integer.valueOf(Color.parseColor("#757575")));
        list.add(Integer.valueOf(Color.parseColor("#616161")));
        list.add(Integer.valueOf(Color.parseColor("#424242")));
        list.add(Integer.valueOf(Color.parseColor("#212121")));
        list.add(Integer.valueOf(Color.parseColor("#eceff1")));
        list.add(Integer.valueOf(Color.parseColor("#cfd8dc")));
        list.add(Integer.valueOf(Color.parseColor("#b0bec5")));
        list.add(Integer.valueOf(Color.parseColor("#90a4ae")));
        list.add(Integer.valueOf(Color.parseColor("#78909c")));
        list.add(Integer.valueOf(Color.parseColor("#607d8b")));
        list.add(Integer.valueOf(Color.parseColor("#546e7a")));
        list.add(Integer.valueOf(Color.parseColor("#455a64")));
        list.add(Integer.valueOf(Color.parseColor("#37474f")));
        list.add(Integer.valueOf(Color.parseColor("#263238")));
        return list;
    }

    /**
     * Hides the keyboard for whichever view has focus; does nothing when no view is focused.
     */
    public final void hideSoftKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Binds the views and the listeners for playback, seeking, text and sticker editing and
     * saving, and reads the video's duration and size. The "song" extra must be a local file path,
     * because it goes straight to VideoView.setVideoPath and MediaMetadataRetriever.setDataSource.
     */
    public void initViews() {
        int screenUnit = getSmallerScreenDimension() / 100;
        inputPath = getIntent().getStringExtra("song");
        currentInputPath = inputPath;
        videoView = (VideoView) findViewById(R.id.addcutsvideoview);
        btnPlay = (ImageView) findViewById(R.id.videoplaybtn);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        compressDone = (LinearLayout) findViewById(R.id.compress_done);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtDurationLeft = (TextView) findViewById(R.id.txtDurationleft);
        btnAddText = (Button) findViewById(R.id.addtext);
        btnSticker = (Button) findViewById(R.id.sticker);
        frmSticker = (FrameLayout) findViewById(R.id.frmSticker);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        Uri uri = Uri.parse(currentInputPath);
        videoView.setVideoPath(currentInputPath);
        videoView.seekTo(100);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Toast.makeText(WatermarkActivity.this, "Video Player Not Supproting", 0).show();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Seek bar units are milliseconds, the same as videoView.seekTo and
                // getCurrentPosition use.
                duration = videoView.getDuration();
                seekVideo.setMax(duration);
                txtDurationLeft.setText("00:00");
                try {
                    txtDuration.setText(formatMillis((long) duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // At the end, the player rewinds to 0, the bar and timer reset and polling stops;
                // isPlaying is flipped the same way the play button flips it on pause.
                videoView.setVisibility(0);
                btnPlay.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekVideo.setProgress(0);
                txtDurationLeft.setText("00:00");
                handler.removeCallbacks(progressRunnable);
                isPlaying ^= true;
            }
        });
        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek the video. Progress set by progressRunnable comes in
                // with fromUser false, so polling never causes a seek.
                if (fromUser) {
                    videoView.seekTo(progress);
                    try {
                        txtDurationLeft.setText(formatMillis((long) progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    try {
                        videoView.pause();
                        handler.removeCallbacks(progressRunnable);
                        btnPlay.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Playback resumes from the seek bar position, so a drag made while paused
                        // takes effect. Polling starts 200 ms later.
                        videoView.seekTo(seekVideo.getProgress());
                        videoView.start();
                        handler.postDelayed(progressRunnable, 200L);
                        videoView.setVisibility(0);
                        btnPlay.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isPlaying ^= true;
            }
        });
        // A separate MediaPlayer is created only to read the duration and the display size; the
        // VideoView does the actual playback.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
        videoDurationMs = mediaPlayer.getDuration();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(currentInputPath);
        // Metadata keys 18 and 19 are METADATA_KEY_VIDEO_WIDTH and METADATA_KEY_VIDEO_HEIGHT.
        // These are the frame sizes the sticker PNG is scaled to.
        videoWidth = Integer.valueOf(retriever.extractMetadata(18));
        videoHeight = Integer.valueOf(retriever.extractMetadata(19));
        Long.parseLong(retriever.extractMetadata(9));
        // Float division, e.g. 1920 / 1080 ≈ 1.78.
        videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, after the first layout pass, when videoLayout has real measurements.
                // It removes itself first, using the older method name before API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int measuredWidth = videoLayout.getMeasuredWidth();
                int measuredHeight = videoLayout.getMeasuredHeight();
                float containerRatio = (float) measuredWidth / measuredHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                // Fit the video container inside the layout while keeping the video's aspect ratio
                if (videoRatio >= 1.0F) {
                    // Example: a 16:9 video (1.78) in a 1080×1200 layout (ratio 0.9) is wider than
                    // the layout, so the width becomes 1080 and the height 1080 / 1.78 ≈ 607. A
                    // 9:16 video (0.56) in the same layout takes the else branch: height 1200 and
                    // width 1200 × 0.56 ≈ 675. The portrait branch below uses the same comparison.
                    if (videoRatio > containerRatio) {
                        layoutParams.width = measuredWidth;
                        layoutParams.height = (int) (measuredWidth / videoRatio);
                    } else {
                        layoutParams.width = (int) (measuredHeight * videoRatio);
                        layoutParams.height = measuredHeight;
                    }
                } else if (videoRatio > containerRatio) {
                    layoutParams.width = measuredWidth;
                    layoutParams.height = (int) (measuredWidth / videoRatio);
                } else {
                    layoutParams.width = (int) (measuredHeight * videoRatio);
                    layoutParams.height = measuredHeight;
                }
                // The delete-logo image is shown over the video. Tapping it finalizes the overlays
                // and opens the create dialog, whose save button starts StickerOverlayTask.
                delLogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                logoPreview = delLogoBitmap;
                ivLogo = (ImageView) findViewById(R.id.bitmap);
                ivLogo.setImageBitmap(logoPreview);
                ivLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoView.isPlaying()) {
                            btnPlay.setBackground(getResources().getDrawable(R.drawable.ivpause));
                            videoView.pause();
                        }
                        // Edit mode is cleared before the capture so that what it draws on the
                        // overlays does not appear in the PNG. With no overlays, the sticker path
                        // is set to empty, which makes the task only re-encode.
                        editModeListener.clearEditMode();
                        if (frmSticker.getChildCount() > 0) {
                            app.stickerAdded = true;
                            captureStickerLayer();
                        } else {
                            app.setStickerPath("");
                        }
                        createDialog.show();
                    }
                });
                // The computed size is applied after the listener has removed itself, so this
                // layout change does not run the fit again.
                videoContainer.setLayoutParams(layoutParams);
                videoLayout.requestLayout();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatermarkActivity.this.finish();
            }
        });
        btnAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap resets the style state and builds a new dialog with new view bindings,
                // so settings from the previous text do not carry over.
                bgColor = 0;
                bgEnabled = false;
                bgType = 0;
                colorSelectMode = 1;
                bgOpacity = 100;
                textOpacity = 100;
                textColorRes = R.color.colorAccent;
                textMode = 2;
                textDialog = new Dialog(WatermarkActivity.this, android.R.style.Theme_Translucent);
                // 1 is Window.FEATURE_NO_TITLE. With the transparent background and the
                // MATCH_PARENT size set after show(), the dialog covers the whole screen.
                textDialog.requestWindowFeature(1);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                textDialog.setContentView(R.layout.dialog_text);
                rvText = (RecyclerView) textDialog.findViewById(R.id.rvtext);
                llColor = (LinearLayout) textDialog.findViewById(R.id.llColor);
                txtPreview = (TextView) textDialog.findViewById(R.id.afltext);
                edText = (EditText) textDialog.findViewById(R.id.edtext);
                ivChangeText = (ImageView) textDialog.findViewById(R.id.ivchangetext);
                ivChangeFont = (ImageView) textDialog.findViewById(R.id.ivchangefont);
                ivChangeColor = (ImageView) textDialog.findViewById(R.id.ivchangecolor);
                ivAlign = (ImageView) textDialog.findViewById(R.id.ivalign);
                ivCircle = (ImageView) textDialog.findViewById(R.id.ivcircle);
                txtEnteredText = (TextView) textDialog.findViewById(R.id.txtEnteredText);
                ivDone = (LinearLayout) textDialog.findViewById(R.id.ivDone);
                ivCross = (LinearLayout) textDialog.findViewById(R.id.ivCross);
                toggleButton = (ToggleButton) textDialog.findViewById(R.id.toggleButton);
                txtOpacityValue = (TextView) textDialog.findViewById(R.id.txtOpacity);
                // 2 is InputMethodManager.SHOW_FORCED, so the keyboard opens together with the
                // dialog.
                inputMethodManager.toggleSoftInput(2, 0);
                ivChangeText.setColorFilter(getResources().getColor(R.color.colorAccent));
                ivChangeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tool first resets every icon to white and then tints its own icon
                        // with the accent color, so exactly one is highlighted. This tool shows
                        // the text field and hides the font list and the color panel.
                        tintIconsWhite();
                        ivChangeText.setColorFilter(getResources().getColor(R.color.colorAccent));
                        rvText.setVisibility(8);
                        llColor.setVisibility(8);
                        edText.setVisibility(0);
                        edText.requestFocus();
                        ((InputMethodManager) getSystemService("input_method")).showSoftInput(edText, 1);
                    }
                });
                // font.ttf from assets is the editor's typeface only until applyTextStyle at the
                // end of the dialog setup applies ProcessUtils.defaultFont.
                edText.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttf"));
                edText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                        // txtPreview mirrors the typed text on every change. Alignment and shadow
                        // are applied to it, and its gravity is copied to the rendered text on
                        // Done.
                        txtPreview.setText(sequence.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }
                });
                ivChangeFont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        tintIconsWhite();
                        ivChangeFont.setColorFilter(getResources().getColor(R.color.colorAccent));
                        rvText.setVisibility(0);
                        llColor.setVisibility(8);
                        hideSoftKeyboard();
                        // 1 is VERTICAL. The font list is reloaded from assets on every tap.
                        rvText.setLayoutManager(new LinearLayoutManager(WatermarkActivity.this, 1, false));
                        loadFonts();
                    }
                });
                ivChangeColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        tintIconsWhite();
                        ivChangeColor.setColorFilter(getResources().getColor(R.color.colorAccent));
                        hideSoftKeyboard();
                        rvText.setVisibility(8);
                        llColor.setVisibility(0);
                    }
                });
                ivAlign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        tintIconsWhite();
                        ivAlign.setColorFilter(getResources().getColor(R.color.colorAccent));
                        cycleAlignment();
                    }
                });
                ivCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        tintIconsWhite();
                        ivCircle.setColorFilter(getResources().getColor(R.color.colorAccent));
                        toggleShadow();
                    }
                });
                ivCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textDialog.dismiss();
                    }
                });
                ivDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // On Done, the text is rendered into txtEnteredText with the editor's
                        // typeface and colors and the preview's gravity. That view is then
                        // captured into a bitmap, which becomes the image of a full-frame
                        // TextOverlayView in frmSticker.
                        if (edText.getText().toString().matches("")) {
                            Toast.makeText(WatermarkActivity.this, "Please enter text First", 0).show();
                            return;
                        }
                        String enteredText = edText.getText().toString();
                        if (enteredText.isEmpty()) {
                            Toast.makeText(WatermarkActivity.this, "text empty", 0).show();
                        } else {
                            txtEnteredText.setText(enteredText);
                            txtEnteredText.setTypeface(edText.getTypeface());
                            txtEnteredText.setTextColor(edText.getTextColors());
                            txtEnteredText.setGravity(txtPreview.getGravity());
                            // Background opacity becomes the alpha of the background drawable,
                            // e.g. bgOpacity 100 gives 255 and 50 gives round(127.5) = 128.
                            if (bgEnabled) {
                                if (bgType == 0) {
                                    txtEnteredText.setBackgroundColor(bgColor);
                                    txtEnteredText.getBackground().setAlpha(Math.round(bgOpacity / 100.0F * 255.0F));
                                } else {
                                    BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bgColor));
                                    Shader.TileMode mode = Shader.TileMode.REPEAT;
                                    drawable.setTileModeXY(mode, mode);
                                    txtEnteredText.setBackgroundDrawable(drawable);
                                    txtEnteredText.getBackground().setAlpha(Math.round(bgOpacity / 100.0F * 255.0F));
                                }
                            } else {
                                txtEnteredText.setBackgroundColor(0);
                            }
                            // ivCircle's tag holds the shadow state set by toggleShadow: 0 means
                            // no shadow, and 1 means an opaque black shadow offset 4 px right and
                            // 4 px down with radius 1.6.
                            if (ivCircle.getTag().equals(0)) {
                                txtEnteredText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                            } else if (ivCircle.getTag().equals(1)) {
                                txtEnteredText.setShadowLayer(1.6F, 4.0F, 4.0F, -16777216);
                            }
                            txtEnteredText.setPadding(15, 15, 15, 15);
                            ImageView imageView = new ImageView(WatermarkActivity.this);
                            // The capture uses txtEnteredText's current laid-out width and height;
                            // Bitmap.createBitmap throws if either of them is 0.
                            imageView.setImageBitmap(captureViewImage(txtEnteredText));
                            // MyApplication.textBitmap is a static field that the overlay created
                            // below reads; the next Done overwrites it.
                            MyApplication.textBitmap = MyApplication.getBitmapFromView(imageView);
                            MyApplication.textBitmap = MyApplication.processBitmap(MyApplication.textBitmap);
                            // The field is cleared after the capture; the next opening of the
                            // dialog binds it again from the new layout.
                            txtEnteredText = null;
                            ((InputMethodManager) getSystemService("input_method"))
                                    .hideSoftInputFromWindow(edText.getWindowToken(), 0);
                        }
                        final TextOverlayView textOverlay = new TextOverlayView(WatermarkActivity.this, new TextOverlayView.TextOverlaySelectListener() {
                            @Override
                            public void onSelected() {
                            }
                        });
                        textOverlay.setBitmap(MyApplication.textBitmap);
                        // -1 is MATCH_PARENT and 17 is Gravity.CENTER, so the overlay spans all of
                        // frmSticker. It is then added to overlayViews and becomes the only text
                        // in edit mode.
                        frmSticker.addView(textOverlay, new FrameLayout.LayoutParams(-1, -1, 17));
                        overlayViews.add(textOverlay);
                        editModeListener.clearEditMode();
                        setSelectedText(textOverlay);
                        textOverlay.setOperationListener(new TextOverlayView.TextOverlayOperationListener() {
                            @Override
                            public void onDeleteClick() {
                                overlayViews.remove(textOverlay);
                                frmSticker.removeView(textOverlay);
                            }

                            @Override
                            public void onTop(TextOverlayView overlay) {
                                // Moves this overlay to the end of overlayViews unless it is
                                // already last; the drawing order in frmSticker does not change.
                                int indexOf = overlayViews.indexOf(textOverlay);
                                if (indexOf != overlayViews.size() - 1) {
                                    overlayViews.add(overlayViews.size(), (TextOverlayView) overlayViews.remove(indexOf));
                                }
                            }

                            @Override
                            public void onEdit(TextOverlayView overlay) {
                                // Passes edit mode from the previous text overlay to this one.
                                // currentText cannot be null here, because setSelectedText ran
                                // when this overlay was added.
                                editModeListener.clearEditMode();
                                currentText.setInEdit(false);
                                currentText = textOverlay;
                                currentText.setInEdit(true);
                            }
                        });
                        textDialog.dismiss();
                    }
                });
                // Each new text starts with its background off. Switching it on applies either the
                // palette color or the tiled drawable at the current bgOpacity.
                toggleButton.toggleOff();
                toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        bgEnabled = on;
                        if (!bgEnabled) {
                            edText.setBackgroundColor(0);
                            edText.getBackground().setAlpha(Math.round(bgOpacity / 100.0F * 255.0F));
                        } else if (bgType == 0) {
                            edText.setBackgroundColor(bgColor);
                            edText.getBackground().setAlpha(Math.round(bgOpacity / 100.0F * 255.0F));
                        } else {
                            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bgColor));
                            Shader.TileMode mode = Shader.TileMode.REPEAT;
                            drawable.setTileModeXY(mode, mode);
                            edText.setBackgroundDrawable(drawable);
                            edText.getBackground().setAlpha(Math.round(bgOpacity / 100.0F * 255.0F));
                        }
                    }
                });
                ((SeekBar) textDialog.findViewById(R.id.textOpacitySeekbar))
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        txtOpacityValue.setText(String.valueOf(progress));
                        textOpacity = progress;
                        // Turns the 0–100 value into an alpha, e.g. 60 gives 153. The hint color
                        // follows the text color, so an empty field shows the same alpha.
                        float alpha = progress / 100.0F * 255.0F;
                        edText.setTextColor(edText.getTextColors().withAlpha(Math.round(alpha)));
                        edText.setHintTextColor(edText.getTextColors().withAlpha(Math.round(alpha)));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                final TextView bgOpacityValue = (TextView) textDialog.findViewById(R.id.bgOpacity);
                ((SeekBar) textDialog.findViewById(R.id.textOpacityBGSeekbar))
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        bgOpacity = progress;
                        bgOpacityValue.setText(String.valueOf(progress));
                        edText.getBackground().setAlpha(Math.round(progress / 100.0F * 255.0F));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // Both galleries use the same palette, so the position passed to a listener is
                // also the index into getColorPalette().
                colorAdapter = new ColorAdapter(WatermarkActivity.this, getColorPalette(), 1);
                Gallery gallery = (Gallery) textDialog.findViewById(R.id.recyclerViewTxtColor);
                gallery.setAdapter(colorAdapter);
                // Text color starts at palette index 0 and background color at index 2.
                gallery.setSelection(0);
                gallery.setSpacing(1);
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                        colorSelectMode = 0;
                        Log.e("print", "onItemSelected: " + String.valueOf(getColorPalette().get(position)));
                        // Setting a new color replaces its alpha, so the current textOpacity is
                        // applied again right after.
                        textColor = getColorPalette().get(position);
                        edText.setTextColor(getColorPalette().get(position).intValue());
                        edText.setTextColor(edText.getTextColors()
                                .withAlpha(Math.round(textOpacity / 100.0F * 255.0F)));
                        edText.setHintTextColor(getColorPalette().get(position).intValue());
                        edText.setHintTextColor(edText.getTextColors()
                                .withAlpha(Math.round(textOpacity / 100.0F * 255.0F)));
                        colorAdapter.setSelectedPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                final ColorAdapter bgColorAdapter = new ColorAdapter(WatermarkActivity.this, getColorPalette(), 1);
                Gallery bgGallery = (Gallery) textDialog.findViewById(R.id.recyclerViewTxtBGColor);
                bgGallery.setAdapter(bgColorAdapter);
                bgGallery.setSelection(2);
                bgGallery.setSpacing(1);
                bgGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                        // Picking a background color switches to a solid background (bgType 0). It
                        // is shown at once only while the background toggle is on.
                        bgType = 0;
                        bgColor = getColorPalette().get(position);
                        if (bgEnabled) {
                            edText.setBackgroundColor(bgColor);
                            edText.getBackground().setAlpha(Math.round(bgOpacity / 100.0F * 255.0F));
                        }
                        bgColorAdapter.setSelectedPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                textDialog.show();
                // Window attributes are copied after show() and then widened to MATCH_PARENT in
                // both directions.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = textDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = -1;
                params.height = -1;
                window.setAttributes(params);
                edText.requestFocus();
                txtPreview.setText("");
                edText.setText("");
                edText.setBackgroundColor(0);
                // These tags drive cycleAlignment and toggleShadow. Alignment starts at 1 (center)
                // and shadow at 0; the toggleShadow call at the end changes it to 1, so every new
                // text starts with the shadow on.
                ivAlign.setTag(Integer.valueOf(1));
                ivAlign.setImageResource(R.drawable.iccentertextalignment);
                ivCircle.setTag(Integer.valueOf(0));
                ivCircle.setImageResource(R.drawable.iccircle);
                txtPreview.setShadowLayer(0.0F, 0.0F, 0.0F, -1);
                // White text in ProcessUtils.defaultFont is the starting style of every new text.
                applyTextStyle("#ffffff", ProcessUtils.defaultFont, "");
                ((InputMethodManager) getSystemService("input_method")).showSoftInput(edText, 1);
                toggleShadow();
            }
        });
        btnSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 101: onActivityResult adds the chosen sticker when this activity returns
                // RESULT_OK.
                WatermarkActivity.this.startActivityForResult(new Intent(WatermarkActivity.this, NewStickerActivity.class), 101);
            }
        });
        frmSticker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch that reaches the overlay frame clears edit mode. Returning false
                // leaves the event to frmSticker's own handling.
                editModeListener.clearEditMode();
                return false;
            }
        });
        compressDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done button runs the full two-pass save. It captures the overlays the same
                // way the logo tap does, then sets addLogo so that StickerOverlayTask writes an
                // intermediate file and starts LogoWatermarkTask afterwards.
                if (videoView.isPlaying()) {
                    btnPlay.setBackground(getResources().getDrawable(R.drawable.ivpause));
                    videoView.pause();
                }
                editModeListener.clearEditMode();
                if (frmSticker.getChildCount() > 0) {
                    app.stickerAdded = true;
                    captureStickerLayer();
                } else {
                    app.setStickerPath("");
                }
                addLogo = true;
                new StickerOverlayTask().execute(new String[0]);
            }
        });
    }

    /**
     * Smaller side of the display in pixels, e.g. 1080 for a 1080×2340 screen.
     */
    public final int getSmallerScreenDimension() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        return widthPixels > heightPixels ? heightPixels : widthPixels;
    }

    /**
     * Loads an interstitial only when none is loaded yet; onAdClosed also calls it to prepare the
     * next ad.
     */
    public final void requestAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Asset names under fonts are prefixed in place so Typeface.createFromAsset gets
     * asset-relative paths, e.g. a.ttf becomes fonts/a.ttf. The array is listed again on each
     * call, so the prefixes do not pile up.
     */
    public final void loadFonts() {
        try {
            fontList = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontList != null) {
            int i = 0;
            String[] fonts;
            while (true) {
                fonts = fontList;
                if (i >= fonts.length) {
                    break;
                }
                fonts[i] = "fonts/" + fontList[i];
                i++;
            }
            FontAdapter fontAdapter = new FontAdapter(fonts, this);
            rvText.setAdapter(fontAdapter);
            // A tapped font changes only the typeface; the color argument is empty, so the color
            // stays as it is.
            fontAdapter.setListener(new FontAdapter.OnFontClickListener() {
                @Override
                public void onItemClick(View view, String fontPath) {
                    applyTextStyle("", fontPath, "");
                }
            });
        }
    }

    /**
     * Cycles alignment center → left → right → center. The tag stores the current state (1 center,
     * 2 left, 3 right), and gravity values 3, 5 and 17 are LEFT, RIGHT and CENTER. Only txtPreview
     * changes here; its gravity is copied on Done.
     */
    public final void cycleAlignment() {
        if (ivAlign.getTag().equals(1)) {
            txtPreview.setGravity(3);
            ivAlign.setImageResource(R.drawable.icalignleft);
            ivAlign.setTag(2);
        } else if (ivAlign.getTag().equals(2)) {
            txtPreview.setGravity(5);
            ivAlign.setImageResource(R.drawable.icalignright);
            ivAlign.setTag(3);
        } else if (ivAlign.getTag().equals(3)) {
            txtPreview.setGravity(17);
            ivAlign.setImageResource(R.drawable.iccentertextalignment);
            ivAlign.setTag(1);
        }
    }

    /**
     * Switches the shadow tag between 0 and 1 and applies the matching shadow to both the preview
     * and the editor; -16777216 is opaque black.
     */
    public final void toggleShadow() {
        if (ivCircle.getTag().equals(0)) {
            ivCircle.setImageResource(R.drawable.iccirclepressed);
            ivCircle.setTag(1);
            txtPreview.setShadowLayer(1.6F, 4.0F, 4.0F, -16777216);
            edText.setShadowLayer(1.6F, 4.0F, 4.0F, -16777216);
        } else if (ivCircle.getTag().equals(1)) {
            ivCircle.setTag(0);
            ivCircle.setImageResource(R.drawable.iccircle);
            txtPreview.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            edText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }
    }

    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Runs the ffmpeg command and reads its stderr until ProcessUtils.isProcessCompleted reports
     * it done. Each line goes through parseFfmpegProgressLogged, which posts progress on a 0–100
     * scale. The logged figure maps the percentage into the range 25–100, e.g. 40 gives 40 × 0.75
     * + 25 = 55. The finally block passes the process to ProcessUtils.destroyProcess even after an
     * IOException.
     */
    public final void runFfmpegWithProgress() {
        try {
            for (String arg : ffmpegCommand) {
                Log.e("print", "showProgress: " + arg);
            }
            process = null;
            process = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(process)) {
                // The inner loop reads stderr to the end of the stream, and the outer loop opens a
                // new reader while the process is not yet reported complete. ffmpeg writes its log
                // to stderr, so draining it keeps the pipe from filling.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    Log.e("per", "" + (int) (parseFfmpegProgressLogged(line) * 75.0F / 100.0F + 25.0F));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(process);
        }
    }

    /**
     * Same run loop as runFfmpegWithProgress, but each line goes to parseFfmpegProgress, which
     * posts progress on a 0–50 scale, and processFinished is set to 1 at the end. Both passes of
     * the two-pass save run through here.
     */
    public final void runFfmpegQuietly() {
        try {
            for (String arg : ffmpegCommand) {
                Log.e("print", "showProgress: " + arg);
            }
            process = null;
            process = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    parseFfmpegProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(process);
            processFinished = 1;
        }
    }

    /**
     * Writes logoToSave as a PNG to VideoEditor/TMPIMG/tmp.png on external storage, replacing any
     * earlier file. tempLogoPath is set only after a successful write, and any exception is
     * swallowed. The quality value 90 has no effect, because PNG is lossless.
     */
    public final void saveTempLogo() {
        String dirPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))
                .append("/VideoEditor/TMPIMG/").toString();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            if (logoToSave != null) {
                FileOutputStream stream = new FileOutputStream(file);
                logoToSave.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
                stream.close();
                tempLogoPath = file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run after clearEditMode so the saved image shows the overlays without their edit state,
     * and frmSticker must already be laid out with a nonzero size.
     */
    public final void captureStickerLayer() {
        stickerBitmap = captureView(frmSticker);
        saveStickerImage(stickerBitmap);
    }

    public final void setupCreateDialog() {
        // Built once in onCreate and reused. The logo tap shows it, and its save button starts a
        // pass whose shape depends on addLogo.
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(-1, -1);
        // 4 is KEYCODE_BACK and 1 is ACTION_UP; only that event goes on to the dialog's default
        // handling, which cancels the dialog.
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume every key event except the release of the back key
                return keyCode != 4 || event.getAction() != 1;
            }
        });
        LinearLayout saveLayout = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        ((ImageView) createDialog.findViewById(R.id.closedialog))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StickerOverlayTask().execute(new String[0]);
            }
        });
    }

    /**
     * Resets every tool icon to white before one of them is highlighted.
     */
    public final void tintIconsWhite() {
        ivCircle.setColorFilter(getResources().getColor(R.color.white));
        ivAlign.setColorFilter(getResources().getColor(R.color.white));
        ivChangeColor.setColorFilter(getResources().getColor(R.color.white));
        ivChangeFont.setColorFilter(getResources().getColor(R.color.white));
        ivChangeText.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * Shows the sticker resource as a StickerOverlayView in frmSticker, records it in
     * stickerLayers and overlayViews, and makes it the only sticker in edit mode. The 200×200
     * params set first are replaced by the centered MATCH_PARENT params passed to addView.
     */
    public void addStickerView(int resId) {
        editModeListener.clearEditMode();
        final StickerOverlayView stickerView = new StickerOverlayView(this);
        this.stickerResId = resId;
        stickerView.setImageResource(this.stickerResId);
        stickerView.setOperationListener(new StickerOverlayView.StickerOperationListener() {
            @Override
            public void onDeleteClick() {
                // Taking the sticker out of frmSticker also keeps it out of the next captured
                // layer.
                overlayViews.remove(stickerView);
                frmSticker.removeView(stickerView);
                stickerLayers.remove(stickerView);
            }

            @Override
            public void onTop(StickerOverlayView sticker) {
                // Moves this sticker to the end of overlayViews unless it is already last;
                // frmSticker's drawing order does not change.
                int indexOf = overlayViews.indexOf(sticker);
                if (indexOf == overlayViews.size() - 1) {
                    return;
                }
                StickerOverlayView moved = (StickerOverlayView) overlayViews.remove(indexOf);
                overlayViews.add(overlayViews.size(), moved);
            }

            @Override
            public void onEdit(StickerOverlayView sticker) {
                // currentSticker cannot be null here, because setSelectedSticker ran when the
                // sticker was added.
                editModeListener.clearEditMode();
                currentSticker.setInEdit(false);
                currentSticker = sticker;
                currentSticker.setInEdit(true);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, 17);
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, 17));
        frmSticker.addView(stickerView, params);
        stickerLayers.add(new StickerLayer(stickerView, layerCount - 1, true, true));
        overlayViews.add(stickerView);
        setSelectedSticker(stickerView);
    }

    // Reads the "time=hh:mm:ss.xx" entries of an ffmpeg log line and reports the progress
    public final int parseFfmpegProgress(String line) {
        // Worked case for a 120000 ms video: time=00:01:05.32 gives 0×3600 + 1×60 + 5.32 = 65.32 s
        // and percent (int)(100000 × 65.32 / 120000) = 54, and postHalfProgress receives 65.32.
        // When a line has several matches, the last one wins; a line without time= returns
        // lastPercent unchanged.
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String match = matcher.group();
                String[] parts = match.substring(match.lastIndexOf('=') + 1).split(":");
                // Hours and minutes are turned into seconds, and the seconds part keeps its
                // fraction, so 05.32 parses as 5.32.
                float seconds = Float.valueOf(parts[0]) * 3600 + Float.valueOf(parts[1]) * 60 + Float.valueOf(parts[2]);
                percent = (int) (100000.0F * seconds / videoDurationMs);
                postHalfProgress(seconds);
            }
            lastPercent = percent;
            return percent;
        }
        return lastPercent;
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap, which starts fully
     * transparent, so only the overlays are opaque in the saved PNG. Throws if the view has zero
     * width or height.
     */
    public final Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Same parsing as parseFfmpegProgress, but it logs each step and posts through
     * postFullProgress; e.g. 65.32 s of a 120000 ms video gives percent 54 and a posted value of
     * 65.32 × 100 / 120 ≈ 54.4.
     */
    public final int parseFfmpegProgressLogged(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String match = matcher.group();
                String[] parts = match.substring(match.lastIndexOf('=') + 1).split(":");
                float seconds = Float.valueOf(parts[0]) * 3600 + Float.valueOf(parts[1]) * 60 + Float.valueOf(parts[2]);
                Log.e("time", "totalSecond:" + seconds);
                percent = (int) (100000.0F * seconds / videoDurationMs);
                postFullProgress(seconds);
            }
            lastPercent = percent;
            return percent;
        }
        Log.e("time", "not contain time " + line);
        return lastPercent;
    }

    @SuppressLint("NewApi")
    public static String formatMillis(long millis) {
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    // Saves the sticker layer as a PNG scaled to the video size and registers it as the overlay image
    public final void saveStickerImage(Bitmap bitmap) {
        if (!MediaStorage.stickerDir.exists()) {
            MediaStorage.stickerDir.mkdirs();
        }
        String fileName = "stickerimage.png";
        if (new File(MediaStorage.stickerDir, fileName).exists()) {
            new File(MediaStorage.stickerDir, fileName).delete();
        }
        File file = new File(MediaStorage.stickerDir, fileName);
        String fileUri = "file://" + MediaStorage.stickerDir.getAbsolutePath() + "/" + fileName;
        String filePath = MediaStorage.stickerDir.getAbsolutePath() + "/" + fileName;
        stickerPath = filePath;
        // Example: a 1080×608 capture for a 1920×1080 video is scaled to 1920×1080, so overlaying
        // it at 0:0 lines it up with the whole frame; a capture already at the video size is used
        // as it is.
        Bitmap scaled = bitmap.getWidth() != videoWidth || bitmap.getHeight() != videoHeight
                ? BitmapUtils.scaleBitmap(bitmap, videoWidth, videoHeight) : bitmap;
        try {
            OutputStream stream = new FileOutputStream(file);
            // PNG keeps the transparent areas, so only the overlays cover the video. The app's
            // sticker path is updated only after the write succeeds, and StickerOverlayTask reads
            // it to choose its ffmpeg command.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            MediaScannerConnection.scanFile(this, new String[]{stickerPath}, new String[]{"image/*"}, null);
            app.setStickerPath(stickerPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a HalfProgressRunnable to the main thread with the elapsed time as a share of 50 plus
     * the raw seconds, e.g. 30 s of a 120 s video gives 30 × 50 / 120 = 12.5. Parsing runs on the
     * task's background thread, so the handoff to the UI must go through the main Looper.
     */
    public final void postHalfProgress(float seconds) {
        double elapsed = seconds;
        double total = videoDurationMs / 1000.0;
        new Handler(Looper.getMainLooper()).post(new HalfProgressRunnable(this, elapsed * 50.0 / total, seconds));
    }

    /**
     * Passes edit mode from the previous text overlay to the given one.
     */
    public final void setSelectedText(TextOverlayView textOverlay) {
        TextOverlayView previous = this.currentText;
        if (previous != null) {
            previous.setInEdit(false);
        }
        this.currentText = textOverlay;
        textOverlay.setInEdit(true);
    }

    /**
     * Same capture as captureView; used for the rendered text.
     */
    public final Bitmap captureViewImage(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * An empty color or font path leaves that property unchanged. fontPath is an asset path such
     * as fonts/a.ttf and is applied to both the preview and the editor.
     */
    public final void applyTextStyle(String color, String fontPath, String extra) {
        if (!color.equals("")) {
            txtPreview.setTextColor(Color.parseColor(color));
            edText.setTextColor(Color.parseColor(color));
            textColor = Color.parseColor(color);
        }
        if (!fontPath.equals("")) {
            txtPreview.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
            edText.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
        }
    }

    /**
     * Passes edit mode from the previous sticker to the given one.
     */
    public final void setSelectedSticker(StickerOverlayView sticker) {
        StickerOverlayView previous = this.currentSticker;
        if (previous != null) {
            previous.setInEdit(false);
        }
        this.currentSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Like postHalfProgress but on a scale of 100, e.g. 30 s of 120 s gives 25.
     */
    public final void postFullProgress(float seconds) {
        double elapsed = seconds;
        double total = videoDurationMs / 1000.0;
        new Handler(Looper.getMainLooper()).post(new FullProgressRunnable(this, elapsed * 100.0 / total, seconds));
    }

    /**
     * The ad unit ID comes from StartActivity.adConfig, so that config must be loaded before this
     * screen opens. Each time an ad closes, the next one is requested.
     */
    public final void initAds(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Second pass: draws the logo image in the bottom-right corner of the already processed video
    public class LogoWatermarkTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            outputPath = file.getAbsolutePath() + "//WatermarkVid_" + System.currentTimeMillis() + ".mp4";
            // The movie filter loads the logo PNG from tempLogoPath, and the overlay filter draws
            // it over the input at the computed offset.
            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i",
                    inputPath, "-vf",
                    "movie=" + tempLogoPath + " [watermark]; [in][watermark] overlay="
                    + (videoWidth - logoWidth) + ":"
                    + (videoHeight - logoHeight)
                    + " [out]", outputPath};
            runFfmpegQuietly();
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputVideoPath);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // On failure, only the shared progress dialog is closed and a toast is shown; the
            // intermediate file stays in the temp folder.
            if (!ProcessUtils.succeeded(process)) {
                processDialog.dismiss();
                Toast.makeText(WatermarkActivity.this, "Watermark failed", 0).show();
                return;
            }
            Context applicationContext = getApplicationContext();
            // Registers the new file with the media scanner so that media apps can list it.
            MediaScannerConnection.scanFile(applicationContext, new String[]{outputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean hasDialog = processDialog != null;
            if (processDialog.isShowing() & hasDialog) {
                processDialog.dismiss();
            }
            outputVideoPath = outputPath;
            outputUri = Uri.parse(outputVideoPath);
            // Request 99: a RESULT_OK from ShareActivity finishes this activity.
            WatermarkActivity.this.startActivityForResult(new Intent(WatermarkActivity.this, ShareActivity.class)
                    .setData(outputUri), 99);
            // Deletes the files directly inside the app's temp folder; subfolders are not walked.
            File tempDir = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (tempDir.isDirectory()) {
                String[] children = tempDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(tempDir, children[i]).delete();
                }
            }
            showInterstitialAd();
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * First, or only, ffmpeg pass: it overlays the saved sticker PNG, or only re-encodes when
     * there is none. onPreExecute opens the progress dialog, which stays open through the logo
     * pass when addLogo is set, because LogoWatermarkTask does not create its own.
     */
    public class StickerOverlayTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);
            // Makes sure the app folder and its temp subfolder both exist before ffmpeg writes
            // there.
            if (!new File(outputPath + "/" + ProcessUtils.tempFolder).exists()) {
                new File(outputPath + "/" + ProcessUtils.tempFolder).mkdirs();
            }
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // With addLogo, the result is an intermediate file in the temp folder that is cleared
            // after the logo pass; otherwise it is the final video. The millisecond timestamp
            // keeps file names distinct between runs.
            if (addLogo) {
                outputPath = file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//WatermarkVid_" + System.currentTimeMillis()
                        + ".mp4";
            } else {
                outputPath = file.getAbsolutePath() + "//WatermarkVid_" + System.currentTimeMillis() + ".mp4";
            }
            // Both branches differ only in outputPath. The sticker PNG is overlaid at 0:0, which
            // works because saveStickerImage scales it to the full video size; with no overlay
            // (empty sticker path) the video is only re-encoded. Output is re-encoded with libx264
            // at 30 fps in yuv420p, and -y overwrites any existing file.
            ffmpegCommand = TextUtils.isEmpty(app.getStickerPath())
                    ? new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i",
                        inputPath, "-r", "30", "-c:v", "libx264", "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p", outputPath}
                    : new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i",
                        inputPath, "-i", app.getStickerPath(),
                        "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p", outputPath};
            // A single pass uses the 0–100 progress path; the two-pass save uses the 0–50 path for
            // this pass as well.
            if (!addLogo) {
                runFfmpegWithProgress();
            } else {
                runFfmpegQuietly();
            }
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputVideoPath);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Stored in processDialog so that the onPostExecute of either task can close it.
            processDialog = new Dialog(WatermarkActivity.this);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            processDialog.getWindow().setLayout(-1, -1);
            txtPercent = (TextView) processDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            processDialog.show();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure, the dialog is closed and neither the share screen nor the logo pass
            // starts.
            if (!ProcessUtils.succeeded(process)) {
                processDialog.dismiss();
                Toast.makeText(WatermarkActivity.this, "Watermark failed", 0).show();
                return;
            }
            Context applicationContext = getApplicationContext();
            MediaScannerConnection.scanFile(applicationContext,
                    new String[]{outputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            outputVideoPath = outputPath;
            // Single pass: close the dialog and go straight to sharing. Two passes: read the size
            // of the re-encoded file and make it the input of LogoWatermarkTask, which can start
            // only now because it reads these fields.
            if (!addLogo) {
                boolean hasDialog = processDialog != null;
                if (processDialog.isShowing() & hasDialog) {
                    processDialog.dismiss();
                }
                outputUri = Uri.parse(outputVideoPath);
                WatermarkActivity.this.startActivityForResult(new Intent(WatermarkActivity.this, ShareActivity.class)
                        .setData(outputUri), 99);
                showInterstitialAd();
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(outputVideoPath);
                // Keys 18 and 19 give the width and height of the intermediate file, and the logo
                // offset is computed from them.
                videoWidth = Integer.valueOf(retriever.extractMetadata(18)).intValue();
                videoHeight = Integer.valueOf(retriever.extractMetadata(19)).intValue();
                inputPath = outputVideoPath;
                Log.e("print", "onPostExecute: " + inputPath);
                new LogoWatermarkTask().execute(new Void[0]);
            }
        }
    }
}
