/*
 * Lets the user pick a range of a video on a timeline and writes that range to a new MP4 by
 * running an ffmpeg binary as a child process. The video path comes from the "song" intent extra,
 * and the trimmer view supplies the left and right positions. These become leftPos, rightPos and
 * trimDuration just before a task starts. Two AsyncTasks build the command: one copies both
 * streams unchanged, the other re-encodes video with a PNG logo drawn in the corner. Both run
 * executeFfmpeg in the background, which feeds ffmpeg's time stamps to the progress dialog. On
 * success the file goes to the media scanner and to ShareActivity, and an OK result from there
 * closes this screen too.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.ProcessUtils;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

/**
 * Acts as click listener for the back and create bars and as both trimmer listener types; the
 * public fields are shared between the UI thread and the background tasks, which write
 * ffmpegCommand, ffmpegProcess and outputPath for onPostExecute to read.
 */
public class TrimmingActivity extends AppCompatActivity implements View.OnClickListener, K4LVideoListener , OnK4LVideoListener {
    public LinearLayout btnBack;
    public K4LVideoTrimmer videoTrimmer;
    public String videoPath;
    /**
     * Trim bounds are read from the trimmer right before a task starts; trimDuration = rightPos -
     * leftPos is both the -t argument and the divisor for progress, so leftPos 2000 and rightPos
     * 7000 give 5000.
     */
    public long rightPos, leftPos, trimDuration;
    public Uri outputUri;
    public String outputPath;
    public String outputFolder;
    /**
     * Set by whichever task ran last; ffmpegProcess keeps its reference after the run so
     * onPostExecute can ask whether it succeeded.
     */
    public String[] ffmpegCommand;
    public int videoWidth, videoHeight;
    /**
     * Pixel size of the decoded logo, subtracted from the video size to place the overlay.
     */
    public int watermarkWidth, watermarkHeight;
    /**
     * Absolute path of the PNG written by saveWatermarkBitmap; while it is null the watermark trim
     * is refused.
     */
    public String watermarkPath = null;
    public Dialog progressDialog;
    public Process ffmpegProcess;
    public double progressPercent;
    /**
     * Matches text like time=00:01:23.45 in ffmpeg's stderr; the dot is unescaped, so any
     * character is accepted in that position.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last value returned by parseProgress, handed back again for lines without a time stamp.
     */
    public int lastProgress=0;
    public LinearLayout toolbarCreate;
    public Dialog createDialog;
    /**
     * Static, so it is shared by every instance; saveWatermarkBitmap sets it after the PNG is
     * written.
     */
    public static  Boolean read= false;
    public RoundedHorizontalProgressBar progressBar;
    public TextView progressText;
    public Bitmap watermarkBitmap = null;
    public Bitmap logoBitmap;
    public InterstitialAd interstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimvideo);
        // The interstitial must exist before loadInterstitialAd runs, since that method does
        // nothing while the field is null.
        setupInterstitialAd(this);
        loadInterstitialAd();
        MyApplication.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));
        setupViews();
        // The path has to be read before setupTrimmer, which skips all setup when videoPath is
        // null.
        readVideoPathFromIntent();
        setupTrimmer();
        loadVideoFrame();

        setupCreateDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is released while paused, and prepared is set as a marker so onResume knows
        // it must prepare the video again.
        videoTrimmer .releasePlayer();
        videoTrimmer.prepared = true;
    }
    @Override
    public void onResume() {
        super.onResume();
           // Re-prepares only after a pause released the player; the flag is cleared afterwards so
           // a resume without a pause does not prepare twice.
           if(videoTrimmer.prepared && videoPath != null){
            videoTrimmer.prepareVideo(true);
        }
    videoTrimmer.prepared = false;

    }


    /**
     * Builds the full-screen dialog opened from the timeline's watermark area; its save button
     * runs the plain copy trim, which draws no logo.
     */
    public final void setupCreateDialog() {
        createDialog = new Dialog(TrimmingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // only the release of the back key is passed on, every other key is consumed
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });

        LinearLayout save_ad=createDialog.findViewById(R.id.save_ad);
         save_ad.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // A difference of zero from the trimmer is treated as no selection, so no task is
                 // started.
                 if(videoTrimmer.getDiffrence()==0){
                     Toast.makeText(TrimmingActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                 }else {
                     // Uses leftPos and trimDuration as last set by the watermark click handler
                     // that opened this dialog.
                     new CopyTrimTask().execute();
                 }

             }
         });


        ImageView closedialog=createDialog.findViewById(R.id.closedialog);
        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });
    }




    /**
     * Declares no methods; instances of the nested classes below are passed to the trimmer's
     * progress and complete setters.
     */
    public interface OnProgressCallback {
    }

    public interface OnCompleteCallback {
    }

    public class ProgressCallback implements OnProgressCallback {
    }

    public class CompleteCallback implements OnCompleteCallback {
    }


    @Override
    public void onBackPressed() {
        // RESULT_OK is returned whether or not anything was saved.
        setResult(RESULT_OK);
        finish();
    }

    public  void setupViews() {

        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        toolbarCreate = (LinearLayout) findViewById(R.id.toolbar_create);
        toolbarCreate.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        videoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));
        // Tapping the watermark area stores the current bounds and opens the create dialog when a
        // range is selected.
        videoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {

                if (videoPath != null) {
                    leftPos = videoTrimmer.getLeftPos();
                    rightPos = videoTrimmer.getRightPos();
                    trimDuration = rightPos - leftPos;

                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(TrimmingActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        createDialog.show();
                    }
                } else {
                    Toast.makeText(TrimmingActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The app logo becomes the watermark; its size is kept for the overlay offset, and it is
        // written to a PNG at once so watermarkPath is set before any trim.
        logoBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_edit_logo);
        watermarkWidth = logoBitmap.getWidth();
        watermarkHeight = logoBitmap.getHeight();
        watermarkBitmap = logoBitmap;
        saveWatermarkBitmap();
    }

    @Override
    public void onClick(View view) {
        // Only the back bar and the create bar are handled, and other ids return early. The create
        // bar runs the watermark trim after checking, in order, for a video path, a nonzero range
        // and a stored watermark PNG.
        int id = view.getId();
        if (id != R.id.btn_back) {
            if (id != R.id.toolbar_create) {
                return;
            }

            if (videoPath != null) {
                leftPos = videoTrimmer.getLeftPos();
                rightPos = videoTrimmer.getRightPos();
                trimDuration = rightPos - leftPos;
                if (videoTrimmer.getDiffrence() == 0) {
                    Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                } else if (watermarkPath == null) {
                    Toast.makeText(this, "Trim failed", Toast.LENGTH_SHORT).show();
                } else {
                    new WatermarkTrimTask().execute();
                }
            } else {
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
            }



        } else {
            onBackPressed();
        }
    }

    public  void readVideoPathFromIntent() {
        // When the extra is absent, videoPath stays null, which makes setupTrimmer and every trim
        // action bail out.
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }


    }

    public final void loadVideoFrame() {
        // Decodes a frame and reads its size; any exception, including a null frame or a missing
        // path, is swallowed.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            Bitmap bitmap = media.getFrameAtTime();
            int vidHeight = bitmap.getHeight();
            int vidWidth = bitmap.getWidth();
        } catch (Exception e) {
        }
    }

    public final void setupTrimmer() {
        if (videoTrimmer != null && videoPath != null) {

            videoTrimmer.setMaxDuration(3600);
            videoTrimmer.setMinDuration(1000);
            // This activity receives both trimmer callback types.
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(videoPath);
            videoTrimmer.setOnProgressCallback(new ProgressCallback());
            videoTrimmer.setOnCompleteCallback(new CompleteCallback());
            // The real video size is read from metadata so the overlay can be placed inside the
            // frame; a missing key yields null, and Integer.valueOf then throws, which is not
            // caught here.
            MediaMetadataRetriever retiver=new MediaMetadataRetriever();
            retiver.setDataSource(videoPath);
            String width=retiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height=retiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoWidth=Integer.valueOf(width);
            videoHeight=Integer.valueOf(height);
            // release declares IOException, which is ignored.
            try { retiver.release(); } catch (IOException e) { }

        }
    }
    @Override
    public void onVideoPrepared() {
    }

    public final void showInterstitialAd() {


        // Shown only when an ad is already loaded; otherwise nothing happens and no retry is made
        // here.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }


    }

    public final void loadInterstitialAd() {
        // A new ad is requested only when none is loaded, so repeated calls never replace a ready
        // ad.
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    public final void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        // The ad unit id comes from StartActivity.adConfig, which has to be non-null by the time
        // this activity is created.
        interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an ad is dismissed, the next one is requested so a later save can show it.
                loadInterstitialAd();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }
        });

    }

    ArrayList<String> createPaths = new ArrayList<>();

    /**
     * Runs ffmpegCommand synchronously on the calling thread, so it is only called from
     * doInBackground. ffmpeg reports its status on stderr, which is read line by line, and each
     * line goes through parseProgress, which posts the UI updates. The process is destroyed in
     * finally, and the field keeps the reference for onPostExecute.
     */
    public final void executeFfmpeg() {
        try {
            for (String l : ffmpegCommand) {
                Log.e("print", "showProgress: " + l);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            // The outer loop opens a new reader while ProcessUtils reports the process still
            // running; the inner loop ends when stderr reaches end of stream.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {

                BufferedReader reader = new BufferedReader(new
                        InputStreamReader(ffmpegProcess.getErrorStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                  float per=  parseProgress(line);
                    // Scales the parsed percent into the range 25 to 100, so 40 becomes
                    // 40*75/100+25 = 55; the scaled value is only logged.
                    per=per*75/100;
                    per+=25;
                    int per1=(int)per;
                    Log.e("per", per1+"");
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    /**
     * Both streams are copied, so no video or audio is re-encoded.
     */
    public class CopyTrimTask extends AsyncTask<Void, Integer, Void> {

        public CopyTrimTask() {
        }

        @Override
        public void onPreExecute() {
            // The progress views are kept in fields because updateProgress drives them from ffmpeg
            // output.
            progressDialog = new Dialog(TrimmingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            FrameLayout native_ad = progressDialog.findViewById(R.id.native_ad);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Void doInBackground(Void... voids) {

            // Output goes in a folder on external storage named by the folder_name string
            // resource, created if missing.
            outputFolder = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);


            File dest = new File(outputFolder);
            if (!dest.exists()) {
                dest.mkdirs();
            }
            // The millisecond timestamp makes each output name distinct; the doubled slash
            // resolves to a single separator.
            outputPath = dest.getAbsolutePath() + "//TrimVid_" + System.currentTimeMillis() + ".mp4";

            // -y lets ffmpeg overwrite without asking; leftPos and trimDuration are passed as the
            // start and length.
            ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy", "-ss", "" + leftPos, "-t", "" + trimDuration, outputPath};


            executeFfmpeg();

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputPath);

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // On failure only the progress dialog closes and a toast appears; the create dialog
            // stays open so the user can try again.
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                progressDialog.dismiss();
                Toast.makeText(TrimmingActivity.this, "Trim failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The media scanner receives the new file.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // Both dialogs are closed before moving on to the share screen.
            boolean showing = (progressDialog != null) & progressDialog.isShowing();
            if (showing) {
                progressDialog.dismiss();
            }
            showing = (createDialog != null) & createDialog.isShowing();
            if (showing) {
                createDialog.dismiss();
            }

            // ShareActivity receives the trimmed file as its data.
            outputUri = Uri.parse(outputPath);
            // Request code 99 is matched in onActivityResult to close this screen when sharing
            // ends with OK.
            startActivityForResult(new Intent(TrimmingActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAd();
        }
    }

    /**
     * Writes watermarkBitmap to a fixed tmp.png under VideoEditor/TMPIMG on external storage,
     * deleting any previous copy first, and on success sets read and watermarkPath. Any exception
     * is swallowed and leaves watermarkPath unchanged, so the create bar then reports Trim failed.
     */
    public final void saveWatermarkBitmap() {

        String strMyImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor"
                + "/TMPIMG/";

        File dest = new File(strMyImagePath);
        if (!dest.exists()) {
            dest.mkdirs();
        }

        File tmp = new File(dest, "tmp" +  ".png");
        if (tmp.exists()) {
            tmp.delete();
        }
        try {
            if (watermarkBitmap != null) {
                Log.e("print", "store: " + watermarkBitmap);
                FileOutputStream fOut = new FileOutputStream(tmp);

                // PNG is lossless, so the quality value 90 is ignored.
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);

                fOut.flush();
                fOut.close();
                read = true;
                watermarkPath = tmp.getAbsolutePath();
                Log.e("print", "store: " + watermarkPath);
            }


        } catch (Exception e) {
        }
    }
    /**
     * Follows the same flow as CopyTrimTask, but video is re-encoded so the logo can be drawn on
     * it, while audio is still copied.
     */
    public class WatermarkTrimTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(TrimmingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            progressDialog.setCancelable(false);
            progressDialog.show();

            FrameLayout layout = progressDialog.findViewById(R.id.native_ad);
            // A native ad is requested into the dialog's placeholder while the trim runs.
            loadNativeAd(layout);
        }

        @Override
        public Void doInBackground(Void... voids) {

            outputFolder = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File outFolder = new File(outputFolder);
            if (!outFolder.exists()) {
                outFolder.mkdirs();
            }
            outputPath = outFolder.getAbsolutePath() + "//TrimVid_" + System.currentTimeMillis() + ".mp4";
            // the watermark is placed in the bottom-right corner of the video
            int x = videoWidth - watermarkWidth;
            int y = videoHeight - watermarkHeight;
             // movie= loads the PNG as a second source and overlay draws it at x:y; a 1280x720
             // video with a 200x80 logo gives overlay=1080:640.
             ffmpegCommand = new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", videoPath, "-acodec", "copy",
                    "-vf", "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay="+x+":"+y+" [out]"
                    , "-ss", "" + leftPos, "-t", "" + trimDuration, outputPath};



            executeFfmpeg();
            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + outputPath);

            return null;

        }

        @Override
        public void onPostExecute(Void aVoid) {


            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                progressDialog.dismiss();
                Toast.makeText(TrimmingActivity.this, "Trim failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The media scanner receives the new file.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            boolean showing = (progressDialog != null) & progressDialog.isShowing();
            if (showing) {
                progressDialog.dismiss();
            }
            showing = (createDialog != null) & createDialog.isShowing();
            if (showing) {
                createDialog.dismiss();
            }

            outputUri = Uri.parse(outputPath);
            startActivityForResult(new Intent(TrimmingActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAd();
        }


    }

    /**
     * Lines without time= return the previous result unchanged. Each match is turned into seconds,
     * so time=00:01:30.50 gives 0*3600 + 1*60 + 30.5 = 90.5, and the percent is
     * seconds*100/trimDuration, truncated to int. updateProgress runs for every match, but only
     * the last one is kept. A line holding time= with no full match stores 0.
     */
    public final int parseProgress(String line) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        // The loop returns on its first pass, so it acts as an if.
        while (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return lastProgress;
        }
        int p = 0;
        while (matcher.find()) {
            String temp = matcher.group();
            int equalIndex = temp.lastIndexOf('=') + 1;
            String time = temp.substring(equalIndex);
            String[] times = time.split(":");
            float totalSecond = Float.valueOf(times[0]) * 60 * 60 + Float.valueOf(times[1]) * 60 + Float.valueOf(times[2]);
            Log.e("time", "totalSecond:" + totalSecond);
            p = (int) (totalSecond * 100 / trimDuration);
            Log.e("time", "endPos:" + trimDuration);
            updateProgress(totalSecond);
        }

        lastProgress = p;
        return lastProgress;
    }

    /**
     * Called from the ffmpeg thread, so the view changes are posted to the main looper.
     * progressPercent is a shared field read when the runnable runs, so a newer value than the one
     * computed here may be shown.
     */
    public final void updateProgress(final float progress) {
        progressPercent = progress * 100.0 / (double) trimDuration;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The bar animates between the elapsed seconds and the percent; the inner
                // runOnUiThread runs immediately because this already runs on the main thread.
                progressBar.animateProgress((int) progress, 0, (int) progressPercent);
                TrimmingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("" + (int) progressPercent);
                    }
                });
            }
        };
        mainHandler.post(myRunnable);

    }

    /**
     * Requests a content ad and, when one arrives, inflates the native layout, fills it and
     * replaces the container's children; a failed load leaves the container unchanged.
     */
    public void loadNativeAd(FrameLayout container) {
        AdLoader.Builder builder = new AdLoader.Builder(this, StartActivity.adConfig.getAdMobNative());
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeAd) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_native, null);

                populateNativeAd(nativeAd, adView);
                container.removeAllViews();
                container.addView(adView);
            }
        });

        // Video assets in the ad start with sound on.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(false)
                        .build()).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorId) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view so the library can attribute clicks and
     * impressions, then copies the ad's text, first image and logo into those views.
     */
    public void populateNativeAd(NativeContentAd nativeAd, NativeContentAdView adView) {

        TextView attribution = adView.findViewById(R.id.contentad_headline);
        TextView mAdvertiser = adView.findViewById(R.id.sponsored_label);
        TextView mBody = adView.findViewById(R.id.contentad_body);
        TextView mDetails = adView.findViewById(R.id.contentad_advertiser);
        TextView callToAction = adView.findViewById(R.id.contentad_call_to_action);
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<NativeAd.Image> images = nativeAd.getImages();

        // Only the first image is used; with no images the image view keeps whatever the layout
        // gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE rather than GONE keeps the logo's space in the layout.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 99 comes from the share screen opened after a trim; an OK result there closes this
        // screen with OK as well, and any other result returns the user here.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
