/*
 * Previews a slideshow made from the selected pictures and renders it to an MP4 by running an
 * ffmpeg binary as a separate process. onCreate starts ImageCreatorService. A PlaybackController
 * tick on the main handler then shows the frame files listed in MyApplication.videoImages, while a
 * looping MediaPlayer plays the chosen track or the theme music, kept in step by seekMusic. Side
 * panels choose frames, filters, animations, durations, stickers and text. Stickers and rendered
 * text become overlay views in stickerFrame, which is flattened into one PNG before export.
 * CreateVideoTask loops the music, waits for the frame service, writes a concat list and runs
 * ffmpeg; when mergeMode is set, ShareVideoTask then adds the watermark before ShareActivity
 * opens.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zcw.togglebutton.ToggleButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.adapter.ColorAdapter;
import ui.adapter.DurationAdapter;
import ui.adapter.FontAdapter;
import ui.adapter.GifAdapter;
import ui.adapter.GifItem;
import adapter.StickerAdapter;
import ui.adapter.ThemeAdapter;

import data.ImageItem;
import data.MediaStorage;
import data.MusicData;
import data.StickerLayer;

import utils.ProcessUtils;

import filter.FilterAdapter;
import filter.FilterHelper;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.ShareActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.service.ImageCreatorService;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.service.SelectAudio;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

import overlay.StickerOverlayView;
import overlay.TextOverlayView;

import transition.TransitionType;

import app.imageutil.BitmapUtils;
import app.imageutil.EditModeListener;
import util.OnProgressListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class AnimationActivity1 extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GifAdapter.OnGifSelectedListener {
    /**
     * Concat list that appendVideoList writes and the export commands read through
     * getVideoListFile. It stays null until a line has been appended in this process.
     */
    public static File videoListFile;
    /**
     * Filter kind passed to FilterHelper.createFilter for every preview frame while useFilter is
     * set.
     */
    public static FilterHelper.FilterType selectedFilter;
    /**
     * When set, updatePlayback runs each preview frame through a GPUImage filter, and both export
     * buttons copy it to the app's isFilterApplied and restart the frame service.
     */
    public static boolean useFilter = false;
    /**
     * The frame drawable the frame service lays over each picture when frames are enabled.
     */
    public static int selectedFrame;
    public static boolean isAnimating;
    /**
     * createDialog is built once by initCreateDialog, textDialog is rebuilt on every add-text tap,
     * and progressDialog is built in CreateVideoTask.onPreExecute and dismissed by whichever task
     * finishes or fails.
     */
    public Dialog createDialog, textDialog, progressDialog;
    public LinearLayout backButton, doneButton, addTextLayout, crossLayout, doneLayout;
    /**
     * Assigned together with progressText in CreateVideoTask.onPreExecute, so both are null until
     * the first export starts; the static getters hand them out.
     */
    public RoundedHorizontalProgressBar progressBar;
    public View loadingView, playPauseView;
    public FrameLayout stickerFrame;
    public ImageView previewImage, frameImage, textIcon, fontIcon, colorIcon, alignIcon, circleIcon;
    public SeekBar seekBar;
    public Button frameButton, animationButton, effectButton, musicButton, durationButton, stickerButton, textButton;
    public LinearLayout addMusicLayout, colorLayout;
    public TextView endTimeText, timeText, progressText, textEnteredView, songNameText, opacityText;
    public EditText textInput;
    public InputMethodManager inputMethodManager;
    public RecyclerView colorList, animationList, durationList, stickerList, fontList, themeList;
    public GifAdapter gifAdapter;
    public ThemeAdapter themeAdapter;
    public DurationAdapter durationAdapter;
    public StickerAdapter stickerAdapter;
    public TextView textPreview;
    public ImageView deleteMusicButton;
    public ToggleButton textToggle;
    public String[] fontNames;
    public Bitmap frameBitmap;
    /**
     * Argument array for the next ffmpeg run. CreateVideoTask and ShareVideoTask overwrite it
     * before calling runFfmpeg or runFfmpegWithProgress, which execute whatever it holds at that
     * moment.
     */
    public String[] ffmpegCommand;
    /**
     * videoOutputPath first holds the output folder and then the first-pass MP4; outputFolder
     * likewise ends up holding the watermarked MP4 path; outputFilePath is the file that gets
     * scanned and shared.
     */
    public String outputFilePath, outputFolder, videoOutputPath;
    public Uri shareUri;
    /**
     * Last ffmpeg process started; each task's onPostExecute passes it to ProcessUtils.succeeded
     * to decide between failure and sharing.
     */
    public Process ffmpegProcess;
    public RequestManager imageRequests;
    /**
     * videoWidth and videoHeight are read from the first-pass MP4, and logoWidth and logoHeight
     * from the scaled logo. Their differences place the watermark in ShareVideoTask.
     */
    public int videoWidth, videoHeight, logoWidth, logoHeight;
    /**
     * Selected pictures taken from the app. The preview length and the seek bar maximum both use
     * its size minus one, the number of gaps between slides.
     */
    public ArrayList<ImageItem> images;
    public MyApplication app;
    /**
     * Preview position in ticks. Each slide spans 30 ticks, so the seek bar maximum is (images -
     * 1) * 30 and the shown time is playPosition / 30 * secondsPerSlide seconds.
     */
    public int playPosition = 0;
    /**
     * One Runnable instance that is posted on handler again and again; removeCallbacks with this
     * same object is what ends a tick chain.
     */
    public PlaybackController playbackController = new PlaybackController();
    public Handler handler;
    public ColorAdapter colorAdapter;
    public OnProgressListener activityListener;
    /**
     * Seconds per slide for the preview. It sets both the tick delay and the time labels, and
     * initData and applyDuration reload it from the app.
     */
    public float secondsPerSlide = 2.0f;
    public ArrayList<GifItem> frameItems;
    public EditModeListener editModeListener;
    public TextOverlayView textOverlay;
    public StickerOverlayView stickerOverlay;
    /**
     * Sticker and text overlay views in the order they were added or raised by onTop; stickerFrame
     * holds the same views as children.
     */
    public ArrayList<View> overlays = new ArrayList<>();
    /**
     * True while the user drags the seek bar. It makes onProgressChanged clamp and redraw, and
     * keeps updatePlayback from moving the bar itself.
     */
    public boolean isSeeking = false;
    /**
     * Set by startCreateVideo. When true, export writes straight to the output folder, runs plain
     * runFfmpeg and adds the watermark in a second pass; when false, it writes to the temp
     * subfolder and opens ShareActivity after one pass.
     */
    public boolean mergeMode;
    /**
     * Video length in seconds, set at the start of CreateVideoTask.doInBackground. It sizes the
     * audio loop, the -t limits and every progress percentage.
     */
    public float totalSeconds;
    /**
     * Percentage returned again when a stderr line carries no time stamp.
     */
    public int lastProgress;
    /**
     * Compared with the app's current selection by hasSlidesChanged. Nothing here adds to it, so
     * while it is empty no change is ever reported.
     */
    public ArrayList<ImageItem> previousImages = new ArrayList<>();
    /**
     * Matches the progress stamp in ffmpeg's stderr, for example time=00:01:05.50. The dot is
     * unescaped, so any character in that place matches.
     */
    public String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public String framePath;
    /**
     * audioListFile is the concat list of repeated tracks, and audioFile is the joined result.
     * prepareAudio deletes both before rebuilding them, and every command with music passes
     * audioFile as an input.
     */
    public File audioListFile;
    public File audioFile;
    /**
     * Path of the watermark PNG, set only once saveWatermark has written it; ShareVideoTask puts
     * it into its movie= filter.
     */
    public String tmpImagePath = null;
    /**
     * Bitmap saved by saveWatermark; onCreate points it at the scaled edit logo just before
     * saving.
     */
    public Bitmap watermarkBitmap;
    public ArrayList<StickerLayer> stickerLayers;
    public int stickerCount;
    public int stickerResId;
    /**
     * editLogo is scaled to 125 by 50 pixels into scaledEditLogo, which becomes the watermark and
     * sets logoWidth and logoHeight. deleteLogo is the image bitmapView shows.
     */
    public Bitmap editLogo, deleteLogo;
    public Bitmap scaledEditLogo, currentLogo;
    public ImageView bitmapView;
    public int textColor;
    public int textBgColor;
    public boolean textBgEnabled;
    /**
     * 0 paints textBgColor as a plain colour; any other value decodes textBgColor as a drawable
     * resource and tiles it. The background gallery always sets 0.
     */
    public int textBgType;
    public int textStyle;
    public int textColorMode;
    /**
     * Opacities in percent, 0 to 100, turned into a 0..255 alpha by round(percent / 100 * 255); 50
     * gives 128.
     */
    public int textBgAlpha, textAlpha;
    public String stickerPath;
    public int accentColorRes;
    /**
     * Set to 1 in runFfmpeg's finally block, so it reads 1 after the first runFfmpeg call ends,
     * whether or not that run succeeded. runFfmpegWithProgress never changes it.
     */
    public int processDone;
    /**
     * Preview music player. prepareMusic replaces it, and pauseMusic, resumeMusic, seekMusic and
     * stop act on whatever instance it holds, doing nothing while it is null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Seconds per slide picked in the duration list.
     */
    public int selectedDuration;

    /**
     * Runs before onCreate, so it only sets fields that need no Context.
     */
    public AnimationActivity1() {
        // A Handler built without arguments binds to the looper of the thread that constructs the
        // activity, the main thread, so every preview tick runs there.
        handler = new Handler();
        // Takes both the current sticker and the current text overlay out of edit mode. It runs
        // before each stickerFrame capture, before a new overlay is added and whenever a touch
        // reaches stickerFrame.
        editModeListener = new EditModeListener() {
            @Override
            public void resetEditMode() {
                if (stickerOverlay != null) {
                    stickerOverlay.setInEdit(false);
                }
                if (textOverlay != null) {
                    textOverlay.setInEdit(false);
                }
            }
        };
        stickerLayers = new ArrayList<>();
        stickerCount = 0;
        watermarkBitmap = null;
        currentLogo = null;
        processDone = 0;
        textBgColor = 0;
        textBgEnabled = false;
        textBgType = 0;
        // Both opacities start at 100 percent, fully opaque.
        textBgAlpha = 100;
        textAlpha = 100;
    }

    /**
     * Static access to the progress views created in CreateVideoTask.onPreExecute; both getters
     * return null before the first export.
     */
    public static TextView getProgressText(AnimationActivity1 activity) {
        return activity.progressText;
    }

    public static RoundedHorizontalProgressBar getProgressBar(AnimationActivity1 activity) {
        return activity.progressBar;
    }

    /**
     * 0 during the first ffmpeg pass, 1 once it has ended (the watermark pass).
     */
    public static int getProcessStep(AnimationActivity1 activity) {
        // Reads the field that runFfmpeg sets in its finally block.
        return activity.processDone;
    }

    /**
     * Takes the slide duration just picked: the frames stay, they are played at the new rate.
     */
    public void applyDuration() {
        this.secondsPerSlide = this.app.getSecondsPerSlide();
        // Example: 5 images at 3.0 seconds per slide give 4 * 3 = 12 seconds, shown as 00:12. The
        // seek bar maximum is left alone because it counts ticks, not seconds.
        int end = (int) ((this.images.size() - 1) * this.secondsPerSlide);
        this.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
        // Moves the music to the time that the current playPosition means at the new rate.
        seekMusic();
    }

    public static File getVideoListFile() {
        // Returns null until appendVideoList has run once in this process.
        return videoListFile;
    }

    public static ArrayList<Integer> getTextColors() {
        // Builds a new list on every call, and the colour listeners call it several times per
        // pick. Index 0 is white, index 1 black and index 2 the starting background colour; both
        // galleries index into it by position, so its order must match the ColorAdapter lists
        // built from it.
        ArrayList<Integer> textColors = new ArrayList<>();
        textColors.add(Color.parseColor("#ffffff"));
        textColors.add(Color.parseColor("#000000"));
        textColors.add(Color.parseColor("#ffebee"));
        textColors.add(Color.parseColor("#ffcdd2"));
        textColors.add(Color.parseColor("#ef9a9a"));
        textColors.add(Color.parseColor("#e57373"));
        textColors.add(Color.parseColor("#ef5350"));
        textColors.add(Color.parseColor("#f44336"));
        textColors.add(Color.parseColor("#e53935"));
        textColors.add(Color.parseColor("#d32f2f"));
        textColors.add(Color.parseColor("#c62828"));
        textColors.add(Color.parseColor("#b71c1c"));
        textColors.add(Color.parseColor("#ff8a80"));
        textColors.add(Color.parseColor("#ff5252"));
        textColors.add(Color.parseColor("#ff1744"));
        textColors.add(Color.parseColor("#d50000"));
        textColors.add(Color.parseColor("#fce4ec"));
        textColors.add(Color.parseColor("#f8bbd0"));
        textColors.add(Color.parseColor("#f48fb1"));
        textColors.add(Color.parseColor("#f06292"));
        textColors.add(Color.parseColor("#ec407a"));
        textColors.add(Color.parseColor("#e91e63"));
        textColors.add(Color.parseColor("#d81b60"));
        textColors.add(Color.parseColor("#c2185b"));
        textColors.add(Color.parseColor("#ad1457"));
        textColors.add(Color.parseColor("#880e4f"));
        textColors.add(Color.parseColor("#ff80ab"));
        textColors.add(Color.parseColor("#ff4081"));
        textColors.add(Color.parseColor("#f50057"));
        textColors.add(Color.parseColor("#c51162"));
        textColors.add(Color.parseColor("#f3e5f5"));
        textColors.add(Color.parseColor("#e1bee7"));
        textColors.add(Color.parseColor("#ce93d8"));
        textColors.add(Color.parseColor("#ba68c8"));
        textColors.add(Color.parseColor("#ab47bc"));
        textColors.add(Color.parseColor("#9c27b0"));
        textColors.add(Color.parseColor("#8e24aa"));
        textColors.add(Color.parseColor("#7b1fa2"));
        textColors.add(Color.parseColor("#6a1b9a"));
        textColors.add(Color.parseColor("#4a148c"));
        textColors.add(Color.parseColor("#ea80fc"));
        textColors.add(Color.parseColor("#e040fb"));
        textColors.add(Color.parseColor("#d500f9"));
        textColors.add(Color.parseColor("#aa00ff"));
        textColors.add(Color.parseColor("#ede7f6"));
        textColors.add(Color.parseColor("#d1c4e9"));
        textColors.add(Color.parseColor("#b39ddb"));
        textColors.add(Color.parseColor("#9575cd"));
        textColors.add(Color.parseColor("#7e57c2"));
        textColors.add(Color.parseColor("#673ab7"));
        textColors.add(Color.parseColor("#5e35b1"));
        textColors.add(Color.parseColor("#512da8"));
        textColors.add(Color.parseColor("#4527a0"));
        textColors.add(Color.parseColor("#311b92"));
        textColors.add(Color.parseColor("#b388ff"));
        textColors.add(Color.parseColor("#7c4dff"));
        textColors.add(Color.parseColor("#651fff"));
        textColors.add(Color.parseColor("#6200ea"));
        textColors.add(Color.parseColor("#e8eaf6"));
        textColors.add(Color.parseColor("#c5cae9"));
        textColors.add(Color.parseColor("#9fa8da"));
        textColors.add(Color.parseColor("#7986cb"));
        textColors.add(Color.parseColor("#5c6bc0"));
        textColors.add(Color.parseColor("#3f51b5"));
        textColors.add(Color.parseColor("#3949ab"));
        textColors.add(Color.parseColor("#303f9f"));
        textColors.add(Color.parseColor("#283593"));
        textColors.add(Color.parseColor("#1a237e"));
        textColors.add(Color.parseColor("#8c9eff"));
        textColors.add(Color.parseColor("#536dfe"));
        textColors.add(Color.parseColor("#3d5afe"));
        textColors.add(Color.parseColor("#304ffe"));
        textColors.add(Color.parseColor("#e3f2fd"));
        textColors.add(Color.parseColor("#bbdefb"));
        textColors.add(Color.parseColor("#90caf9"));
        textColors.add(Color.parseColor("#64b5f6"));
        textColors.add(Color.parseColor("#42a5f5"));
        textColors.add(Color.parseColor("#2196f3"));
        textColors.add(Color.parseColor("#1e88e5"));
        textColors.add(Color.parseColor("#1976d2"));
        textColors.add(Color.parseColor("#1565c0"));
        textColors.add(Color.parseColor("#0d47a1"));
        textColors.add(Color.parseColor("#82b1ff"));
        textColors.add(Color.parseColor("#448aff"));
        textColors.add(Color.parseColor("#2979ff"));
        textColors.add(Color.parseColor("#2962ff"));
        textColors.add(Color.parseColor("#e1f5fe"));
        textColors.add(Color.parseColor("#b3e5fc"));
        textColors.add(Color.parseColor("#81d4fa"));
        textColors.add(Color.parseColor("#4fc3f7"));
        textColors.add(Color.parseColor("#29b6f6"));
        textColors.add(Color.parseColor("#03a9f4"));
        textColors.add(Color.parseColor("#039be5"));
        textColors.add(Color.parseColor("#0288d1"));
        textColors.add(Color.parseColor("#0277bd"));
        textColors.add(Color.parseColor("#01579b"));
        textColors.add(Color.parseColor("#80d8ff"));
        textColors.add(Color.parseColor("#40c4ff"));
        textColors.add(Color.parseColor("#00b0ff"));
        textColors.add(Color.parseColor("#0091ea"));
        textColors.add(Color.parseColor("#e0f7fa"));
        textColors.add(Color.parseColor("#b2ebf2"));
        textColors.add(Color.parseColor("#80deea"));
        textColors.add(Color.parseColor("#4dd0e1"));
        textColors.add(Color.parseColor("#26c6da"));
        textColors.add(Color.parseColor("#00bcd4"));
        textColors.add(Color.parseColor("#00acc1"));
        textColors.add(Color.parseColor("#0097a7"));
        textColors.add(Color.parseColor("#00838f"));
        textColors.add(Color.parseColor("#006064"));
        textColors.add(Color.parseColor("#84ffff"));
        textColors.add(Color.parseColor("#18ffff"));
        textColors.add(Color.parseColor("#00e5ff"));
        textColors.add(Color.parseColor("#00b8d4"));
        textColors.add(Color.parseColor("#e0f2f1"));
        textColors.add(Color.parseColor("#b2dfdb"));
        textColors.add(Color.parseColor("#80cbc4"));
        textColors.add(Color.parseColor("#4db6ac"));
        textColors.add(Color.parseColor("#26a69a"));
        textColors.add(Color.parseColor("#009688"));
        textColors.add(Color.parseColor("#00897b"));
        textColors.add(Color.parseColor("#00796b"));
        textColors.add(Color.parseColor("#00695c"));
        textColors.add(Color.parseColor("#004d40"));
        textColors.add(Color.parseColor("#a7ffeb"));
        textColors.add(Color.parseColor("#64ffda"));
        textColors.add(Color.parseColor("#1de9b6"));
        textColors.add(Color.parseColor("#00bfa5"));
        textColors.add(Color.parseColor("#e8f5e9"));
        textColors.add(Color.parseColor("#c8e6c9"));
        textColors.add(Color.parseColor("#a5d6a7"));
        textColors.add(Color.parseColor("#81c784"));
        textColors.add(Color.parseColor("#66bb6a"));
        textColors.add(Color.parseColor("#4caf50"));
        textColors.add(Color.parseColor("#43a047"));
        textColors.add(Color.parseColor("#388e3c"));
        textColors.add(Color.parseColor("#2e7d32"));
        textColors.add(Color.parseColor("#1b5e20"));
        textColors.add(Color.parseColor("#b9f6ca"));
        textColors.add(Color.parseColor("#69f0ae"));
        textColors.add(Color.parseColor("#00e676"));
        textColors.add(Color.parseColor("#00c853"));
        textColors.add(Color.parseColor("#f1f8e9"));
        textColors.add(Color.parseColor("#dcedc8"));
        textColors.add(Color.parseColor("#c5e1a5"));
        textColors.add(Color.parseColor("#aed581"));
        textColors.add(Color.parseColor("#9ccc65"));
        textColors.add(Color.parseColor("#8bc34a"));
        textColors.add(Color.parseColor("#7cb342"));
        textColors.add(Color.parseColor("#689f38"));
        textColors.add(Color.parseColor("#558b2f"));
        textColors.add(Color.parseColor("#33691e"));
        textColors.add(Color.parseColor("#ccff90"));
        textColors.add(Color.parseColor("#b2ff59"));
        textColors.add(Color.parseColor("#76ff03"));
        textColors.add(Color.parseColor("#64dd17"));
        textColors.add(Color.parseColor("#f9fbe7"));
        textColors.add(Color.parseColor("#f0f4c3"));
        textColors.add(Color.parseColor("#e6ee9c"));
        textColors.add(Color.parseColor("#dce775"));
        textColors.add(Color.parseColor("#d4e157"));
        textColors.add(Color.parseColor("#cddc39"));
        textColors.add(Color.parseColor("#c0ca33"));
        textColors.add(Color.parseColor("#afb42b"));
        textColors.add(Color.parseColor("#9e9d24"));
        textColors.add(Color.parseColor("#827717"));
        textColors.add(Color.parseColor("#f4ff81"));
        textColors.add(Color.parseColor("#eeff41"));
        textColors.add(Color.parseColor("#c6ff00"));
        textColors.add(Color.parseColor("#aeea00"));
        textColors.add(Color.parseColor("#fffde7"));
        textColors.add(Color.parseColor("#fff9c4"));
        textColors.add(Color.parseColor("#fff59d"));
        textColors.add(Color.parseColor("#fff176"));
        textColors.add(Color.parseColor("#ffee58"));
        textColors.add(Color.parseColor("#ffeb3b"));
        textColors.add(Color.parseColor("#fdd835"));
        textColors.add(Color.parseColor("#fbc02d"));
        textColors.add(Color.parseColor("#f9a825"));
        textColors.add(Color.parseColor("#f57f17"));
        textColors.add(Color.parseColor("#ffff8d"));
        textColors.add(Color.parseColor("#ffff00"));
        textColors.add(Color.parseColor("#ffea00"));
        textColors.add(Color.parseColor("#ffd600"));
        textColors.add(Color.parseColor("#fff8e1"));
        textColors.add(Color.parseColor("#ffecb3"));
        textColors.add(Color.parseColor("#ffe082"));
        textColors.add(Color.parseColor("#ffd54f"));
        textColors.add(Color.parseColor("#ffca28"));
        textColors.add(Color.parseColor("#ffc107"));
        textColors.add(Color.parseColor("#ffb300"));
        textColors.add(Color.parseColor("#ffa000"));
        textColors.add(Color.parseColor("#ff8f00"));
        textColors.add(Color.parseColor("#ff6f00"));
        textColors.add(Color.parseColor("#ffe57f"));
        textColors.add(Color.parseColor("#ffd740"));
        textColors.add(Color.parseColor("#ffc400"));
        textColors.add(Color.parseColor("#ffab00"));
        textColors.add(Color.parseColor("#fff3e0"));
        textColors.add(Color.parseColor("#ffe0b2"));
        textColors.add(Color.parseColor("#ffcc80"));
        textColors.add(Color.parseColor("#ffb74d"));
        textColors.add(Color.parseColor("#ffa726"));
        textColors.add(Color.parseColor("#ff9800"));
        textColors.add(Color.parseColor("#fb8c00"));
        textColors.add(Color.parseColor("#f57c00"));
        textColors.add(Color.parseColor("#ef6c00"));
        textColors.add(Color.parseColor("#e65100"));
        textColors.add(Color.parseColor("#ffd180"));
        textColors.add(Color.parseColor("#ffab40"));
        textColors.add(Color.parseColor("#ff9100"));
        textColors.add(Color.parseColor("#ff6d00"));
        textColors.add(Color.parseColor("#fbe9e7"));
        textColors.add(Color.parseColor("#ffccbc"));
        textColors.add(Color.parseColor("#ffab91"));
        textColors.add(Color.parseColor("#ff8a65"));
        textColors.add(Color.parseColor("#ff7043"));
        textColors.add(Color.parseColor("#ff5722"));
        textColors.add(Color.parseColor("#f4511e"));
        textColors.add(Color.parseColor("#e64a19"));
        textColors.add(Color.parseColor("#d84315"));
        textColors.add(Color.parseColor("#bf360c"));
        textColors.add(Color.parseColor("#ff9e80"));
        textColors.add(Color.parseColor("#ff6e40"));
        textColors.add(Color.parseColor("#ff3d00"));
        textColors.add(Color.parseColor("#dd2c00"));
        textColors.add(Color.parseColor("#efebe9"));
        textColors.add(Color.parseColor("#d7ccc8"));
        textColors.add(Color.parseColor("#bcaaa4"));
        textColors.add(Color.parseColor("#a1887f"));
        textColors.add(Color.parseColor("#8d6e63"));
        textColors.add(Color.parseColor("#795548"));
        textColors.add(Color.parseColor("#6d4c41"));
        textColors.add(Color.parseColor("#5d4037"));
        textColors.add(Color.parseColor("#4e342e"));
        textColors.add(Color.parseColor("#3e2723"));
        textColors.add(Color.parseColor("#fafafa"));
        textColors.add(Color.parseColor("#f5f5f5"));
        textColors.add(Color.parseColor("#eeeeee"));
        textColors.add(Color.parseColor("#e0e0e0"));
        textColors.add(Color.parseColor("#bdbdbd"));
        textColors.add(Color.parseColor("#9e9e9e"));
        textColors.add(Color.parseColor("#757575"));
        textColors.add(Color.parseColor("#616161"));
        textColors.add(Color.parseColor("#424242"));
        textColors.add(Color.parseColor("#212121"));
        textColors.add(Color.parseColor("#eceff1"));
        textColors.add(Color.parseColor("#cfd8dc"));
        textColors.add(Color.parseColor("#b0bec5"));
        textColors.add(Color.parseColor("#90a4ae"));
        textColors.add(Color.parseColor("#78909c"));
        textColors.add(Color.parseColor("#607d8b"));
        textColors.add(Color.parseColor("#546e7a"));
        textColors.add(Color.parseColor("#455a64"));
        textColors.add(Color.parseColor("#37474f"));
        textColors.add(Color.parseColor("#263238"));
        return textColors;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, whatever its code or outcome.
        this.app.pendingResult = false;
        // Any other result than RESULT_OK changes nothing here.
        if (resultCode == RESULT_OK) {
            // Code 99 is the ShareActivity launch in this file. Coming back from it with RESULT_OK
            // finishes this screen with RESULT_OK as well, and code 112 does the same.
            if (requestCode != 99) {
                // Code 105 stops the preview and restarts frame generation unless the service is
                // still running and not cancelled. It then rewinds and takes the length from the
                // current selection.
                if (requestCode == 105) {
                    this.playbackController.stop();
                    // A restart first clears the old frame paths, because both updatePlayback and
                    // the export read videoImages. frameLimit goes back to Integer.MAX_VALUE, and
                    // the current theme travels as the selected_theme extra.
                    if (ImageCreatorService.cancelled || !MyApplication.isServiceRunning(getApplicationContext(), ImageCreatorService.class)) {
                        MyApplication.isImageChanged = false;
                        MyApplication.videoImages.clear();
                        MyApplication.frameLimit = Integer.MAX_VALUE;
                        Intent intent1 = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent1.putExtra("selected_theme", this.app.getCurrentTheme(getApplicationContext()));
                        startService(intent1);
                    }
                    this.playPosition = 0;
                    this.seekBar.setProgress(this.playPosition);
                    this.images = this.app.getSelectedImages();
                    int end = (int) (((this.images.size() - 1) * this.secondsPerSlide));
                    // Example: 4 images give a maximum of 3 * 30 = 90 ticks, 30 per slide.
                    this.seekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                    this.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
                    return;
                }
                if (requestCode != 112) {
                    switch (requestCode) {
                        // Result of SelectAudio, which the music panel starts: the music panel
                        // stays visible, the track name is shown and a new player is built for it.
                        case 101:
                            this.addMusicLayout.setVisibility(View.VISIBLE);
                            MyApplication.isMusicSelected = true;
                            this.playPosition = 0;
                            this.songNameText.setText(this.app.getMusicData().name);
                            this.songNameText.setTextColor(getResources().getColor(R.color.textcolor1));
                            prepareMusic();
                            break;
                        case 102:
                            // Code 102 regenerates frames only when hasSlidesChanged reports a
                            // removed or replaced picture.
                            if (hasSlidesChanged()) {
                                stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                                this.playbackController.stop();
                                // The new service start is posted one second after stopService
                                // through the seek bar's handler, so it runs on the UI thread.
                                this.seekBar.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.isImageChanged = false;
                                        MyApplication.videoImages.clear();
                                        MyApplication.frameLimit = Integer.MAX_VALUE;
                                        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                                        intent.putExtra("selected_theme", app.getCurrentTheme(getApplicationContext()));
                                        startService(intent);
                                    }
                                }, 1000);
                                int end = (int) (((this.images.size() - 1) * this.secondsPerSlide));
                                this.images = this.app.getSelectedImages();
                                this.seekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                                this.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
                                break;
                            } else {
                                // With unchanged slides, only a cancelled service is restarted,
                                // and the preview rewinds to the start.
                                if (ImageCreatorService.cancelled) {
                                    MyApplication.isImageChanged = false;
                                    MyApplication.videoImages.clear();
                                    MyApplication.frameLimit = Integer.MAX_VALUE;
                                    Intent intent1 = new Intent(getApplicationContext(), ImageCreatorService.class);
                                    intent1.putExtra("selected_theme", app.getCurrentTheme(getApplicationContext()));
                                    startService(intent1);
                                    this.playPosition = 0;
                                    this.seekBar.setProgress(0);
                                }
                                int end = (int) (((this.images.size() - 1) * this.secondsPerSlide));
                                this.images = this.app.getSelectedImages();
                                this.seekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                                this.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
                            }
                            break;
                        case 103:
                            // Code 103 works like 105, except that the running check is given the
                            // app object as its Context.
                            this.playbackController.stop();
                            if (ImageCreatorService.cancelled || !MyApplication.isServiceRunning(this.app, ImageCreatorService.class)) {
                                MyApplication.isImageChanged = false;
                                MyApplication.videoImages.clear();
                                MyApplication.frameLimit = Integer.MAX_VALUE;
                                Intent intent2 = new Intent(getApplicationContext(), ImageCreatorService.class);
                                intent2.putExtra("selected_theme", app.getCurrentTheme(getApplicationContext()));
                                startService(intent2);
                            }
                            this.playPosition = 0;
                            this.seekBar.setProgress(this.playPosition);
                            this.images = this.app.getSelectedImages();
                            int end = (int) (((this.images.size() - 1) * this.secondsPerSlide));
                            this.seekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                            this.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
                            break;
                        default:
                            // Any other code leaves the screen as it is.
                            return;
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Back finishes at once; Done prepares the overlays and starts export; the preview area
        // toggles playback.
        switch (view.getId()) {
            case R.id.icBack:
                finish();
                return;
            case R.id.icDone:
                // Copies the static filter choice onto the app before export.
                if (useFilter) {
                    this.app.isFilterApplied = true;
                } else {
                    this.app.isFilterApplied = false;
                }
                // The overlays leave edit mode before stickerFrame is drawn into the sticker PNG,
                // so the capture shows them out of edit mode.
                this.editModeListener.resetEditMode();
                // With overlays present, the frame is flattened into a PNG whose path is stored on
                // the app. Otherwise the sticker path becomes empty, which the command builder
                // reads as no sticker.
                if (this.stickerFrame.getChildCount() > 0) {
                    this.app.hasSticker = true;
                    captureAndAddSticker();
                } else {
                    this.app.setStickerPath("");
                }
                // A filter needs fresh frames, so the service is stopped, its frame list cleared
                // and a new run started before export; CreateVideoTask then waits for that run to
                // end.
                if (this.app.isFilterApplied) {
                    stopService(new Intent(this, ImageCreatorService.class));
                    MyApplication.isImageChanged = false;
                    MyApplication.videoImages.clear();
                    MyApplication.frameLimit = Integer.MAX_VALUE;
                    Intent intent = new Intent(this, ImageCreatorService.class);
                    intent.putExtra("selected_theme", this.app.getCurrentTheme(this));
                    startService(intent);
                }
                // Export starts with mergeMode set, so the watermark pass follows.
                startCreateVideo();
                return;
            case R.id.video_clicker:
                // While paused the click resumes. Otherwise it pauses.
                if (this.playbackController.isPaused()) {
                    this.playbackController.play();
                    return;
                } else {
                    this.playbackController.pause();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_animation1);

        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.app = MyApplication.getInstance();
        // Frame paths from an earlier session are dropped before the service starts a new run.
        MyApplication.videoImages.clear();
        MyApplication.isImageChanged = false;
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        this.app.initSession();
        // Frame generation starts now, with the current theme as the selected_theme extra, and
        // runs while the preview plays.
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getCurrentTheme(getApplicationContext()));
        startService(intent);
        // Keeps the display awake during preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: initViews binds the views that initData fills and starts, and
        // bindClickListeners attaches the seek bar listener only after initData has set its
        // maximum.
        initViews();
        initData();
        bindClickListeners();
        bitmapView = (ImageView) findViewById(R.id.bitmap);
        // bitmapView shows the delete logo; tapping it opens the create dialog.
        deleteLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
        currentLogo = deleteLogo;
        bitmapView.setImageBitmap(currentLogo);


        editLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        // Scaled without filtering to 125 by 50 pixels; these sizes decide where ShareVideoTask
        // places the watermark.
        scaledEditLogo = Bitmap.createScaledBitmap(editLogo, 125, 50, false);

        logoWidth = scaledEditLogo.getWidth();

        logoHeight = scaledEditLogo.getHeight();
        Log.e("print", "onCreate: '" + logoWidth);

        watermarkBitmap = scaledEditLogo;
        // Writes the watermark PNG now, so tmpImagePath is known before any export runs.
        saveWatermark();
        initCreateDialog();

        // Does the same preparation as the Done button, but then stops the music and the tick
        // chain and shows the create dialog instead of exporting. The dialog's button runs
        // CreateVideoTask without touching mergeMode.
        bitmapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (useFilter) {
                    app.isFilterApplied = true;
                } else {
                    app.isFilterApplied = false;
                }
                editModeListener.resetEditMode();
                if (stickerFrame.getChildCount() > 0) {
                    app.hasSticker = true;
                    captureAndAddSticker();
                } else {
                    app.setStickerPath("");
                }
                if (app.isFilterApplied) {
                    stopService(new Intent(AnimationActivity1.this, ImageCreatorService.class));
                    MyApplication.isImageChanged = false;
                    MyApplication.videoImages.clear();
                    MyApplication.frameLimit = Integer.MAX_VALUE;
                    Intent intent = new Intent(AnimationActivity1.this, ImageCreatorService.class);
                    intent.putExtra("selected_theme", app.getCurrentTheme(AnimationActivity1.this));
                    startService(intent);
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Removing the callbacks ends the tick chain even though paused stays false.
                AnimationActivity1.this.handler.removeCallbacks(AnimationActivity1.this.playbackController);
                createDialog.show();

            }
        });


    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The app's progress listener is set only between onResume and onStop; it is cleared here
        // again.
        this.app.setOnProgressListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume does not undo this; the preview stays paused until play is called again.
        this.playbackController.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, from the user or from updatePlayback, becomes the new play position.
        this.playPosition = progress;
        if (this.isSeeking) {
            // While dragging, the bar cannot pass the secondary progress, the number of frame
            // paths listed so far; the nested onProgressChanged caused by this setProgress clamps
            // to the same value. Example: 60 frames ready and a drag to 80 leave the bar at 60.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            updatePlayback();
            seekMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.app.setOnProgressListener(this.activityListener);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.isSeeking = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.app.setOnProgressListener(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.isSeeking = false;
    }

    public final void initViews() {
        this.backButton = (LinearLayout) findViewById(R.id.icBack);
        this.doneButton = (LinearLayout) findViewById(R.id.icDone);
        this.addTextLayout = (LinearLayout) findViewById(R.id.ivAddText);
        this.loadingView = findViewById(R.id.flLoader);
        this.previewImage = (ImageView) findViewById(R.id.previewImageView1);
        this.frameImage = (ImageView) findViewById(R.id.ivFrame);
        this.stickerFrame = (FrameLayout) findViewById(R.id.frmSticker);
        this.seekBar = (SeekBar) findViewById(R.id.sbPlayTime);
        this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
        this.timeText = (TextView) findViewById(R.id.tvTime);
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.frameButton = (Button) findViewById(R.id.btnframe);
        this.animationButton = (Button) findViewById(R.id.btnanimation);
        this.effectButton = (Button) findViewById(R.id.btneffect);
        this.musicButton = (Button) findViewById(R.id.btnmusic);
        this.durationButton = (Button) findViewById(R.id.btnduration);
        this.stickerButton = (Button) findViewById(R.id.btnsticker);
        this.textButton = (Button) findViewById(R.id.btntext);

        this.themeList = (RecyclerView) findViewById(R.id.rvTheme);
        // themeList shows the frame overlays from initFrames through GifAdapter, with this
        // activity as the selection listener.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.themeList.setLayoutManager(linearLayoutManager);
        this.themeList.setItemAnimator(new DefaultItemAnimator());
        initFrames();
        this.gifAdapter = new GifAdapter(this, this.frameItems, this);
        this.themeList.setAdapter(this.gifAdapter);
        this.colorList = (RecyclerView) findViewById(R.id.colors);
        this.colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The effect panel lists filters through FilterAdapter.
        this.colorList.setAdapter(new FilterAdapter(this, this));
        this.animationList = (RecyclerView) findViewById(R.id.rvAnimation);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.animationList.setLayoutManager(linearLayoutManager2);
        this.animationList.setItemAnimator(new DefaultItemAnimator());
        this.themeAdapter = new ThemeAdapter(this);
        this.animationList.setAdapter(this.themeAdapter);
        this.addMusicLayout = (LinearLayout) findViewById(R.id.llAddMusic);
        this.songNameText = (TextView) findViewById(R.id.txtSongName);
        this.deleteMusicButton = (ImageView) findViewById(R.id.ivDelete);
        this.durationList = (RecyclerView) findViewById(R.id.rvDuration);
        // Duration and sticker lists are single-row horizontal grids.
        this.durationList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        this.durationList.setItemAnimator(new DefaultItemAnimator());
        this.durationAdapter = new DurationAdapter(this);
        this.durationList.setAdapter(this.durationAdapter);

        this.stickerList = (RecyclerView) findViewById(R.id.rvSticker);
        this.stickerList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        this.stickerList.setItemAnimator(new DefaultItemAnimator());
        this.stickerAdapter = new StickerAdapter(this);
        this.stickerList.setAdapter(this.stickerAdapter);
        // The screen starts with only the frame panel visible and its button highlighted.
        hideAllPanels();
        this.themeList.setVisibility(View.VISIBLE);

        this.frameButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
        // Every panel button follows the same steps: hideAllPanels resets all panels and buttons,
        // then the button gets its own colour and its panel plays the fade_out animation and is
        // shown.
        this.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.frameButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_sea));
                AnimationActivity1.this.themeList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.themeList.setVisibility(View.VISIBLE);
            }
        });
        this.animationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.animationButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_purple));
                AnimationActivity1.this.animationList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.animationList.setVisibility(View.VISIBLE);
            }
        });
        this.effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.effectButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_yellow));
                AnimationActivity1.this.colorList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.colorList.setVisibility(View.VISIBLE);

            }
        });
        this.musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.musicButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_pink));
                AnimationActivity1.this.addMusicLayout.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.addMusicLayout.setVisibility(View.VISIBLE);

            }
        });
        this.durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.durationButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_blue));
                AnimationActivity1.this.durationList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.durationList.setVisibility(View.VISIBLE);

            }
        });

        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.this.hideAllPanels();

                AnimationActivity1.this.stickerButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_org));
                AnimationActivity1.this.stickerList.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.stickerList.setVisibility(View.VISIBLE);

            }
        });
        this.textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.textButton.setBackground(AnimationActivity1.this.getResources().getDrawable(R.drawable.bg_sea));
                AnimationActivity1.this.addTextLayout.startAnimation(AnimationUtils.loadAnimation(AnimationActivity1.this, R.anim.fade_out));
                AnimationActivity1.this.addTextLayout.setVisibility(View.VISIBLE);
                // This click listener is installed again on every text-button tap, replacing the
                // previous one. Each tap resets the text style state and builds a new text dialog.
                AnimationActivity1.this.addTextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        AnimationActivity1 activity = AnimationActivity1.this;
                        // Defaults for a new text: no background, full opacities, colour mode 1
                        // and style 2.
                        activity.textBgColor = 0;
                        activity.textBgEnabled = false;
                        activity.textBgType = 0;
                        activity.textColorMode = 1;
                        activity.textBgAlpha = 100;
                        activity.textAlpha = 100;
                        activity.accentColorRes = R.color.colorAccent;
                        activity.textStyle = 2;
                        activity.textDialog = new Dialog(activity, android.R.style.Theme_Translucent);
                        AnimationActivity1.this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        AnimationActivity1.this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        AnimationActivity1.this.textDialog.setContentView(R.layout.dialog_text);
                        activity.fontList = (RecyclerView) activity.textDialog.findViewById(R.id.rvtext);
                        activity.colorLayout = (LinearLayout) activity.textDialog.findViewById(R.id.llColor);
                        activity.textPreview = (TextView) activity.textDialog.findViewById(R.id.afltext);
                        activity.textInput = (EditText) activity.textDialog.findViewById(R.id.edtext);
                        activity.textIcon = (ImageView) activity.textDialog.findViewById(R.id.ivchangetext);
                        activity.fontIcon = (ImageView) activity.textDialog.findViewById(R.id.ivchangefont);
                        activity.colorIcon = (ImageView) activity.textDialog.findViewById(R.id.ivchangecolor);
                        activity.alignIcon = (ImageView) activity.textDialog.findViewById(R.id.ivalign);
                        activity.circleIcon = (ImageView) activity.textDialog.findViewById(R.id.ivcircle);
                        activity.textEnteredView = (TextView) activity.textDialog.findViewById(R.id.txtEnteredText);
                        activity.doneLayout = (LinearLayout) activity.textDialog.findViewById(R.id.ivDone);
                        activity.crossLayout = (LinearLayout) activity.textDialog.findViewById(R.id.ivCross);
                        activity.textToggle = (ToggleButton) activity.textDialog.findViewById(R.id.toggleButton);
                        activity.opacityText = (TextView) activity.textDialog.findViewById(R.id.txtOpacity);
                        // The keyboard opens together with the dialog.
                        activity.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        // The text tab starts highlighted.
                        activity.textIcon.setColorFilter(activity.getResources().getColor(R.color.colorAccent));
                        activity.textIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.resetIconColors();
                                AnimationActivity1.this.textIcon.setColorFilter(AnimationActivity1.this.getResources().getColor(R.color.colorAccent));
                                AnimationActivity1.this.fontList.setVisibility(View.GONE);
                                AnimationActivity1.this.colorLayout.setVisibility(View.GONE);
                                AnimationActivity1.this.textInput.setVisibility(View.VISIBLE);
                                AnimationActivity1.this.textInput.requestFocus();
                                ((InputMethodManager) AnimationActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(AnimationActivity1.this.textInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                        // Starts in the asset font.ttf; applyTextStyle further down swaps in
                        // ProcessUtils.defaultFont unless that is empty.
                        activity.textInput.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font.ttf"));
                        activity.textInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // textPreview mirrors every edit of textInput.
                                AnimationActivity1.this.textPreview.setText(s.toString());
                            }
                        });
                        // The font tab hides the keyboard and rebuilds the font list every time it
                        // is opened.
                        activity.fontIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                AnimationActivity1.this.resetIconColors();
                                AnimationActivity1.this.fontIcon.setColorFilter(AnimationActivity1.this.getResources().getColor(R.color.colorAccent));
                                AnimationActivity1.this.fontList.setVisibility(View.VISIBLE);
                                AnimationActivity1.this.colorLayout.setVisibility(View.GONE);
                                AnimationActivity1.this.hideKeyboard();
                                AnimationActivity1.this.fontList.setLayoutManager(new LinearLayoutManager(AnimationActivity1.this, LinearLayoutManager.VERTICAL, false));
                                AnimationActivity1.this.loadFonts();
                            }
                        });
                        activity.colorIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                AnimationActivity1.this.resetIconColors();
                                AnimationActivity1.this.colorIcon.setColorFilter(AnimationActivity1.this.getResources().getColor(R.color.colorAccent));
                                AnimationActivity1.this.hideKeyboard();
                                AnimationActivity1.this.fontList.setVisibility(View.GONE);
                                AnimationActivity1.this.colorLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // Each tap steps the preview alignment through center, left and right, as
                        // toggleTextAlign does.
                        activity.alignIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                AnimationActivity1.this.resetIconColors();
                                AnimationActivity1.this.alignIcon.setColorFilter(AnimationActivity1.this.getResources().getColor(R.color.colorAccent));
                                AnimationActivity1.this.toggleTextAlign();
                            }
                        });
                        // Each tap turns the text shadow on or off, as toggleTextShadow does.
                        activity.circleIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                AnimationActivity1.this.resetIconColors();
                                AnimationActivity1.this.circleIcon.setColorFilter(AnimationActivity1.this.getResources().getColor(R.color.colorAccent));
                                AnimationActivity1.this.toggleTextShadow();
                            }
                        });
                        AnimationActivity1.this.crossLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.textDialog.dismiss();
                            }
                        });
                        AnimationActivity1.this.doneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationActivity1.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                // matches("") is true only for an empty string, so text made of
                                // spaces passes.
                                if (AnimationActivity1.this.textInput.getText().toString().matches("")) {
                                    Toast.makeText(AnimationActivity1.this, "Please enter text First", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String text = AnimationActivity1.this.textInput.getText().toString();
                                if (text.isEmpty()) {
                                    Toast.makeText(AnimationActivity1.this, "text empty", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Renders the entered text into txtEnteredView with the chosen
                                    // font, colour, gravity, background and shadow, then takes a
                                    // snapshot of it.
                                    AnimationActivity1.this.textEnteredView.setText(text);
                                    AnimationActivity1.this.textEnteredView.setTypeface(AnimationActivity1.this.textInput.getTypeface());
                                    AnimationActivity1.this.textEnteredView.setTextColor(AnimationActivity1.this.textColor);
                                    AnimationActivity1.this.textEnteredView.setGravity(AnimationActivity1.this.textInput.getGravity());
                                    AnimationActivity1 activity = AnimationActivity1.this;
                                    if (activity.textBgEnabled) {
                                        if (activity.textBgType == 0) {
                                            activity.textEnteredView.setBackgroundColor(AnimationActivity1.this.textBgColor);
                                            // Background alpha from percent: textBgAlpha 100 gives
                                            // 255 and 40 gives 102.
                                            AnimationActivity1.this.textEnteredView.getBackground().setAlpha(Math.round((AnimationActivity1.this.textBgAlpha / 100.0f) * 255.0f));
                                        } else {
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), AnimationActivity1.this.textBgColor));
                                            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                                            bitmapDrawable.setTileModeXY(tileMode, tileMode);
                                            AnimationActivity1.this.textEnteredView.setBackgroundDrawable(bitmapDrawable);
                                            AnimationActivity1.this.textEnteredView.getBackground().setAlpha(Math.round((AnimationActivity1.this.textBgAlpha / 100.0f) * 255.0f));
                                        }
                                    } else {
                                        activity.textEnteredView.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                    // circleIcon's tag records the shadow state, 0 for off and 1
                                    // for on.
                                    if (AnimationActivity1.this.circleIcon.getTag().equals(0)) {
                                        AnimationActivity1.this.textEnteredView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                                    } else if (AnimationActivity1.this.circleIcon.getTag().equals(1)) {
                                        AnimationActivity1.this.textEnteredView.setShadowLayer(1.6f, 4.0f, 4.0f, Color.BLACK);
                                    }
                                    AnimationActivity1.this.textEnteredView.setPadding(15, 15, 15, 15);
                                    ImageView imageView = new ImageView(AnimationActivity1.this);
                                    // captureView needs the view laid out, because
                                    // Bitmap.createBitmap rejects a zero width or height.
                                    imageView.setImageBitmap(AnimationActivity1.this.captureView(AnimationActivity1.this.textEnteredView));
                                    MyApplication.textBitmap = MyApplication.getBitmapFromView(imageView);
                                    MyApplication.textBitmap = MyApplication.processBitmap(MyApplication.textBitmap);
                                    // The reference is dropped here; the next dialog looks the
                                    // view up again.
                                    AnimationActivity1.this.textEnteredView = null;
                                    ((InputMethodManager) AnimationActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AnimationActivity1.this.textInput.getWindowToken(), 0);
                                }
                                // Each successful Done adds one overlay: the rendered text bitmap
                                // goes into a full-size TextOverlayView in stickerFrame, is listed
                                // in overlays and becomes the text overlay in edit mode.
                                final TextOverlayView textOverlayView = new TextOverlayView(AnimationActivity1.this, new TextOverlayView.TextOverlaySelectListener() {
                                    @Override
                                    public void onSelect() {
                                    }
                                });

                                textOverlayView.setBitmap(MyApplication.textBitmap);
                                stickerFrame.addView(textOverlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                                overlays.add(textOverlayView);
                                editModeListener.resetEditMode();
                                setCurrentTextOverlay(textOverlayView);
                                textOverlayView.setOperationListener(new TextOverlayView.TextOverlayOperationListener() {
                                    @Override
                                    public void onDeleteClick() {
                                        // Deleting takes the view out of both the list and the
                                        // frame.
                                        overlays.remove(textOverlayView);
                                        stickerFrame.removeView(textOverlayView);
                                    }

                                    @Override
                                    public void onTop(TextOverlayView overlayView) {
                                        // Raising moves the view to the end of overlays; for
                                        // example [A, B, C] with A raised becomes [B, C, A]. An
                                        // entry already last stays where it is.
                                        int indexOf = overlays.indexOf(textOverlayView);
                                        if (indexOf != overlays.size() - 1) {
                                            overlays.add(overlays.size(), overlays.remove(indexOf));
                                        }
                                    }

                                    @Override
                                    public void onEdit(TextOverlayView overlayView) {
                                        // Moves edit mode from the current text overlay to this
                                        // one.
                                        editModeListener.resetEditMode();
                                        textOverlay.setInEdit(false);
                                        textOverlay = textOverlayView;
                                        textOverlay.setInEdit(true);
                                    }
                                });
                                AnimationActivity1.this.textDialog.dismiss();
                            }
                        });
                        // The background toggle starts off each time the dialog opens.
                        AnimationActivity1.this.textToggle.toggleOff();
                        AnimationActivity1.this.textToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                            @Override
                            public void onToggle(boolean on) {
                                // Off shows a transparent input background; on applies the colour
                                // or the tiled drawable chosen by textBgType, both at textBgAlpha.
                                AnimationActivity1.this.textBgEnabled = on;
                                if (!AnimationActivity1.this.textBgEnabled) {
                                    AnimationActivity1.this.textInput.setBackgroundColor(Color.TRANSPARENT);
                                    AnimationActivity1.this.textInput.getBackground().setAlpha(Math.round((AnimationActivity1.this.textBgAlpha / 100.0f) * 255.0f));
                                } else if (AnimationActivity1.this.textBgType == 0) {
                                    AnimationActivity1.this.textInput.setBackgroundColor(AnimationActivity1.this.textBgColor);
                                    AnimationActivity1.this.textInput.getBackground().setAlpha(Math.round((AnimationActivity1.this.textBgAlpha / 100.0f) * 255.0f));
                                } else {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(AnimationActivity1.this.getResources(), AnimationActivity1.this.textBgColor));
                                    Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                                    bitmapDrawable.setTileModeXY(tileMode, tileMode);
                                    AnimationActivity1.this.textInput.setBackgroundDrawable(bitmapDrawable);
                                    AnimationActivity1.this.textInput.getBackground().setAlpha(Math.round((AnimationActivity1.this.textBgAlpha / 100.0f) * 255.0f));
                                }
                            }
                        });
                        ((SeekBar) AnimationActivity1.this.textDialog.findViewById(R.id.textOpacitySeekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                ((TextView) AnimationActivity1.this.textDialog.findViewById(R.id.txtOpacity)).setText(String.valueOf(progress));
                                // Text opacity in percent: the alpha is laid over the current text
                                // and hint colours, so 40 gives 102.
                                AnimationActivity1.this.textAlpha = progress;
                                EditText editText = AnimationActivity1.this.textInput;
                                ColorStateList inputColors = AnimationActivity1.this.textInput.getTextColors();
                                float alpha = (progress / 100.0f) * 255.0f;
                                editText.setTextColor(inputColors.withAlpha(Math.round(alpha)));
                                AnimationActivity1.this.textInput.setHintTextColor(AnimationActivity1.this.textInput.getTextColors().withAlpha(Math.round(alpha)));
                            }
                        });
                        // opacityText now points at the background opacity label, which the
                        // listener below updates.
                        activity.opacityText = (TextView) activity.textDialog.findViewById(R.id.bgOpacity);
                        ((SeekBar) AnimationActivity1.this.textDialog.findViewById(R.id.textOpacityBGSeekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                AnimationActivity1.this.textBgAlpha = progress;
                                AnimationActivity1.this.opacityText.setText(String.valueOf(progress));
                                // Applied at once to textInput's current background drawable.
                                AnimationActivity1.this.textInput.getBackground().setAlpha(Math.round((progress / 100.0f) * 255.0f));
                            }
                        });
                        // The text colour gallery starts at index 0, white.
                        activity.colorAdapter = new ColorAdapter(activity, getTextColors(), 1);
                        Gallery gallery = (Gallery) AnimationActivity1.this.textDialog.findViewById(R.id.recyclerViewTxtColor);
                        gallery.setAdapter(AnimationActivity1.this.colorAdapter);
                        gallery.setSelection(0);
                        gallery.setSpacing(1);
                        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }

                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                // Stores the picked colour, then applies it again with textAlpha,
                                // so the chosen opacity stays after a colour change.
                                AnimationActivity1.this.textColorMode = 0;
                                AnimationActivity1.this.textColor = AnimationActivity1.getTextColors().get(position);
                                AnimationActivity1.this.textInput.setTextColor(AnimationActivity1.getTextColors().get(position));
                                AnimationActivity1.this.textInput.setTextColor(AnimationActivity1.this.textInput.getTextColors().withAlpha(Math.round((AnimationActivity1.this.textAlpha / 100.0f) * 255.0f)));
                                AnimationActivity1.this.textInput.setHintTextColor(AnimationActivity1.getTextColors().get(position));
                                AnimationActivity1.this.textInput.setHintTextColor(AnimationActivity1.this.textInput.getTextColors().withAlpha(Math.round((AnimationActivity1.this.textAlpha / 100.0f) * 255.0f)));
                                ((ColorAdapter) adapterView.getAdapter()).setSelectedPosition(position);
                            }
                        });
                        // A second adapter for the background gallery replaces the colorAdapter
                        // field, so the text gallery's listener reaches its own adapter through
                        // adapterView.
                        activity.colorAdapter = new ColorAdapter(activity, getTextColors(), 1);
                        Gallery gallery1 = (Gallery) AnimationActivity1.this.textDialog.findViewById(R.id.recyclerViewTxtBGColor);
                        gallery1.setAdapter(AnimationActivity1.this.colorAdapter);
                        // The background gallery starts at index 2.
                        gallery1.setSelection(2);
                        gallery1.setSpacing(1);
                        gallery1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }

                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                AnimationActivity1.this.textBgType = 0;
                                // The colour is kept even while the background toggle is off, and
                                // shows once the toggle is turned on.
                                AnimationActivity1.this.textBgColor = AnimationActivity1.getTextColors().get(position);
                                if (AnimationActivity1.this.textBgEnabled) {
                                    AnimationActivity1.this.textInput.setBackgroundColor(AnimationActivity1.this.textBgColor);
                                    AnimationActivity1.this.textInput.getBackground().setAlpha(Math.round((AnimationActivity1.this.textBgAlpha / 100.0f) * 255.0f));
                                }
                                AnimationActivity1.this.colorAdapter.setSelectedPosition(position);
                            }
                        });
                        AnimationActivity1.this.textDialog.show();
                        // After show(), the dialog window is stretched to fill the whole screen.
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        Window dialogWindow = AnimationActivity1.this.textDialog.getWindow();
                        layoutParams.copyFrom(dialogWindow.getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialogWindow.setAttributes(layoutParams);
                        AnimationActivity1.this.textInput.requestFocus();
                        // Every new dialog starts with empty text, centred alignment, no shadow
                        // and a transparent input background.
                        AnimationActivity1.this.textPreview.setText("");
                        AnimationActivity1.this.textInput.setText("");
                        AnimationActivity1.this.textInput.setBackgroundColor(Color.TRANSPARENT);
                        AnimationActivity1.this.alignIcon.setTag(1);
                        AnimationActivity1.this.alignIcon.setImageResource(R.drawable.iccentertextalignment);
                        AnimationActivity1.this.circleIcon.setTag(0);
                        AnimationActivity1.this.circleIcon.setImageResource(R.drawable.iccircle);
                        AnimationActivity1.this.textPreview.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                        // Black text in ProcessUtils.defaultFont.
                        AnimationActivity1.this.applyTextStyle("#000000", ProcessUtils.defaultFont, "");
                        ((InputMethodManager) AnimationActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(AnimationActivity1.this.textInput, InputMethodManager.SHOW_IMPLICIT);
                        // The tag was just set to 0, so this call switches the shadow on, and new
                        // text starts with a shadow.
                        AnimationActivity1.this.toggleTextShadow();
                    }
                });

            }
        });
        // Opens SelectAudio; its result comes back to onActivityResult with code 101.
        this.addMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.this.hideAllPanels();
                AnimationActivity1.this.startActivityForResult(new Intent(AnimationActivity1.this, SelectAudio.class), 101);
            }
        });
        // Drops the chosen track: the preview pauses and the label resets. Off the UI thread, the
        // current transition's own music resource is copied to temp.mp3 and stored as the music
        // data before a new player is built. Playback does not resume here.
        this.deleteMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationActivity1.this.showLoader();
                MyApplication.isMusicSelected = false;
                AnimationActivity1.this.songNameText.setText("Tap to Add Music");
                AnimationActivity1.this.songNameText.setText(AnimationActivity1.this.getResources().getString(R.string.tap_to_music));
                new Thread() {
                    @Override
                    public void run() {
                        TransitionType transitionType = MyApplication.selectedTransition;
                        try {
                            MediaStorage.musicDir.mkdirs();
                            File file = new File(MediaStorage.musicDir, "temp.mp3");
                            if (file.exists()) {
                                MediaStorage.deleteFile(file);
                            }
                            // The loop copies 1024 bytes at a time until read returns 0 or -1.
                            InputStream input = AnimationActivity1.this.getResources().openRawResource(transitionType.getMusicRes());
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = input.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                            // A separate player is prepared only to read the track length in
                            // milliseconds for MusicData.
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.prepare();
                            final MusicData musicData = new MusicData();
                            musicData.path = file.getAbsolutePath();
                            musicData.duration = mediaPlayer.getDuration();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    musicData.duration = player.getDuration();
                                    player.stop();
                                }
                            });
                            AnimationActivity1.this.app.setMusicData(musicData);
                        } catch (Exception unused) {
                        }
                        // Failures above are swallowed, yet prepareMusic still runs with whatever
                        // music data the app holds.
                        AnimationActivity1.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimationActivity1.this.prepareMusic();
                            }
                        });
                    }
                }.start();
            }
        });
        // Touches that reach the frame itself take both overlays out of edit mode; returning false
        // leaves the event unconsumed.
        this.stickerFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                AnimationActivity1.this.editModeListener.resetEditMode();
                return false;
            }
        });
    }

    /**
     * Only pauses the preview; no loading view is shown.
     */
    public void showLoader() {
        this.playbackController.pause();
    }

    public final void resetIconColors() {
        // Whites out all five tool icons, so the tapped one can be marked in the accent colour.
        this.circleIcon.setColorFilter(getResources().getColor(R.color.white));
        this.alignIcon.setColorFilter(getResources().getColor(R.color.white));
        this.colorIcon.setColorFilter(getResources().getColor(R.color.white));
        this.fontIcon.setColorFilter(getResources().getColor(R.color.white));
        this.textIcon.setColorFilter(getResources().getColor(R.color.white));
    }

    public final void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public final void clearTempFiles() {
        // Removes the .temp_image and .temp folders under MediaStorage.appDir together with
        // everything inside them.
        File imageTempDir = new File(MediaStorage.appDir + "/.temp_image");
        File tempDir = new File(MediaStorage.appDir + "/.temp");
        deleteRecursive(imageTempDir);
        deleteRecursive(tempDir);
    }

    /**
     * One preview tick, called by PlaybackController.run and during seeking. It shows the frame at
     * playPosition and advances one tick; synchronized keeps callers on different threads from
     * running it at the same time.
     */
    public final synchronized void updatePlayback() {
        try {

            // Reaching the end pauses and rewinds through stop() instead of looping.
            if (playPosition >= seekBar.getMax()) {
                playPosition = 0;
                playbackController.stop();
            } else {

                // The first tick past zero hides the loading view and starts music that is not yet
                // playing, so music waits for the first frame.
                if (playPosition > 0 && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
                // The secondary progress is the number of frame paths listed so far.
                seekBar.setSecondaryProgress(MyApplication.videoImages.size());

                // A frame is drawn and the position advanced only while the bar is behind the
                // listed frames, so the preview holds still when generation lags. This also keeps
                // videoImages non-empty for the modulo below.
                if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                    // Keeps the index inside the list even if playPosition ran past the bar.
                    playPosition = playPosition % MyApplication.videoImages.size();

                    if (useFilter) {
                        // A filtered preview decodes and filters the file on the UI thread at
                        // every tick.
                        GPUImage imageFilter = new GPUImage(this);
                        imageFilter.setFilter(FilterHelper.createFilter(this, selectedFilter));
                        imageFilter.setImage(BitmapFactory.decodeFile(MyApplication.videoImages.get(playPosition)));

                        previewImage.setImageBitmap(imageFilter.getBitmapWithFilterApplied());
                    } else {
                        RequestBuilder<Bitmap> load = this.imageRequests.asBitmap().load(MyApplication.videoImages.get(this.playPosition));
                        // A signature made from the current time gives every load a new cache key,
                        // so a file rewritten at the same path is never served from Glide's cache.
                        load.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
                        load.diskCacheStrategy(DiskCacheStrategy.DATA);
                        load.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                AnimationActivity1.this.previewImage.setImageBitmap(bitmap);
                            }
                        });
                    }
                    // Advances one tick; the bar follows unless the user is dragging it.
                    playPosition = playPosition + 1;
                    if (!this.isSeeking) {
                        seekBar.setProgress(playPosition);
                    }
                    // Example: 45 ticks at 2.0 seconds per slide give 45 / 30 * 2 = 3 seconds,
                    // shown as 00:03.
                    int seconds = (int) ((playPosition / 30.0f) * this.secondsPerSlide);
                    timeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                    int end = (int) ((images.size() - 1) * this.secondsPerSlide);
                    endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
                }
            }
        } catch (Exception e) {
            // On any failure the tick is skipped and Glide's request manager is fetched again.
            imageRequests = Glide.with(this);
        }
    }

    /**
     * Loads the selection and starts the preview. get(0) needs at least one selected picture, and
     * that first picture stays on screen until frames arrive.
     */
    public final void initData() {
        this.secondsPerSlide = this.app.getSecondsPerSlide();
        this.imageRequests = Glide.with(this);
        this.app = MyApplication.getInstance();
        this.images = this.app.getSelectedImages();
        for (int i = 0; i < this.images.size(); i++) {
            Log.i("print", "init: " + this.images.get(i).getName());
        }
        // Example: 5 pictures give a maximum of 120 ticks and, at 2.0 seconds per slide, an end
        // time of 00:08.
        this.seekBar.setMax((this.images.size() - 1) * 30);
        int end = (int) ((this.images.size() - 1) * this.secondsPerSlide);
        this.endTimeText.setText(String.format("%02d:%02d", end / 60, end % 60));
        this.imageRequests.load(this.app.getSelectedImages().get(0).imagePath).into(this.previewImage);
        // Makes sure a track exists. With no track chosen, the theme music is prepared on a thread
        // that calls play again when done.
        loadMusicTrack();
        // Starts the tick chain at once; a later play() from loadMusicTrack replaces it instead of
        // adding a second chain.
        this.playbackController.play();
    }

    /**
     * True when the earlier list is longer than the current selection or differs at any shared
     * index; pictures added at the end do not count. Example: [a, b] against [a, b, c] is false,
     * against [a, c] true. A true result also sets MyApplication.isImageChanged.
     */
    public final boolean hasSlidesChanged() {
        if (this.previousImages.size() > this.app.getSelectedImages().size()) {
            MyApplication.isImageChanged = true;
            return true;
        }
        for (int i = 0; i < this.previousImages.size(); i++) {
            if (!this.previousImages.get(i).imagePath.equals(this.app.getSelectedImages().get(i).imagePath)) {
                MyApplication.isImageChanged = true;
                return true;
            }
        }
        return false;
    }

    // Repeats the selected track in audio.txt until it covers the video length, then concatenates it
    public final void prepareAudio() {
        // The list and the output both live in MediaStorage.tempDir. appendAudioList writes to
        // this same audio.txt, so deleting it first keeps old lines out.
        this.audioListFile = new File(MediaStorage.tempDir, "audio.txt");
        // A Matroska audio file takes any codec the picked track has (MP3, AAC, Vorbis ...), so
        // the copies can be joined with -c copy.
        this.audioFile = new File(MediaStorage.tempDir, "audio.mka");
        this.audioFile.delete();
        this.audioListFile.delete();
        if (this.audioFile.exists()) {
            this.audioFile.delete();
        }
        // Without music, or with a track of unknown length, there is nothing to loop.
        if (MyApplication.selectedMusic == null || MyApplication.selectedMusic.duration <= 0) {
            return;
        }
        // Each pass appends one copy before testing, so the list ends with i + 1 copies for the
        // first i where i copies cover the video. Example: an 8 s video and a 3000 ms track pass
        // at i = 3 (8000 <= 9000) with 4 copies, 12 s for -t to cut. A 0 s video passes at i = 0
        // with one copy.
        int i = 0;
        while (true) {
            appendAudioList(String.format("file '%s'", MyApplication.selectedMusic.path));
            if (this.totalSeconds * 1000.0f <= MyApplication.selectedMusic.duration * i) {
                Process process = null;
                try {
                    // -c copy joins the copies without re-encoding. The process's stderr is read
                    // into the log until it ends, and the process is destroyed afterwards whatever
                    // happened.
                    process = Runtime.getRuntime().exec(new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-f", "concat", "-safe", "0", "-i", this.audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", this.audioFile.getAbsolutePath()});
                    while (!ProcessUtils.isProcessCompleted(process)) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            Log.i("audio", readLine);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ProcessUtils.destroyProcess(process);
                }
                return;
            }
            i++;
        }
    }

    public final void loadFonts() {
        // Lists the assets fonts folder on every call and prefixes each name with fonts/, so
        // Typeface.createFromAsset can open it; a tap on an entry applies the font only.
        try {
            this.fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.fontNames != null) {
            for (int i = 0; i < this.fontNames.length; i++) {
                this.fontNames[i] = "fonts/" + this.fontNames[i];
            }
            FontAdapter fontAdapter = new FontAdapter(this.fontNames, this);
            this.fontList.setAdapter(fontAdapter);
            fontAdapter.setListener(new FontAdapter.OnFontClickListener() {
                @Override
                public void onItemClick(View view, String fontPath) {
                    AnimationActivity1.this.applyTextStyle("", fontPath, "");
                }
            });
        }
    }

    public final void startCreateVideo() {

        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        this.handler.removeCallbacks(this.playbackController);
        this.mergeMode = true;
        new CreateVideoTask().execute();
    }

    public final void pauseMusic() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public final void resumeMusic() {
        // Music resumes only once the loading view is gone; before that, updatePlayback starts it
        // on the first tick.
        if (this.loadingView.getVisibility() != View.VISIBLE) {
            if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.start();
            }
        }
    }

    public void prepareMusic() {
        // Replaces mediaPlayer with a looping player for the app's current music path. With no
        // music data stored, the old player stays.
        MusicData musicData = this.app.getMusicData();
        if (musicData != null) {
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(musicData.path));
            this.mediaPlayer.setLooping(true);
            try {
                this.mediaPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void resetAll() {
        // Drops all frames and caches and starts over: playback stops, the temp files are deleted
        // and the loader shows until the first tick.
        MyApplication.isImageChanged = false;
        MyApplication.videoImages.clear();
        this.handler.removeCallbacks(this.playbackController);
        this.playbackController.stop();
        Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                // Glide requires clearDiskCache to run off the main thread, hence the new thread;
                // clearMemory above must run on it.
                Glide.get(AnimationActivity1.this.getApplicationContext()).clearDiskCache();
            }
        }.start();
        MediaStorage.deleteTempFiles();
        this.imageRequests = Glide.with(this);
        this.loadingView.setVisibility(View.VISIBLE);
        loadMusicTrack();
    }

    public final void seekMusic() {
        // Turns playPosition into milliseconds and wraps by the track length, matching the looping
        // player. Example: 90 ticks at 2.0 seconds per slide is 6000 ms; on a 5000 ms track the
        // seek goes to 1000 ms.
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.seekTo(((int) (((this.playPosition / 30.0f) * this.secondsPerSlide) * 1000.0f)) % this.mediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public final void toggleTextAlign() {
        // The tag cycles 1 center, 2 left, 3 right, and the icon follows; only textPreview's
        // gravity changes.
        if (this.alignIcon.getTag().equals(1)) {
            this.textPreview.setGravity(Gravity.LEFT);
            this.alignIcon.setImageResource(R.drawable.icalignleft);
            this.alignIcon.setTag(2);
        } else if (this.alignIcon.getTag().equals(2)) {
            this.textPreview.setGravity(Gravity.RIGHT);
            this.alignIcon.setImageResource(R.drawable.icalignright);
            this.alignIcon.setTag(3);
        } else if (this.alignIcon.getTag().equals(3)) {
            this.textPreview.setGravity(Gravity.CENTER);
            this.alignIcon.setImageResource(R.drawable.iccentertextalignment);
            this.alignIcon.setTag(1);
        }
    }

    public final void toggleTextShadow() {
        // Flips the tag between 0 and 1 and adds or removes the same black shadow, radius 1.6 and
        // offset 4 by 4, on preview and input. The Done handler reads the tag to repeat the shadow
        // on the rendered text.
        if (this.circleIcon.getTag().equals(0)) {
            this.circleIcon.setImageResource(R.drawable.iccirclepressed);
            this.circleIcon.setTag(1);
            this.textPreview.setShadowLayer(1.6f, 4.0f, 4.0f, Color.BLACK);
            this.textInput.setShadowLayer(1.6f, 4.0f, 4.0f, Color.BLACK);
        } else if (this.circleIcon.getTag().equals(1)) {
            this.circleIcon.setTag(0);
            this.circleIcon.setImageResource(R.drawable.iccircle);
            this.textPreview.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            this.textInput.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
    }

    public void loadMusicTrack() {
        // With a chosen track the preview just plays. Otherwise the current transition's music
        // resource is copied to temp.mp3 off the UI thread, its length is read, and the UI thread
        // then builds the player and plays.
        if (MyApplication.isMusicSelected) {
            this.playbackController.play();
        } else {
            new Thread() {
                @Override
                public void run() {
                    TransitionType transitionType = MyApplication.selectedTransition;
                    try {
                        MediaStorage.musicDir.mkdirs();
                        File file = new File(MediaStorage.musicDir, "temp.mp3");

                        if (file.exists()) {
                            MediaStorage.deleteFile(file);
                        }
                        InputStream input = AnimationActivity1.this.getResources().openRawResource(transitionType.getMusicRes());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        final MusicData musicData = new MusicData();
                        musicData.path = file.getAbsolutePath();
                        musicData.duration = mediaPlayer.getDuration();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                musicData.duration = player.getDuration();
                                player.stop();
                            }
                        });
                        AnimationActivity1.this.app.setMusicData(musicData);
                    } catch (Exception unused) {
                    }
                    // Runs even when the copy failed, so playback starts with whatever music data
                    // the app holds.
                    AnimationActivity1.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AnimationActivity1.this.prepareMusic();
                            AnimationActivity1.this.playbackController.play();

                        }
                    });
                }
            }.start();
        }
    }

    public final void initFrames() {
        // Index 0 is the None entry that onGifSelected turns into clearing the frame; each other
        // entry passes its drawable as both GifItem resources.
        this.frameItems = new ArrayList<>();
        this.frameItems.add(new GifItem(1,R.drawable.frame_none_selected,R.drawable.frame_none_selected,"None"));

        this.frameItems.add(new GifItem(1,R.drawable.canvas_1,R.drawable.canvas_1,"Balloon"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_2,R.drawable.canvas_2,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_3,R.drawable.canvas_3,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_4,R.drawable.canvas_4,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_5,R.drawable.canvas_5,"Deer"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_6,R.drawable.canvas_6,"Deer"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_7,R.drawable.canvas_7,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_8,R.drawable.canvas_8,"Balloon"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_9,R.drawable.canvas_9,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_10,R.drawable.canvas_10,"Deer"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_11,R.drawable.canvas_11,"Stamp"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_12,R.drawable.canvas_12,"Stamp"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_13,R.drawable.canvas_13,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_14,R.drawable.canvas_14,"Stamp"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_15,R.drawable.canvas_15,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_16,R.drawable.canvas_16,"Deer"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_17,R.drawable.canvas_17,"Pink"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_18,R.drawable.canvas_18,"Ribbon"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_19,R.drawable.canvas_19,"Pink"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_20,R.drawable.canvas_20,"Ribbon"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_21,R.drawable.canvas_21,"Box"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_22,R.drawable.canvas_22,"Deer"));
        this.frameItems.add(new GifItem(1,R.drawable.canvas_23,R.drawable.canvas_23,"Pink"));

    }


    public final void runFfmpegWithProgress() {
        // Runs ffmpegCommand for the single-pass export. stderr is read line by line until the
        // process ends, so its pipe never fills; parseFinalProgress posts each time stamp, and the
        // returned percent is logged rescaled to 25..100. Example: 40 percent logs 40 * 75 / 100 +
        // 25 = 55.
        try {
            for (String arg : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + arg);
            }

            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(this.ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    Log.e("process", readLine);
                    Log.e("per", "" + (int) (parseFinalProgress(readLine) * 75.0f / 100.0f + 25.0f));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed whatever happened, and the field keeps it for the succeeded
            // check.
            ProcessUtils.destroyProcess(this.ffmpegProcess);
        }
    }


    public final void runFfmpeg() {
        // Same loop for the two-pass export, with parseProgress posting the updates. Both passes
        // run through here, so processDone is already 1 during the watermark pass.
        try {
            for (String arg : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + arg);
            }

            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(this.ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    parseProgress(readLine);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(this.ffmpegProcess);
            this.processDone = 1;
        }
    }



    public final void saveWatermark() {
        // Writes watermarkBitmap as tmp.png in VideoEditor/TMPIMG on external storage, replacing
        // an older copy, and records its path. With no bitmap, or on any write error, tmpImagePath
        // keeps its earlier value.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File watermarkFile = new File(folder, "tmp.png");
        if (watermarkFile.exists()) {
            watermarkFile.delete();
        }
        try {
            if (this.watermarkBitmap != null) {
                Log.e("print", "store: " + this.watermarkBitmap);
                FileOutputStream fileOutputStream = new FileOutputStream(watermarkFile);
                this.watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                this.tmpImagePath = watermarkFile.getAbsolutePath();
                Log.e("print", "store: " + this.tmpImagePath);
            }
        } catch (Exception unused) {
        }
    }

    public final void hideAllPanels() {
        // Hides all seven panels, cancels their running animations and sets every panel button
        // back to bg_light; each button's listener then highlights itself again.
        this.colorList.setVisibility(View.GONE);
        this.animationList.setVisibility(View.GONE);
        this.themeList.setVisibility(View.GONE);
        this.addMusicLayout.setVisibility(View.GONE);
        this.durationList.setVisibility(View.GONE);
        this.stickerList.setVisibility(View.GONE);
        this.addTextLayout.setVisibility(View.GONE);
        this.colorList.clearAnimation();
        this.animationList.clearAnimation();
        this.themeList.clearAnimation();
        this.addMusicLayout.clearAnimation();
        this.durationList.clearAnimation();
        this.stickerList.clearAnimation();
        this.addTextLayout.clearAnimation();
        this.animationButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.textButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.musicButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.stickerButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.frameButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.durationButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.effectButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }


    @Override
    public void onGifSelected(int position) {
        // Position 0 clears frameImage through resource 0; any other position shows that item's
        // getId() value as a drawable. The adapter is then redrawn.
        setFrameImage(position == 0 ? 0 : frameItems.get(position).getId());
        gifAdapter.notifyDataSetChanged();
    }

    public void setFrameImage(int resId) {
        this.frameImage.setImageResource(resId);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public final void captureAndAddSticker() {
        // Flattens stickerFrame as it is drawn right now into one bitmap and saves it as the
        // sticker PNG the export commands overlay.
        this.frameBitmap = captureViewCopy(this.stickerFrame);
        saveSticker(this.frameBitmap);
    }

    public final void initCreateDialog() {
        // Builds the full-screen create dialog once. Its close image dismisses it, and its save_ad
        // layout starts CreateVideoTask with whatever mergeMode holds.
        this.createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.createDialog.setContentView(R.layout.dailog_create);
        this.createDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes every key event except Back key-up, which falls through to the dialog's
                // own handling.
                return keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP;
            }
        });
        LinearLayout linearLayout = (LinearLayout) this.createDialog.findViewById(R.id.save_ad);
        ((ImageView) this.createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CreateVideoTask().execute();
            }
        });

    }

    public final void bindClickListeners() {
        // Back, Done and the preview area are all handled by onClick; the seek bar reports to this
        // activity.
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Renders the video in the background: audio loop, wait for the frame service, concat list,
     * command choice and ffmpeg run. onPostExecute then shares the file or hands over to
     * ShareVideoTask.
     */
    public class CreateVideoTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable full-screen progress dialog; its text and bar are stored in
            // progressText and progressBar, where the static getters reach them.
            progressDialog = new Dialog(AnimationActivity1.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            FrameLayout adLayout = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();

        }

        @Override
        public String doInBackground(String... params) {
            // The video's length: one slide duration per gap between slides. Example: slideDuration
            // 2.0 with 5 images gives 8.0 s. This value sizes the audio loop, the -t limit and every
            // progress percentage, so it must be set before prepareAudio runs.
            totalSeconds = MyApplication.slideDuration * (app.getSelectedImages().size() - 1);

            // Needs totalSeconds from the line above and MyApplication.selectedMusic, which also
            // decides whether the commands get audio.
            prepareAudio();

            // Blocks this background thread until the frame service is cancelled or no longer
            // listed as running; only then is videoImages read for the list.
            while (!ImageCreatorService.cancelled && AnimationActivity1.this.isServiceRunning(ImageCreatorService.class)) {

            }

            Log.e("isImageComplate", "createVideo: " + ImageCreatorService.cancelled);

            // The old list is removed, then rebuilt with one file line per frame path.
            new File(MediaStorage.tempDir, "video.txt").delete();
            // Sorting orders the path strings, and that order is the frame order in the video.
            Collections.sort(MyApplication.videoImages);

            for (int i = 0; i < MyApplication.videoImages.size(); i++) {
                appendVideoList(String.format("file '%s'", MyApplication.videoImages.get(i)));
            }

            // The output folder on external storage is named by the folder_name string; its temp
            // subfolder is created too.
            videoOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);


            if (!new File(videoOutputPath + "/" + ProcessUtils.tempFolder).exists()) {
                new File(videoOutputPath + "/" + ProcessUtils.tempFolder).mkdirs();
            }

            File outputDir = new File(videoOutputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }


            // Without mergeMode the single-pass output goes into the temp subfolder.
            if (!mergeMode) {
                videoOutputPath = outputDir.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ImgVid_" + System.currentTimeMillis() + ".mp4";

                // In every command the concat list is read at 30 / slideDuration frames per
                // second, for example 15.0 at 2.0 seconds, and written at 30. A sticker PNG is
                // overlaid at 0:0, and music adds audioFile, -t totalSeconds and stereo audio.
                if (MyApplication.selectedMusic == null) {
                    if (app.getStickerPath() != null && !app.getStickerPath().equals("")) {
                        ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", app.getStickerPath(), "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoOutputPath};
                    } else {
                        ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoOutputPath};
                    }
                } else {
                    // Any frame value other than -1 is decoded as a drawable resource, cropped to
                    // the video size when it differs and saved as MediaStorage.frameFile.
                    if (app.getFrameRes() != -1) {
                        framePath = MediaStorage.frameFile.getAbsolutePath();
                        if (new File(framePath).exists()) {
                            new File(framePath).delete();
                        }
                        try {
                            Bitmap frame = BitmapFactory.decodeResource(getResources(), app.getFrameRes());
                            if (frame.getWidth() != MyApplication.videoWidth || frame.getHeight() != MyApplication.videoHeight) {
                                frame = BitmapUtils.cropToFill(frame, MyApplication.videoWidth, MyApplication.videoHeight);
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(MediaStorage.frameFile);
                            frame.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            frame.recycle();
                            System.gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (app.getStickerPath() != null && !app.getStickerPath().equals("")) {
                            // With frame and sticker, the filter graph lays the frame over the
                            // slides, then the sticker over that result; audioFile becomes input
                            // 3.
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", MediaStorage.frameFile.getAbsolutePath(), "-i", app.getStickerPath(), "-filter_complex", "[0:v][1:v]overlay=0:0 [tmp];[tmp][2:v]overlay=0:0", "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        } else {
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", MediaStorage.frameFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        }
                    } else {
                        if (app.getStickerPath() != null && !app.getStickerPath().equals("")) {
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", app.getStickerPath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        } else {
                            // Plain case: slides plus looped audio, cut to totalSeconds.
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        }
                    }
                }
            } else {
                // With mergeMode the first pass writes straight to the output folder, and
                // ShareVideoTask writes the watermarked copy beside it.
                videoOutputPath = outputDir.getAbsolutePath() + "/ImgVid_" + System.currentTimeMillis() + ".mp4";
                if (MyApplication.selectedMusic == null) {
                    if (app.getStickerPath() != null && !app.getStickerPath().equals("")) {

                        ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration,
                                "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", app.getStickerPath(),
                                "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt",
                                "yuv420p", videoOutputPath};
                    } else {
                        ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration,
                                "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(),
                                "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                                videoOutputPath};
                    }

                } else {
                    if (app.getFrameRes() != -1) {
                        framePath = MediaStorage.frameFile.getAbsolutePath();
                        if (new File(framePath).exists()) {
                            new File(framePath).delete();
                        }
                        try {
                            Bitmap frame = BitmapFactory.decodeResource(getResources(), app.getFrameRes());
                            if (frame.getWidth() != MyApplication.videoWidth || frame.getHeight() != MyApplication.videoHeight) {
                                frame = BitmapUtils.cropToFill(frame, MyApplication.videoWidth, MyApplication.videoHeight);
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(MediaStorage.frameFile);
                            frame.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            frame.recycle();
                            System.gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        videoOutputPath = outputDir.getAbsolutePath() + "/ImgVid_" + System.currentTimeMillis() + ".mp4";
                        if (app.getStickerPath() != null && !app.getStickerPath().equals("")) {
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", MediaStorage.frameFile.getAbsolutePath(), "-i", app.getStickerPath(), "-filter_complex", "[0:v][1:v]overlay=0:0 [tmp];[tmp][2:v]overlay=0:0", "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};


                        } else {
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", MediaStorage.frameFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        }
                    } else {
                        if (app.getStickerPath() != null && !app.getStickerPath().equals("")) {
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", app.getStickerPath(), "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        } else {
                            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-r", "" + 30.0f / MyApplication.slideDuration, "-f", "concat", "-safe", "0", "-i", getVideoListFile().getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + totalSeconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoOutputPath};
                        }
                    }
                }

            }
            // Progress differs by mode: the single pass reports through parseFinalProgress, the
            // two-pass export through parseProgress.
            if (!mergeMode) {
                runFfmpegWithProgress();
            } else {
                runFfmpeg();
            }

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputFilePath);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed run dismisses the dialog and ends the export here.
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                progressDialog.dismiss();
                Toast.makeText(AnimationActivity1.this, "Images to video failed", Toast.LENGTH_SHORT).show();
                return;
            }
            outputFilePath = videoOutputPath;
            // Registers the new file with the media scanner.
            MediaScannerConnection.scanFile(AnimationActivity1.this.getApplicationContext(), new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if (!mergeMode) {
                boolean hasDialog = progressDialog != null;
                if (progressDialog.isShowing() & hasDialog) {
                    progressDialog.dismiss();
                }
                shareUri = Uri.parse(outputFilePath);
                // Request code 99 brings the result back to onActivityResult, which finishes this
                // screen on RESULT_OK.
                startActivityForResult(new Intent(AnimationActivity1.this, ShareActivity.class).setData(shareUri), 99);
                clearTempFiles();
            } else {
                videoOutputPath = outputFilePath;
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoOutputPath);
                // The watermark position in ShareVideoTask is derived from the video's width and
                // height.
                videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                // Integer.parseInt needs the retriever to report both sizes.
                videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Second pass: the watermark.
                new ShareVideoTask().execute();
            }
        }
    }


    // Overlays the watermark logo on the bottom-right corner of the created video
    public class ShareVideoTask extends AsyncTask<Void, Integer, Void> {

        public ShareVideoTask() {
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {

            outputFolder = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);

            File outputDir = new File(outputFolder);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            // From here on outputFolder holds the final MP4 path, not a folder.
            outputFolder = outputDir.getAbsolutePath() + "//ImagVid_" + System.currentTimeMillis() + ".mp4";

            // The movie filter loads the PNG at tmpImagePath and overlays it at (videoWidth -
            // logoWidth, videoHeight - logoHeight), so its bottom-right corner meets the frame's.
            // Example: 720 by 1280 with the 125 by 50 logo gives overlay=595:1230. -y lets ffmpeg
            // overwrite an existing file, and -t keeps the length at totalSeconds.
            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", videoOutputPath, "-vf",
                    "movie=" + tmpImagePath + " [watermark]; [in][watermark] overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight) + " [out]",
                    "-t", "" + totalSeconds, outputFolder};
            runFfmpeg();
            Log.e("print", "onCreate: " + (videoWidth - logoWidth));
            Log.e("print", "onCreate: " + (videoHeight - logoHeight));
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputFilePath);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Same failure handling as the first pass.
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                progressDialog.dismiss();
                Toast.makeText(AnimationActivity1.this, "Images to video failed", Toast.LENGTH_SHORT).show();
                return;
            }
            outputFilePath = outputFolder;
            MediaScannerConnection.scanFile(AnimationActivity1.this.getApplicationContext(), new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean hasDialog = progressDialog != null;
            if (progressDialog.isShowing() & hasDialog) {
                progressDialog.dismiss();
            }
            shareUri = Uri.parse(outputFilePath);
            startActivityForResult(new Intent(AnimationActivity1.this, ShareActivity.class).setData(shareUri), 99);
            // Deletes the files in the temp folder named by ProcessUtils before clearing
            // MediaStorage's temp folders.
            File folder = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (folder.isDirectory()) {
                String[] list = folder.list();
                for (String name : list) {
                    new File(folder, name).delete();
                }
            }
            clearTempFiles();
        }
    }

    public final int parseProgress(String line) {
        // Returns lastProgress for lines without time=. Otherwise each stamp found is turned into
        // seconds, posted through postProgress and made into a percent of totalSeconds, the last
        // one winning.
        Matcher matcher = Pattern.compile(this.timeRegex).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return this.lastProgress;
        }
        int percent = 0;
        while (matcher.find()) {
            String group = matcher.group();
            // The substring starts right after "time=" and splits into hours, minutes and seconds.
            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
            // Example: time=00:01:05.50 gives 0 * 3600 + 1 * 60 + 5.5 = 65.5 seconds, which at
            // totalSeconds 131 is 50 percent.
            float seconds = Float.parseFloat(split[0]) * 3600.0f + Float.parseFloat(split[1]) * 60.0f + Float.parseFloat(split[2]);
            percent = (int) ((seconds * 100.0f) / this.totalSeconds);
            postProgress(seconds);
        }
        this.lastProgress = percent;
        return percent;
    }


    public final int parseFinalProgress(String line) {
        // Same parsing, but the percent and the posted value use totalSeconds + 2 as the whole.
        // Example: 65.5 s of 131 + 2 gives 49.
        Matcher matcher = Pattern.compile(this.timeRegex).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            return this.lastProgress;
        }
        int percent = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
            float seconds = Float.parseFloat(split[0]) * 3600.0f + Float.parseFloat(split[1]) * 60.0f + Float.parseFloat(split[2]);
            percent = (int) ((seconds * 100.0f) / (this.totalSeconds + 2.0f));
            postFinalProgress(seconds);
        }
        this.lastProgress = percent;
        return percent;
    }

    public final void postProgress(float seconds) {
        // Posted to the main looper, so ProgressUpdater runs on the UI thread. It receives seconds
        // * 50 / totalSeconds, half the percentage: 25 for 65.5 of 131 s.
        new Handler(Looper.getMainLooper()).post(new ProgressUpdater(this, (seconds * 50.0d) / this.totalSeconds, seconds));
    }


    public final void postFinalProgress(float seconds) {
        // Posted to the main looper, with the full percentage of totalSeconds + 2: about 49.2 for
        // 65.5 of 131 s.
        new Handler(Looper.getMainLooper()).post(new FinalProgressUpdater(this, (seconds * 100.0d) / (this.totalSeconds + 2.0f), seconds));
    }

    public final void deleteRecursive(File file) {
        // Acts only on directories: it empties one depth first and then deletes it. A plain file
        // passed in is left alone.
        if (file.isDirectory()) {
            for (String name : file.list()) {
                File child = new File(file, name);
                if (child.isDirectory()) {
                    deleteRecursive(child);
                    child.delete();
                } else {
                    child.delete();
                }
            }
            file.delete();
        }
    }

    public final void applyTextStyle(String color, String fontPath, String unused) {
        // An empty colour or font path leaves that attribute as it is. A non-empty colour must be
        // a form Color.parseColor accepts, or it throws IllegalArgumentException. The colour also
        // goes into textColor, which the Done handler renders with; the third argument is never
        // read.
        if (!color.equals("")) {
            this.textPreview.setTextColor(Color.parseColor(color));
            this.textInput.setTextColor(Color.parseColor(color));
            this.textColor = Color.parseColor(color);
        }
        if (!fontPath.equals("")) {

            this.textPreview.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
            this.textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
        }
    }

    public final boolean isServiceRunning(Class<?> cls) {
        // Compares the class name with every service that ActivityManager reports as running.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void addSticker(int resId) {
        // Adds a sticker overlay from a drawable resource: the other overlays leave edit mode, and
        // the new view goes into stickerFrame, stickerLayers and overlays and becomes the sticker
        // in edit.
        this.editModeListener.resetEditMode();
        final StickerOverlayView stickerView = new StickerOverlayView(this);
        this.stickerResId = resId;
        stickerView.setImageResource(this.stickerResId);
        stickerView.setOperationListener(new StickerOverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                overlays.remove(stickerView);
                stickerFrame.removeView(stickerView);
                stickerLayers.remove(stickerView);
            }

            @Override
            public void onTop(StickerOverlayView overlayView) {
                // Raising moves the entry to the end of overlays; an entry already last stays
                // where it is.
                int indexOf = overlays.indexOf(overlayView);
                if (indexOf == overlays.size() - 1) {
                    return;
                }
                View removed = overlays.remove(indexOf);
                overlays.add(overlays.size(), removed);
            }

            @Override
            public void onEdit(StickerOverlayView overlayView) {
                editModeListener.resetEditMode();
                stickerOverlay.setInEdit(false);
                stickerOverlay = overlayView;
                stickerOverlay.setInEdit(true);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // addView below is given full-frame params for the view.
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        this.stickerFrame.addView(stickerView, layoutParams);
        this.stickerLayers.add(new StickerLayer(stickerView, this.stickerCount - 1, true, true));
        this.overlays.add(stickerView);
        setCurrentSticker(stickerView);
    }

    public final void setCurrentSticker(StickerOverlayView stickerView) {
        // Only one sticker is in edit mode at a time: the previous current sticker leaves edit
        // mode first.
        StickerOverlayView current = this.stickerOverlay;
        if (current != null) {
            current.setInEdit(false);
        }
        this.stickerOverlay = stickerView;
        stickerView.setInEdit(true);
    }

    public final void setCurrentTextOverlay(TextOverlayView textOverlayView) {
        // Same rule for text overlays: the previous one leaves edit mode before the new one enters
        // it.
        TextOverlayView current = this.textOverlay;
        if (current != null) {
            current.setInEdit(false);
        }
        this.textOverlay = textOverlayView;
        textOverlayView.setInEdit(true);
    }

    public final Bitmap captureView(View view) {
        // Draws the view at its laid-out size into a new ARGB_8888 bitmap; a zero width or height
        // makes Bitmap.createBitmap throw.
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        view.draw(canvas);
        return createBitmap;
    }

    public final void saveSticker(Bitmap bitmap) {
        // Writes the flattened overlay bitmap as stickerimage.png in MediaStorage.tempDir, cropped
        // with BitmapUtils.cropToFill to the video size when the sizes differ, so overlay=0:0
        // covers the frames exactly. The app's sticker path is set only after a successful write.
        if (!MediaStorage.tempDir.exists()) {
            MediaStorage.tempDir.mkdirs();
        }
        String fileName = "stickerimage" + ".png";
        if (new File(MediaStorage.tempDir, fileName).exists()) {
            new File(MediaStorage.tempDir, fileName).delete();
        }
        File file = new File(MediaStorage.tempDir, fileName);
        file.renameTo(file);
        String path = MediaStorage.tempDir.getAbsolutePath() + "/" + fileName;
        this.stickerPath = path;
        Bitmap cropped = bitmap.getWidth() != MyApplication.videoWidth || bitmap.getHeight() != MyApplication.videoHeight
                ? BitmapUtils.cropToFill(bitmap, MyApplication.videoWidth, MyApplication.videoHeight) : bitmap;
        try {
            OutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            MediaScannerConnection.scanFile(this, new String[]{this.stickerPath}, new String[]{"image/*"}, null);
            this.app.setStickerPath(this.stickerPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void appendVideoList(String line) {
        // Appends one line to video.txt in tempDir, creating the folder and file as needed, and
        // points the static videoListFile at it. To start a fresh list, the file must be deleted
        // first.
        if (!MediaStorage.tempDir.exists()) {
            MediaStorage.tempDir.mkdirs();
        }
        videoListFile = new File(MediaStorage.tempDir, "video.txt");
        if (!videoListFile.exists()) {
            try {
                videoListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(videoListFile, true));
            bufferedWriter.append(line);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void appendAudioList(String line) {
        // Appends one line to audio.txt in tempDir, creating the folder and file as needed;
        // prepareAudio deletes the file before each new list.
        if (!MediaStorage.tempDir.exists()) {
            MediaStorage.tempDir.mkdirs();
        }
        File file = new File(MediaStorage.tempDir, "audio.txt");
        Log.d("FFMPEG", "File append audio " + line);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.append(line);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Bitmap captureViewCopy(View view) {
        // Same drawing as captureView, used for flattening stickerFrame.
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    /**
     * The preview timer, posted on handler. pause() sets paused, play() clears it, and run() posts
     * itself again only while it is false. A tick already queued when pause() is called still runs
     * once.
     */
    public class PlaybackController implements Runnable {
        public boolean paused;

        public PlaybackController() {
            this.paused = false;
        }

        @Override
        public void run() {
            // One tick: draw a frame, then post again after secondsPerSlide * 50 ms unless paused;
            // 2.0 seconds per slide gives a 100 ms tick.
            AnimationActivity1.this.updatePlayback();
            if (!this.paused) {
                AnimationActivity1.this.handler.postDelayed(AnimationActivity1.this.playbackController, Math.round(AnimationActivity1.this.secondsPerSlide * 50.0f));
            }
        }

        public boolean isPaused() {
            // Read by the preview area's click handler to choose between play and pause.
            return this.paused;
        }

        public void pause() {
            // Stops further ticks and music, then fades the play/pause icon in over 500 ms and
            // leaves it visible.
            this.paused = true;
            AnimationActivity1.this.pauseMusic();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            AnimationActivity1.this.playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    AnimationActivity1.this.playPauseView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Drops any queued tick before posting the next one, so a second call keeps a single tick
         * chain running.
         */
        public void play() {
            this.paused = false;
            AnimationActivity1.this.resumeMusic();
            AnimationActivity1.this.handler.removeCallbacks(AnimationActivity1.this.playbackController);
            AnimationActivity1.this.handler.postDelayed(AnimationActivity1.this.playbackController, Math.round(AnimationActivity1.this.secondsPerSlide * 50.0f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    AnimationActivity1.this.playPauseView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationActivity1.this.playPauseView.setVisibility(View.INVISIBLE);
                }
            });
            AnimationActivity1.this.playPauseView.startAnimation(alphaAnimation);
        }

        /**
         * Pause and rewind. pause() ends the chain, the position returns to 0, and the player is
         * stopped and rebuilt by prepareMusic, because a stopped MediaPlayer must be prepared
         * again before start.
         */
        public void stop() {
            pause();
            AnimationActivity1.this.playPosition = 0;
            if (AnimationActivity1.this.mediaPlayer != null) {
                AnimationActivity1.this.mediaPlayer.stop();
            }
            AnimationActivity1.this.prepareMusic();
            AnimationActivity1.this.seekBar.setProgress(AnimationActivity1.this.playPosition);
        }
    }

}
