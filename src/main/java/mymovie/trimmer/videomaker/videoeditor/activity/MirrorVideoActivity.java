/*
 * Turns a trimmed range of one video into a mirrored clip by building an ffmpeg argument array and
 * running it as a child process. The user picks one of four layouts with the mode buttons and a
 * range on the K4LVideoTrimmer, then saves. ProcessVideoTask renders the mirror. Without the logo,
 * the output goes straight into the app folder. With the logo, the output goes to a temp file, and
 * SaveVideoTask then overlays tmp.png in the bottom-right corner. Both tasks share the activity's
 * fields (folderPath, outputPath, ffmpegCommand, ffmpegProcess, startPos, duration), so a save
 * handler must fill startPos and duration before a task starts. Progress is parsed from ffmpeg's
 * stderr and posted to the main thread; a successful render opens ShareActivity.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.ProcessUtils;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

public class MirrorVideoActivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener, OnK4LVideoListener {
    /**
     * Length of the selected range, endPos minus startPos. It becomes ffmpeg's -t value and the
     * denominator of every progress percentage.
     */
    public long duration;
    /**
     * True selects the two-pass path: mirror into a temp file, then overlay the logo. False writes
     * the mirrored clip directly as the final file.
     */
    public boolean withWatermark = false;
    /**
     * Argument array for the next ffmpeg run. ProcessVideoTask or SaveVideoTask overwrites it just
     * before calling runFfmpeg or runFfmpegWithProgress.
     */
    public String[] ffmpegCommand;
    /**
     * Set only after a successful pass. It names the temp file that the logo pass reads, or the
     * final file handed to ShareActivity.
     */
    public String outputPath;
    /**
     * Source video path from the "song" extra. It stays null when the extra is absent, and every
     * save handler checks it first.
     */
    public String videoPath;

    /**
     * Left trimmer position, copied at save time and passed unchanged as ffmpeg's -ss value.
     */
    public long startPos;

    /**
     * Right trimmer position, copied at save time; only used to compute duration.
     */
    public long endPos;
    public InterstitialAd interstitialAd;
    public K4LVideoTrimmer trimmer;
    public LinearLayout backLayout;
    public LinearLayout saveLayout;
    public Dialog saveDialog;
    public Uri outputUri;
    public Button bottomButton;
    /**
     * Reused for two things: first the output directory, then the full path of the file the
     * current pass writes. Read it only after the matching task has assigned the file path.
     */
    public String folderPath;
    /**
     * Decoded once in onCreate. It is both the source of logoWidth and logoHeight and the bitmap
     * written to tmp.png.
     */
    public Bitmap logoBitmap;
    /**
     * Logo size in pixels. SaveVideoTask subtracts these from the frame size so the logo's right
     * and bottom edges meet the frame's.
     */
    public int logoWidth;
    public int logoHeight;

    /**
     * Layout choice, 1 to 4, mapped in ProcessVideoTask: 1 right-left, 2 left-right, 3 top-bottom,
     * 4 vertical flip. Starts at 1.
     */
    public int mode = 1;
    public Button leftButton;
    public Button rightButton;
    public Button topButton;

    public Dialog processDialog;
    public RoundedHorizontalProgressBar progressBar;
    public TextView percentText;
    /**
     * Filled from the intermediate file's width (key 18) and height (key 19), not from a position.
     * The logo is then placed at width minus logoWidth, height minus logoHeight.
     */
    public int watermarkX;
    public int watermarkY;
    /**
     * The most recent ffmpeg process. Each onPostExecute passes it to ProcessUtils.succeeded to
     * decide between the share screen and the failure toast.
     */
    public Process ffmpegProcess;
    /**
     * Path of the written tmp.png. It stays null unless saveLogoToFile finished writing it, and
     * SaveVideoTask embeds it in the movie= source.
     */
    public String watermarkPath = null;

    /**
     * Bitmap that saveLogoToFile writes; onCreate points it at the logo before calling that
     * method.
     */
    public Bitmap bitmapToSave = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        // setupAd must run before requestInterstitial, because requestInterstitial does nothing
        // while interstitialAd is null.
        setupAd(this);
        requestInterstitial();
        // setupViews assigns trimmer and readIntentSong sets videoPath, so both must run before
        // setupTrimmer, which hands videoPath to the trimmer and does nothing while trimmer or
        // videoPath is null.
        setupViews();
        readIntentSong();
        setupTrimmer();
        loadFirstFrame();


        // The four layout buttons work as a radio group. Each click stores its mode, resets all
        // four backgrounds to bg_light and then highlights itself.
        rightButton = (Button) findViewById(R.id.btnright);
        leftButton = (Button) findViewById(R.id.btnleft);
        topButton = (Button) findViewById(R.id.btntop);
        bottomButton = (Button) findViewById(R.id.btnbottom);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mode = 1;
                resetButtonBackgrounds();
                rightButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                resetButtonBackgrounds();
                leftButton.setBackground(getResources().getDrawable(R.drawable.bg_pink));
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 3;
                resetButtonBackgrounds();
                topButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 4;
                resetButtonBackgrounds();
                bottomButton.setBackground(getResources().getDrawable(R.drawable.bg_purple));
            }
        });
        // The logo is decoded and written to tmp.png here, in advance, so the logo pass can refer
        // to it by path.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        bitmapToSave = logoBitmap;
        saveLogoToFile();
        // Only builds the options dialog; onWatermarkClick is what shows it.
        showSaveDialog();


    }


    /**
     * The listener asks for a fresh ad each time one is closed, so a later showInterstitial can
     * find a loaded ad. The ad unit id comes from StartActivity's static adConfig.
     */
    public final void setupAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                MirrorVideoActivity.this.requestInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }


    /**
     * Reads a frame from videoPath inside a catch-all. An unreadable or null path ends here
     * silently instead of crashing onCreate.
     */
    public final void loadFirstFrame() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this.videoPath);
            Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime();
            int height = frameAtTime.getHeight();
            int width = frameAtTime.getWidth();
        } catch (Exception e) {

        }
    }

    /**
     * Writes bitmapToSave as PNG to VideoEditor/TMPIMG/tmp.png under external storage. Any
     * exception is swallowed, and watermarkPath then keeps its previous value.
     */
    public final void saveLogoToFile() {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(new StringBuilder(String.valueOf(absolutePath)).append("/VideoEditor/TMPIMG/").toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        // An older tmp.png is deleted first, so the file reflects the bitmap written now.
        File file2 = new File(file, "tmp.png");
        if (file2.exists()) {
            file2.delete();
        }
        try {
            if (this.bitmapToSave != null) {
                Log.e("print", "store: " + this.bitmapToSave);
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                // PNG is lossless, so the quality argument of 90 has no effect on the stored
                // pixels.
                this.bitmapToSave.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Boolean.valueOf(true);
                this.watermarkPath = file2.getAbsolutePath();
                Log.e("print", "store: " + this.watermarkPath);
            }
        } catch (Exception unused) {


        }
    }

    /**
     * Registers this activity as both trimmer listeners; a null trimmer or videoPath makes the
     * whole setup a no-op.
     */
    public final void setupTrimmer() {
        if (this.trimmer != null && this.videoPath != null) {
            this.trimmer.setMaxDuration(3600);
            this.trimmer.setMinDuration(1000);
            this.trimmer.setOnTrimVideoListener(this);
            this.trimmer.setOnK4LVideoListener(this);
            this.trimmer.setVideoPath(this.videoPath);
            this.trimmer.setOnProgressCallback(new ProgressListener());
            this.trimmer.setOnCompleteCallback(new CompleteListener());
            this.trimmer.onDetachVideo();
        }
    }

    /**
     * Skipped when an ad is already loaded, so a loaded but unshown ad is not replaced by a new
     * request.
     */
    public final void requestInterstitial() {
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows nothing if no ad has finished loading yet.
     */
    public final void showInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }


    /**
     * Request code 99 is the ShareActivity launch. When it returns RESULT_OK (-1), this screen
     * forwards OK to its caller and closes.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == -1 && i == 99) {
            setResult(-1);
            finish();
        }
    }

    /**
     * Leaving by back always reports RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        setResult(-1);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                return;

            // The main save button always takes the logo path. It stores the trimmer range first,
            // because the builders read startPos and duration.
            case R.id.mirror_save:
                if (this.videoPath != null) {
                    this.startPos = (long) this.trimmer.getLeftPos();
                    this.endPos = (long) this.trimmer.getRightPos();
                    this.duration = this.endPos - this.startPos;
                    // A zero difference from the trimmer blocks rendering with a toast; otherwise
                    // the task starts with the range just stored.
                    if (this.trimmer.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        this.withWatermark = true;
                        new ProcessVideoTask().execute(new String[0]);
                    }
                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
        }
    }

    /**
     * Prepares a full-screen translucent dialog that offers closing or saving without the logo.
     * setLayout(-1, -1) makes its window match the screen in both directions.
     */
    public final void showSaveDialog() {
        this.saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.saveDialog.setContentView(R.layout.dailog_create);
        this.saveDialog.getWindow().setLayout(-1, -1);
        this.saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int kc, KeyEvent ev) {
                // Swallow every key except the release of the back key
                if (kc != KeyEvent.KEYCODE_BACK || ev.getAction() != 1) {
                    return true;
                }
                // Returning false for the back release lets the dialog's default back handling
                // run.
                return false;
            }
        });
        ((ImageView) this.saveDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the dialog; no render starts.
                MirrorVideoActivity.this.saveDialog.dismiss();
            }
        });

        ((LinearLayout) this.saveDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves without the logo, even after the main save button has set withWatermark.
                MirrorVideoActivity.this.withWatermark = false;
                new ProcessVideoTask().execute(new String[0]);
            }
        });

    }

    /**
     * Binds the back and save layouts to onClick and finds the trimmer. This must run before
     * setupTrimmer, which needs trimmer to be non-null.
     */
    public void setupViews() {
        this.backLayout = (LinearLayout) findViewById(R.id.back);
        this.saveLayout = (LinearLayout) findViewById(R.id.mirror_save);
        this.saveLayout.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
        this.trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        this.trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                // Validates the range the same way as the main save button, but shows the no-logo
                // dialog instead of rendering at once.
                if (MirrorVideoActivity.this.videoPath != null) {
                    MirrorVideoActivity.this.startPos = (long) MirrorVideoActivity.this.trimmer.getLeftPos();
                    MirrorVideoActivity.this.endPos = (long) MirrorVideoActivity.this.trimmer.getRightPos();
                    MirrorVideoActivity.this.duration = MirrorVideoActivity.this.endPos - MirrorVideoActivity.this.startPos;
                    if (MirrorVideoActivity.this.trimmer.getDiffrence() == 0) {
                        Toast.makeText(MirrorVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MirrorVideoActivity.this.saveDialog.show();
                    return;
                }
                Toast.makeText(MirrorVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The "song" extra carries the source video path. Without it, videoPath stays null and the
     * save handlers only show a toast.
     */
    public void readIntentSong() {
        if (getIntent().getStringExtra("song") != null) {
            this.videoPath = getIntent().getStringExtra("song");
        }
    }


    /**
     * Key 24 is MediaMetadataRetriever's rotation key, for example "90". A missing value gives 0,
     * and Integer.valueOf throws on non-numeric text.
     */
    public static int getRotation(String str) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(str);
        String extractMetadata = mediaMetadataRetriever.extractMetadata(24);
        if (extractMetadata == null) {
            return 0;
        }
        return Integer.valueOf(extractMetadata).intValue();
    }

    public boolean isLargerThanDimensions(String str, int i, int i2) {
        Point videoSize = getVideoSize(new File(str));
        // The video counts as larger only when one side exceeds i and the other exceeds i2, in
        // either orientation. Example: 1920x1080 gives true, but exactly 1280x720 gives false,
        // since neither side is strictly larger. A null size gives false.
        if (videoSize == null || ((videoSize.x <= i || videoSize.y <= i2) && (videoSize.y <= i || videoSize.x <= i2))) {
            return false;
        }
        return true;
    }

    /**
     * Key 19 is the video height and key 18 the width, so x holds the height and y the width.
     * isLargerThanDimensions tests both orientations, so this order does not change its answer.
     * Returns null when either value is missing.
     */
    public Point getVideoSize(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        String extractMetadata = mediaMetadataRetriever.extractMetadata(19);
        String extractMetadata2 = mediaMetadataRetriever.extractMetadata(18);
        if (extractMetadata == null || extractMetadata2 == null) {
            return null;
        }
        Log.e("size", extractMetadata + " " + extractMetadata2);
        return new Point(Integer.parseInt(extractMetadata), Integer.parseInt(extractMetadata2));
    }

    /**
     * Resets all four layout buttons before one is highlighted, so only one ever shows as
     * selected.
     */
    public void resetButtonBackgrounds() {
        this.rightButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.leftButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.topButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
        this.bottomButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    /**
     * Original frame on top, vertically flipped copy below. For 1280x720, scale=-2:ih/2 gives
     * 640x360, pad=0:2*ih gives 640x720, and the flipped copy is overlaid at H/2=360. The -2 keeps
     * the width even, which pad needs (854x480 gives 428x240). Sources larger than 1280x720 are
     * scaled to width 640 instead.
     */
    public String[] buildTopBottomCommand(String str, String str2) {
        boolean isLargerThanDimensions = isLargerThanDimensions(str, 1280, 720);
        String str3 = "scale=-2:ih/2";
        // Large sources use fixed sizes instead of halving. For 1920x1080 at rotation 0,
        // scale=640:-1 gives 640x360, and padding gives 640x720.
        String str4 = isLargerThanDimensions ? "scale=640:-1" : str3;
        if (isLargerThanDimensions) {
            str3 = "scale=-1:640";
        }
        // Rotation 90 uses transpose=1 and 270 uses transpose=2, both followed by str3. Rotation
        // 180 uses transpose plus rotate=PI followed by str4. Any other value, including 0, skips
        // rotation. Example: 1920x1080 at 90 becomes 1080x1920, then scale=-1:640 gives 360x640.
        int rotation = getRotation(str);
        ArrayList arrayList = new ArrayList();
        arrayList.add("/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg");
        arrayList.add("-i");
        arrayList.add(str);
        arrayList.add("-filter_complex");
        if (rotation == 90) {
            arrayList.add("transpose=1," + str3 + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", "" + rotation);
        } else if (rotation == 180) {
            arrayList.add("transpose=1:landscape,rotate=PI," + str4 + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", "" + rotation);
        } else if (rotation != 270) {
            arrayList.add(str4 + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", "" + rotation);
        } else {
            arrayList.add("transpose=2," + str3 + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", "" + rotation);
        }
        // These encoder settings are shared by all four builders: libx264 with the ultrafast
        // preset and five threads, favouring render speed.
        arrayList.add("-vcodec");
        arrayList.add("libx264");
        arrayList.add("-strict");
        arrayList.add("experimental");
        arrayList.add("-threads");
        arrayList.add("5");
        arrayList.add("-preset");
        arrayList.add("ultrafast");
        // -ss and -t come after -i, so they act on the output. ffmpeg decodes from the start,
        // drops frames before startPos and stops after duration; it reads these bare numbers as
        // seconds.
        arrayList.add("-ss");
        arrayList.add("" + this.startPos);
        arrayList.add("-t");
        arrayList.add("" + this.duration);
        arrayList.add(str2);
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Builds the vertical-flip command, which is the top-bottom layout with the halves swapped.
     * split sends one copy to the label [bottom] and the other on to vflip. The flipped copy is
     * padded to double height and becomes the upper half, and the original is overlaid at H/2.
     * Scaling and rotation choices match buildTopBottomCommand.
     */
    public String[] buildVerticalFlipCommand(String str, String str2) {
        boolean isLargerThanDimensions = isLargerThanDimensions(str, 1280, 720);
        String str3 = isLargerThanDimensions ? "scale=640:-1" : "scale=-2:ih/2";
        String str4 = isLargerThanDimensions ? "scale=-1:640" : "scale=-2:ih/2";
        int rotation = getRotation(str);
        ArrayList arrayList = new ArrayList();
        arrayList.add("/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg");
        arrayList.add("-i");
        arrayList.add(str);
        arrayList.add("-filter_complex");
        if (rotation == 90) {
            arrayList.add("transpose=1," + str4 + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");
            new StringBuilder().append("").append(rotation);
        } else if (rotation == 180) {
            arrayList.add("transpose=1:landscape,rotate=PI," + str3 + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");
            new StringBuilder().append("").append(rotation);
        } else if (rotation != 270) {
            // Example at rotation 0: 1280x720 becomes 640x360 with scale=-2:ih/2, is padded to
            // 640x720, and the original lands at y=360.
            arrayList.add(str3 + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");
            new StringBuilder().append("").append(rotation);
        } else {
            arrayList.add("transpose=2," + str4 + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");
            new StringBuilder().append("").append(rotation);
        }
        arrayList.add("-vcodec");
        arrayList.add("libx264");
        arrayList.add("-strict");
        arrayList.add("experimental");
        arrayList.add("-threads");
        arrayList.add("5");
        arrayList.add("-preset");
        arrayList.add("ultrafast");
        arrayList.add("-ss");
        arrayList.add("" + this.startPos);
        arrayList.add("-t");
        arrayList.add("" + this.duration);
        arrayList.add(str2);
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Builds the left-right command: the original on the left and a horizontally flipped copy on
     * the right, side by side. Small sources are halved in width with scale=iw/2:-1, so 1280x720
     * becomes 640x360, pad=2*iw:0 gives 1280x360, and the hflip copy is overlaid at W/2=640. Large
     * sources use scale=640:-1.
     */
    public String[] buildLeftRightCommand(String str, String str2) {
        String str3 = "scale=iw/2:-1";
        boolean isLargerThanDimensions = isLargerThanDimensions(str, 1280, 720);
        if (isLargerThanDimensions) {
            str3 = "scale=640:-1";
        }
        String str4 = isLargerThanDimensions ? "scale=-1:640" : "scale=-1:ih/2";
        int rotation = getRotation(str);
        ArrayList arrayList = new ArrayList();
        arrayList.add("/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg");
        arrayList.add("-i");
        arrayList.add(str);
        arrayList.add("-filter_complex");
        if (rotation == 90) {
            // For rotated sources the height is halved instead (scale=-1:ih/2), or fixed at 640
            // for large sources, after transposing to upright.
            arrayList.add("transpose=1," + str4 + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        } else if (rotation == 180) {
            arrayList.add("transpose=1:landscape,rotate=PI," + str3 + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        } else if (rotation != 270) {
            arrayList.add(str3 + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        } else {
            arrayList.add("transpose=2," + str4 + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        }
        arrayList.add("-vcodec");
        arrayList.add("libx264");
        arrayList.add("-strict");
        arrayList.add("experimental");
        arrayList.add("-threads");
        arrayList.add("5");
        arrayList.add("-preset");
        arrayList.add("ultrafast");
        arrayList.add("-ss");
        arrayList.add("" + this.startPos);
        arrayList.add("-t");
        arrayList.add("" + this.duration);
        arrayList.add(str2);
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Builder for mode 1, the default selection: the horizontally flipped copy on the left, the
     * original on the right. Scaling and rotation handling match buildLeftRightCommand.
     */
    public String[] buildRightLeftCommand(String str, String str2) {
        String str3 = "scale=iw/2:-1";
        boolean isLargerThanDimensions = isLargerThanDimensions(str, 1280, 720);
        if (isLargerThanDimensions) {
            str3 = "scale=640:-1";
        }
        String str4 = isLargerThanDimensions ? "scale=-1:640" : "scale=-1:ih/2";
        int rotation = getRotation(str);
        ArrayList arrayList = new ArrayList();
        arrayList.add("/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg");
        arrayList.add("-i");
        arrayList.add(str);
        arrayList.add("-filter_complex");
        if (rotation == 90) {
            arrayList.add("transpose=1," + str4 + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        } else if (rotation == 180) {
            arrayList.add("transpose=1:landscape,rotate=PI," + str3 + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        } else if (rotation != 270) {
            // Example at rotation 0: 1280x720 becomes 640x360. The flipped copy is padded to
            // 1280x360 and keeps x=0, and the original from [right] is overlaid at x=640.
            arrayList.add(str3 + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        } else {
            arrayList.add("transpose=2," + str4 + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");
            new StringBuilder().append("").append(rotation);
        }
        arrayList.add("-vcodec");
        arrayList.add("libx264");
        arrayList.add("-strict");
        arrayList.add("experimental");
        arrayList.add("-threads");
        arrayList.add("5");
        arrayList.add("-preset");
        arrayList.add("ultrafast");
        arrayList.add("-ss");
        arrayList.add("" + this.startPos);
        arrayList.add("-t");
        arrayList.add("" + this.duration);
        arrayList.add(str2);
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Renders the mirror pass in the background. The dialog is built in onPreExecute, the command
     * is built and ffmpeg run in doInBackground, and onPostExecute branches to sharing or to the
     * logo pass.
     */
    public class ProcessVideoTask extends AsyncTask<String, String, String> {
        public ProcessVideoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the user stays on it until onPostExecute
            // dismisses it.
            MirrorVideoActivity.this.processDialog = new Dialog(MirrorVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            MirrorVideoActivity.this.processDialog.setContentView(R.layout.dialog_process);
            MirrorVideoActivity.this.processDialog.getWindow().setLayout(-1, -1);
            MirrorVideoActivity.this.processDialog.setCancelable(false);
            // The percent label and progress bar are stored on the activity, where code outside
            // this task can reach them while ffmpeg runs.
            MirrorVideoActivity.this.percentText = (TextView) MirrorVideoActivity.this.processDialog.findViewById(R.id.txtper);
            MirrorVideoActivity.this.progressBar = (RoundedHorizontalProgressBar) MirrorVideoActivity.this.processDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = (FrameLayout) MirrorVideoActivity.this.processDialog.findViewById(R.id.native_ad);
            MirrorVideoActivity.this.processDialog.show();
        }

        @Override
        public String doInBackground(String... strArr) {
            // folderPath first holds the app directory from the folder_name string. It is replaced
            // below by the output file path.
            MirrorVideoActivity.this.folderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + MirrorVideoActivity.this.getResources().getString(R.string.folder_name);
            // mkdirs on the temp subfolder also creates the app directory, so the second check
            // only matters if the first creation fails.
            if (!new File(MirrorVideoActivity.this.folderPath + "/" + ProcessUtils.tempFolder).exists()) {
                new File(MirrorVideoActivity.this.folderPath + "/" + ProcessUtils.tempFolder).mkdirs();
            }
            File file = new File(MirrorVideoActivity.this.folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The logo path writes a timestamped intermediate into the temp subfolder.
            // SaveVideoTask later writes the final file next to it in the app directory.
            if (MirrorVideoActivity.this.withWatermark) {
                MirrorVideoActivity.this.folderPath = file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/MirrorVid_" + System.currentTimeMillis() + ".mp4";
                if (MirrorVideoActivity.this.mode == 1) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildRightLeftCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else if (MirrorVideoActivity.this.mode == 2) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildLeftRightCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else if (MirrorVideoActivity.this.mode == 3) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildTopBottomCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else if (MirrorVideoActivity.this.mode == 4) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildVerticalFlipCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else {
                    MirrorVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MirrorVideoActivity.this.getApplicationContext(), "Select option", 1).show();
                        }
                    });
                }


            } else {
                // The no-logo path writes its timestamped file directly into the app directory as
                // the final output.
                MirrorVideoActivity.this.folderPath = file.getAbsolutePath() + "/MirrorVid_" + System.currentTimeMillis() + ".mp4";
                if (MirrorVideoActivity.this.mode == 1) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildRightLeftCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else if (MirrorVideoActivity.this.mode == 2) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildLeftRightCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else if (MirrorVideoActivity.this.mode == 3) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildTopBottomCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else if (MirrorVideoActivity.this.mode == 4) {
                    MirrorVideoActivity.this.ffmpegCommand = MirrorVideoActivity.this.buildVerticalFlipCommand(MirrorVideoActivity.this.videoPath, MirrorVideoActivity.this.folderPath);
                } else {
                    MirrorVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MirrorVideoActivity.this.getApplicationContext(), "Select option", 1).show();
                        }
                    });
                }
            }
            // The direct path uses full-scale progress parsing. The logo path uses runFfmpeg,
            // which posts half-scale values and sets processDone when it finishes.
            if (!MirrorVideoActivity.this.withWatermark) {
                MirrorVideoActivity.this.runFfmpegWithProgress();
            } else {
                MirrorVideoActivity.this.runFfmpeg();
            }
            System.out.println("input = " + MirrorVideoActivity.this.ffmpegCommand);
            System.out.println("output = " + MirrorVideoActivity.this.outputPath);
            return null;
        }


        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            // ProcessUtils.succeeded judges the finished process. On failure the dialog closes and
            // nothing is scanned or shared.
            if (!ProcessUtils.succeeded(MirrorVideoActivity.this.ffmpegProcess)) {
                MirrorVideoActivity.this.processDialog.dismiss();
                Toast.makeText(MirrorVideoActivity.this, "Mirror failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Direct path: the rendered file becomes outputPath and ShareActivity opens with
            // request 99, whose OK result closes this screen. folderPath names the file just
            // written; the intermediate of the logo pass is not listed, SaveVideoTask scans its
            // output.
            if (!MirrorVideoActivity.this.withWatermark) {
                MediaScannerConnection.scanFile(MirrorVideoActivity.this.getApplicationContext(), new String[]{MirrorVideoActivity.this.folderPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String str, Uri uri) {

                    }
                });
                boolean z = MirrorVideoActivity.this.processDialog != null;
                if (MirrorVideoActivity.this.processDialog.isShowing() & z) {
                    MirrorVideoActivity.this.processDialog.dismiss();
                }
                MirrorVideoActivity.this.outputPath = MirrorVideoActivity.this.folderPath;
                MirrorVideoActivity.this.outputUri = Uri.parse(MirrorVideoActivity.this.outputPath);
                MirrorVideoActivity.this.startActivityForResult(new Intent(MirrorVideoActivity.this, ShareActivity.class).setData(MirrorVideoActivity.this.outputUri), 99);
                MirrorVideoActivity.this.showInterstitial();
                return;
            }
            // The intermediate's width and height are read back from the rendered file because the
            // mirror filter changed its size. For example, 1280x720 in left-right mode becomes
            // 1280x360.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(MirrorVideoActivity.this.folderPath);
            MirrorVideoActivity.this.watermarkX = Integer.valueOf(mediaMetadataRetriever.extractMetadata(18)).intValue();
            MirrorVideoActivity.this.watermarkY = Integer.valueOf(mediaMetadataRetriever.extractMetadata(19)).intValue();
            try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            // outputPath names the intermediate, which SaveVideoTask reads as input; videoPath stays
            // the source for later saves.
            MirrorVideoActivity.this.outputPath = MirrorVideoActivity.this.folderPath;
            new SaveVideoTask().execute(new Void[0]);
        }
    }

    /**
     * Runs ffmpegCommand and drains its stderr line by line, logging each line and the percentage
     * mapped onto 25 to 100. The process is destroyed on both normal return and a thrown error. An
     * IOException is only printed, then falls through to the same cleanup.
     */
    public final void runFfmpegWithProgress() {
        try {
            for (String str : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            // Clearing the field before exec means a failed exec leaves null here, not the
            // previous run's process, for onPostExecute to judge.
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            // The inner loop reads stderr to end of stream, and the outer loop rechecks
            // completion. Draining the pipe keeps ffmpeg from stalling on a full stderr buffer.
            while (!ProcessUtils.isProcessCompleted(this.ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    Log.e("process", readLine);
                    // The percentage is squeezed into 25 to 100. A parsed value of 25 becomes
                    // 25*75/100+25 = 43.75, logged as 43.
                    Log.e("per", "" + (int) (parseProgress(readLine) * 75.0f / 100.0f + 25.0f));
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            ProcessUtils.destroyProcess(this.ffmpegProcess);
            throw th;
        }
        ProcessUtils.destroyProcess(this.ffmpegProcess);
    }

    /**
     * Same run-and-drain loop as runFfmpegWithProgress, but each line goes to parseProgressQuiet.
     * processDone is set to 1 after the process ends or throws. Both the mirror pass on the logo
     * path and the logo pass use it.
     */
    public final void runFfmpeg() {
        try {
            for (String str : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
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
                    parseProgressQuiet(readLine);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            ProcessUtils.destroyProcess(this.ffmpegProcess);
            this.processDone = 1;
            throw th;
        }
        ProcessUtils.destroyProcess(this.ffmpegProcess);
        this.processDone = 1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // prepared doubles as a "was paused" flag: onPause releases the player and sets it,
        // onResume re-prepares once and clears it; without a video there is nothing to prepare.
        if (trimmer.prepared && videoPath != null) {
            trimmer.prepareVideo(true);
        }

        trimmer.prepared = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmer.releasePlayer();
        trimmer.prepared = true;
    }

    /**
     * Parses every "time=" field in one stderr line into seconds, turns each into a percentage of
     * duration, and posts it. It returns the last percentage and stores it in lastProgress.
     */
    public final int parseProgress(String str) {
        Matcher matcher = Pattern.compile(this.timePattern).matcher(str);
        // Lines without "time=" return the previous percentage. A line containing "time=" that the
        // pattern does not match returns 0 and resets lastProgress to 0.
        if (TextUtils.isEmpty(str) || !str.contains("time=")) {
            Log.e("time", "not contain time " + str);
            return this.lastProgress;
        }
        int i = 0;
        while (matcher.find()) {
            String group = matcher.group();
            // The text after the last '=' is split on ':'. Example: "time=00:00:05.00" gives
            // 0*3600 + 0*60 + 5.0 = 5 seconds.
            String[] split = group.substring(group.lastIndexOf(61) + 1).split(":");
            float floatValue = (Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f) + Float.valueOf(split[2]).floatValue();
            Log.e("time", "totalSecond:" + floatValue);
            long j = this.duration;
            // With duration 20, 5 seconds gives 100*5/20 = 25. The float division is truncated to
            // an int.
            i = (int) ((((float) 100) * floatValue) / ((float) j));
            Log.e("time", "endPos:" + j);
            postProgress(floatValue);
        }

        this.lastProgress = i;
        return i;
    }

    /**
     * Last percentage returned by either parser. Lines without a time field return it again, so
     * the reported value does not drop back to zero.
     */
    public int lastProgress;
    // Matches the "time=hh:mm:ss.xx" progress field of ffmpeg's output
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Same parsing as parseProgress without logging. Each value is posted through
     * postSecondPassProgress instead of postProgress.
     */
    public final int parseProgressQuiet(String str) {
        Matcher matcher = Pattern.compile(this.timePattern).matcher(str);
        if (TextUtils.isEmpty(str) || !str.contains("time=")) {
            return this.lastProgress;
        }
        int i = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String[] split = group.substring(group.lastIndexOf(61) + 1).split(":");
            float floatValue = (Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f) + Float.valueOf(split[2]).floatValue();
            i = (int) ((((float) 100) * floatValue) / ((float) this.duration));
            postSecondPassProgress(floatValue);
        }
        this.lastProgress = i;
        return i;
    }

    /**
     * 0 while the first ffmpeg pass runs; runFfmpeg sets it to 1, after which MirrorSecondPassUpdater
     * shifts values into 50–100.
     */
    public int processDone = 0;

    /**
     * Converts elapsed seconds into a percentage of duration as a double, for example 5 of 20
     * gives 25.0. It posts to the main looper because the caller runs on the task's background
     * thread.
     */
    public final void postProgress(float f) {
        double d2 = (double) f;
        Double.isNaN(d2);
        double d3 = (double) this.duration;
        Double.isNaN(d3);
        new Handler(Looper.getMainLooper()).post(new MirrorProgressPoster(this, (100.0d * d2) / d3, f));
    }

    /**
     * Posts half the percentage, so a full duration maps to 50. For example 10 of 20 seconds gives
     * 25.0, also on the main looper.
     */
    public final void postSecondPassProgress(float seconds) {
        new Handler(Looper.getMainLooper()).post(new MirrorSecondPassPoster(this, (seconds * 50.0d) / this.duration, seconds));
    }

    /**
     * Trimmer callback with no action here; rendering starts only from the save buttons.
     */
    @Override
    public void onTrimDone() {
    }


    /**
     * Empty callback handed to the trimmer in setupTrimmer; it adds no behaviour.
     */
    public class CompleteListener implements CompleteCallback {
    }


    /**
     * Empty callback handed to the trimmer in setupTrimmer; it adds no behaviour.
     */
    public class ProgressListener implements ProgressCallback {
    }

    /**
     * Logo pass: it reads the intermediate named by outputPath and overlays tmp.png. It writes the
     * final file, shares it, and then empties the temp directory.
     */
    public class SaveVideoTask extends AsyncTask<Void, Integer, Void> {
        public SaveVideoTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // The final file goes into the app directory with its own timestamped name, so it
            // never collides with the intermediate in the temp subfolder.
            MirrorVideoActivity.this.folderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + MirrorVideoActivity.this.getResources().getString(R.string.folder_name);
            File file = new File(MirrorVideoActivity.this.folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            MirrorVideoActivity.this.folderPath = file.getAbsolutePath() + "/MirrorVid_" + System.currentTimeMillis() + ".mp4";
            MirrorVideoActivity mCreateVideoActivity = MirrorVideoActivity.this;
            // -y lets ffmpeg overwrite an existing file, and movie= loads tmp.png as the overlay
            // source. Example: a 1280x360 intermediate and a 120x40 logo give overlay=1160:320,
            // the bottom-right corner. There is no -ss because the intermediate already starts at
            // the trim start.
            mCreateVideoActivity.ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", MirrorVideoActivity.this.outputPath, "-vf", "movie=" + MirrorVideoActivity.this.watermarkPath + " [watermark]; [in][watermark] overlay=" + (MirrorVideoActivity.this.watermarkX - MirrorVideoActivity.this.logoWidth) + ":" + (MirrorVideoActivity.this.watermarkY - MirrorVideoActivity.this.logoHeight) + " [out]", "-t", "" + MirrorVideoActivity.this.duration, MirrorVideoActivity.this.folderPath};
            MirrorVideoActivity.this.runFfmpeg();
            System.out.println("input = " + MirrorVideoActivity.this.ffmpegCommand);
            System.out.println("output = " + MirrorVideoActivity.this.outputPath);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Same failure handling as the mirror pass: close the progress dialog, toast, and stop
            // before sharing or cleanup.
            if (!ProcessUtils.succeeded(MirrorVideoActivity.this.ffmpegProcess)) {
                MirrorVideoActivity.this.processDialog.dismiss();
                Toast.makeText(MirrorVideoActivity.this, "Mirror failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Scanning registers the final file with the media store so other apps can list it;
            // the completion callback does nothing.
            MediaScannerConnection.scanFile(MirrorVideoActivity.this.getApplicationContext(), new String[]{MirrorVideoActivity.this.folderPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {

                }
            });
            boolean z = MirrorVideoActivity.this.processDialog != null;
            if (MirrorVideoActivity.this.processDialog.isShowing() & z) {
                MirrorVideoActivity.this.processDialog.dismiss();
            }
            // outputPath now names the final file, whose URI ShareActivity receives under request
            // code 99.
            MirrorVideoActivity.this.outputPath = MirrorVideoActivity.this.folderPath;
            MirrorVideoActivity.this.outputUri = Uri.parse(MirrorVideoActivity.this.outputPath);
            MirrorVideoActivity.this.startActivityForResult(new Intent(MirrorVideoActivity.this, ShareActivity.class).setData(MirrorVideoActivity.this.outputUri), 99);
            MirrorVideoActivity.this.showInterstitial();
            // After sharing starts, every file in the temp directory named by ProcessUtils is
            // deleted. The isDirectory check keeps file.list() from being called on a missing
            // folder.
            File file = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                for (String file2 : file.list()) {
                    new File(file, file2).delete();
                }
            }
        }
    }

    /**
     * Empty interface that CompleteListener implements for the trimmer's completion hook.
     */
    public interface CompleteCallback {
    }

    /**
     * Empty interface that ProgressListener implements for the trimmer's progress hook.
     */
    public interface ProgressCallback {
    }


}
