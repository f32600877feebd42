/*
 * Lets the user pick a range of a video, reverse it with an ffmpeg binary run as a child process,
 * and either keep its audio reversed or unreversed, drop it, or replace it with a slice of a
 * picked track, with an optional logo overlay. onCreate reads the source path from the "song"
 * extra, reads the video's frame size, writes the logo to a temporary PNG and builds the export
 * dialog. The save button runs ReverseSaveTask, which always chains into a watermark task. The
 * dialog's button runs ReverseEditTask, which either finishes directly or chains into
 * MergeAudioTask. Every task writes the shared ffmpegCommand, outputFilePath, videoPath and
 * ffmpegProcess fields, runs ffmpeg on a background thread and, once the chain succeeds, opens
 * ShareActivity with the final file.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import audio.SelectedAudioState;
import audiorange.AudioRangeHolder;

import listeners.K4LVideoListener;
import listeners.OnK4LVideoListener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.audiofile.AudioSliceSeekBar;
import mymovie.trimmer.videomaker.videoeditor.audiofile.SelectAudio;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import mymovie.trimmer.videomaker.videoeditor.vidtrim.K4LVideoTrimmer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Registered with the trimmer as both its trim listener and its video listener in
 * setupVideoTrimmer. Its lifecycle callbacks release and re-prepare the trimmer's player.
 */
public class ReverseVideoActivity extends AppCompatActivity implements K4LVideoListener, OnK4LVideoListener {
    /**
     * Path of the finished export. It is set only in the onPostExecute of a task that ends a
     * chain, just before ShareActivity is started with it.
     */
    public String savedFilePath;
    public K4LVideoTrimmer videoTrimmer;
    /**
     * Parsed from savedFilePath and sent to ShareActivity as the intent data.
     */
    public Uri outputUri;
    /**
     * Export dialog built once by showSaveDialog in onCreate and shown by the trimmer's watermark
     * click when the checks pass.
     */
    public Dialog saveDialog;
    /**
     * Full-screen, non-cancelable progress dialog. ReverseSaveTask or ReverseEditTask creates it,
     * and the task that ends the chain or hits a failure dismisses it.
     */
    public Dialog processDialog;
    /**
     * Argument vector for the next ffmpeg run. Each task overwrites it in doInBackground just
     * before calling runFfmpeg or runFfmpegWithTracking, so two tasks running at once would clash
     * over it.
     */
    public String[] ffmpegCommand;
    /**
     * First set to the app's output folder, then reassigned to the file the current stage writes.
     * The next stage picks it up through videoPath.
     */
    public String outputFilePath;
    /**
     * Input of the next ffmpeg stage. It starts as the source video and is moved to each
     * intermediate file between stages.
     */
    public String videoPath;
    /**
     * True only for selectedOption 2. In onPostExecute it decides whether the follow-up task also
     * merges the picked audio.
     */
    public boolean needsAudioMerge;
    public LinearLayout saveButton, backButton;
    public Button btnwith, btnwithout, btnadd, btnmute;
    public LinearLayout audioSelectLayout;
    public ImageView imgbtn_close;
    public MediaPlayer mediaPlayer;
    public Bitmap bm = null;
    /**
     * Length of the picked audio slice in whole seconds, truncated: right 5500 and left 500 give
     * 5.
     */
    public int selectedDurationSec;
    public Bitmap logoBm;
    /**
     * VideoWidth/VideoHeight and logoWidth/logoHeight set the overlay position
     * VideoWidth-logoWidth : VideoHeight-logoHeight, which puts the logo's bottom-right corner on
     * the frame's bottom-right corner. For example, 1280x720 with a 200x80 logo gives
     * overlay=1080:640.
     */
    public int VideoWidth;
    public int logoWidth;
    public int VideoHeight;
    public int logoHeight;

    /**
     * startPosition and duration come from the trimmer and become the -ss and -t values of the
     * reverse command. duration is also the denominator of every progress percentage.
     */
    public long startPosition;
    public long endPosition;
    public long duration;
    /**
     * Holds the "song" extra, which onCreate also uses as the source video. Each reverse task
     * resets videoPath to it.
     */
    public String songPath;
    public AudioSliceSeekBar seekBar;
    /**
     * Last process started by runFfmpeg or runFfmpegWithTracking. Every onPostExecute checks it
     * with ProcessUtils.succeeded before going on.
     */
    public Process ffmpegProcess;

    /**
     * Shown while the com.facebook.ads interstitial loads after btnadd. Each ad callback that
     * leads on to SelectAudio dismisses it first.
     */
    public ProgressDialog pd;
    /**
     * 0 reverses video and audio, 1 reverses video and leaves the audio as it is, 2 drops the
     * audio so a picked track can be merged in, and 3 drops the audio. It is reset to 0 in
     * onCreate.
     */
    public int selectedOption;
    /**
     * Replaced by a new instance each time loadInterstitialAd runs.
     */
    public InterstitialAd interstitialAd;

    /**
     * Matches ffmpeg's stats field, e.g. "time=00:01:05.50". The parse methods split the part
     * after '=' on ':' into hours, minutes and seconds.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Its path is set to the source in onCreate. The audio slice bar's listener updates its start
     * and end milliseconds, and the save checks read them.
     */
    public AudioRangeHolder mRangeHolder = new AudioRangeHolder();
    /**
     * Shared by parseStageProgressLine and parseProgressLine. It is returned for stderr lines that
     * carry no time stamp.
     */
    public int lastPercent = 0;
    public TextView tvStartFomatedTime;
    public TextView tvEndFomatedTime;
    public TextView audioname;
    public int rightProgress;
    /**
     * progressBar and percentText are looked up from processDialog in each onPreExecute, so they
     * point at the dialog of the current run.
     */
    public RoundedHorizontalProgressBar progressBar;
    public TextView percentText;
    /**
     * Stays 0 until the first tracked ffmpeg run ends. After that, stage progress is drawn with a
     * +50 offset.
     */
    public int processFinished = 0;
    /**
     * Created in initInterstitialAdmob. onCreate calls that before loadInterstitialAdmob, which
     * does nothing while this field is null.
     */
    public com.google.android.gms.ads.InterstitialAd interstitialAdmob;
    /**
     * Hidden once SelectAudio returns OK and shown again by imgbtn_close.
     */
    public LinearLayout optionButtons;

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes the activity already. The explicit finish leaves
        // the outcome the same if that default is changed.
        super.onBackPressed();
        finish();
    }

    /**
     * Every path through this listener ends in SelectAudio with request code 102. A loaded ad is
     * shown and its dismissal opens SelectAudio, and a load error opens it directly. pd must
     * already exist, since each callback calls pd.isShowing.
     */
    public final void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, StartActivity.adConfig.getFbInter());

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The loading dialog is closed before SelectAudio opens so that it does not sit
                // over the result when the user comes back.
                if(pd.isShowing()) {
                    pd.dismiss();
                }
                startActivityForResult(new Intent(ReverseVideoActivity.this, SelectAudio.class), 102);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                String message = "Interstitial ad failed to load: " + adError.getErrorMessage();
                if(pd.isShowing()) {
                    pd.dismiss();
                }
                startActivityForResult(new Intent(ReverseVideoActivity.this, SelectAudio.class), 102);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // pd is dismissed before show so the ad is not drawn under the progress dialog.
                if(pd.isShowing()) {
                    pd.dismiss();
                }
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The listeners read videoTrimmer only when clicked,
        // so setupClickListeners may run before it is assigned. The metadata read needs videoPath,
        // and saveWatermarkImage must run before any task puts tmpImagePath into a filter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse);
        initInterstitialAdmob(this);
        loadInterstitialAdmob();
        pd = new ProgressDialog(this);
        pd.setMessage("Ads Loading Please Wait....");
        selectedOption = 0;
        Bundle bundle = getIntent().getExtras();

        // getExtras returns null when the intent has no extras, and then this line throws. The
        // same "song" value feeds mRangeHolder, songPath and videoPath.
        mRangeHolder.setPath(bundle.getString("song"));
        songPath = getIntent().getStringExtra("song");
        videoPath = songPath;

        saveButton = findViewById(R.id.CompressButton);
        backButton = findViewById(R.id.backButton);
        btnwith = findViewById(R.id.btnwith);
        optionButtons = findViewById(R.id.lll);
        btnmute = findViewById(R.id.btnmute);
        btnwithout = findViewById(R.id.btnwithout);
        btnadd = findViewById(R.id.btnadd);
        imgbtn_close = findViewById(R.id.imgbtn_close);
        seekBar = findViewById(R.id.audioSeekBar);
        audioSelectLayout = findViewById(R.id.lnr_audio_select);
        tvStartFomatedTime = findViewById(R.id.tvStartAudio);
        tvEndFomatedTime = findViewById(R.id.tvEndAudio);
        audioname = findViewById(R.id.audio_name);
        setupClickListeners();
        videoTrimmer = findViewById(R.id.timeLine);
        // Runs the same range and audio checks as the save button. When they pass it opens
        // saveDialog, whose button starts ReverseEditTask, instead of starting ReverseSaveTask.
        videoTrimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                if(videoPath!=null){
                    // The trimmer's left and right positions become the reverse command's -ss
                    // start and, by their difference, its -t length.
                    startPosition = videoTrimmer.getLeftPos();
                    endPosition = videoTrimmer.getRightPos();
                    duration = endPosition - startPosition;

                    // Milliseconds stored by the audio slice bar's listener, truncated to whole
                    // seconds: 65900 becomes 65.
                    int audioEndSec = mRangeHolder.getEndMillis() / 1000;
                    int audioStartSec = mRangeHolder.getStartMillis() / 1000;
                    int leftProgress = 0;
                    if (seekBar != null) {
                        leftProgress = seekBar.getLeftProgress();
                    }
                    rightProgress = seekBar.getRightProgress();
                    // Example: left 2000 and right 12500 give 10 and a startSec of 2.
                    // MergeAudioTask and WatermarkMergeTask use these as the audio input's -ss and
                    // -t.
                    selectedDurationSec = (rightProgress - leftProgress) / 1000;
                    int startSec = leftProgress / 1000;

                    // These go into static fields of ProcessUtils so that the later merge tasks
                    // can read them without holding this listener's locals.
                    ProcessUtils.audioStartSec = audioEndSec;
                    ProcessUtils.audioEndSec = audioStartSec;
                    ProcessUtils.startSec = startSec;
                    ProcessUtils.durationSec = selectedDurationSec;
                    // A zero difference means no range was picked. Option 2 also needs a picked
                    // audio, so SelectedAudioState.selectedType must not be 0.
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(ReverseVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else if (selectedOption == 2 && SelectedAudioState.selectedType == 0) {
                        Toast.makeText(ReverseVideoActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        saveDialog.show();
                    }
                }
                else{
                    Toast.makeText(ReverseVideoActivity.this,"Select video..",Toast.LENGTH_SHORT).show();
                }

            }
        });
        checkVideoFrame();
        setupVideoTrimmer();
        // The frame size is read once here and used only to place the logo overlay.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath);
        // Integer.parseInt throws if either key is missing.
        VideoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        VideoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // release is declared to throw IOException on newer platform levels, so it is wrapped. A
        // failure is only printed.
        try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }


        /*--------------------------------------- Watermark------------------------------*/

        logoBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        // The logo's pixel size is subtracted from the video size to put the overlay in the
        // bottom-right corner.
        logoWidth = logoBm.getWidth();
        logoHeight = logoBm.getHeight();
        bm = logoBm;
        // Writes the logo to a temporary PNG whose path the watermark filters read through
        // tmpImagePath.
        saveWatermarkImage();

        // Only builds saveDialog and wires its buttons. It is shown later by the watermark click.
        showSaveDialog();

    }

    /**
     * Writes bm as a PNG to VideoEditor/TMPIMG/tmp.png under external storage, replacing any
     * earlier copy, and records the absolute path in tmpImagePath. A null bitmap or any exception
     * leaves tmpImagePath unchanged.
     */
    public final void saveWatermarkImage() {

        String fname = "tmp.png";
        Bitmap bitmap = bm;
        String Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File dir = new File(Path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fname);
        // The old file is deleted first so that a failed write cannot leave the previous logo in
        // place under the new path.
        if (file.exists())
            file.delete();
        try {
            if (bitmap != null) {
                Log.e("print", "store: " + bitmap);
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                tmpImagePath = file.getAbsolutePath();
                Log.e("print", "store: " + tmpImagePath);
            }
        } catch (Exception e) {
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
            case 102:
                if (resultCode == RESULT_OK) {
                    if (requestCode == 99) {
                        // When the share screen returns OK, that result is passed up to this
                        // activity's caller and the activity closes.
                        setResult(RESULT_OK);
                        finish();
                    } else if (requestCode == 102) {
                        // The option buttons are hidden whenever SelectAudio returns OK. Only
                        // selectedType 1 goes on to open the audio slice bar.
                        optionButtons.setVisibility(View.GONE);
                        if (SelectedAudioState.selectedType == 1) {
                            seekBar.resetPlaybackMarker();
                            // A new player is created for every pick. imgbtn_close releases the
                            // previous one only if it is still playing.
                            mediaPlayer = new MediaPlayer();
                            audioSelectLayout.setVisibility(View.VISIBLE);
                            try {
                                audioname.setText(SelectedAudioState.audioName);
                                mediaPlayer.setDataSource(SelectedAudioState.audioPath);
                                // prepare is synchronous, so a bad path or format lands in the
                                // catch blocks and only prints a trace.
                                mediaPlayer.prepare();
                            } catch (IllegalArgumentException e1) {
                                e1.printStackTrace();
                            } catch (SecurityException e1) {
                                e1.printStackTrace();
                            } catch (IllegalStateException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Moving the left thumb seeks the preview player to the new
                                    // start. Both positions are stored in mRangeHolder in
                                    // milliseconds and shown as mm:ss.
                                    seekBar.setSeekBarChangeListener(new AudioSliceSeekBar.SliceSeekBarListener() {
                                        @Override
                                        public void onValueChanged(int pos1, int pos2) {
                                            if (seekBar.getSelectedThumb() == 1) {
                                                mediaPlayer.seekTo(seekBar.getLeftProgress());
                                            }

                                            tvStartFomatedTime.setText(formatTime(pos1,true));
                                            tvEndFomatedTime.setText(formatTime(pos2,true));
                                            mRangeHolder.setStartMillis(pos1);
                                            mRangeHolder.setEndMillis(pos2);

                                        }
                                    });
                                    // The bar spans the whole track in milliseconds, starts fully
                                    // selected and allows a zero-length slice.
                                    seekBar.setMaxValue(mp.getDuration());
                                    seekBar.setLeftProgress(0);
                                    seekBar.setRightProgress(mp.getDuration());
                                    seekBar.setProgressMinDiff(0);
                                    tvStartFomatedTime.setText("00:00");
                                }
                            });

                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * getFrameAtTime with no argument returns a representative frame. Any exception inside,
     * including a null frame, is caught, so this call cannot stop onCreate.
     */
    public final void checkVideoFrame() {

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            bitmap = retriever.getFrameAtTime();

            int bitmapHeight = bitmap.getHeight();

            int bitmapWidth = bitmap.getWidth();

        } catch (Exception e) {
        }

    }

    /*---------------------------------------Trimmer------------------------------*/
    public final void setupVideoTrimmer() {
        // Configures the timeline and hands it videoPath. It must run after videoTrimmer is looked
        // up and after videoPath is set in onCreate.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(3600);
            videoTrimmer.setMinDuration(1000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoPath(videoPath);
            videoTrimmer.setOnProgressCallback(new DefaultProgressCallback());
            videoTrimmer.setOnCompleteCallback(new DefaultCompleteCallback());
            videoTrimmer.onDetachVideo();
        }
    }

    @Override
    public void onVideoPrepared() {

    }

    /**
     * Passed to the trimmer as its progress callback. The interface declares no methods, so this
     * class has nothing to implement.
     */
    public class DefaultProgressCallback implements ProgressCallback {

    }


    /**
     * Passed to the trimmer as its completion callback. Like the progress callback, its interface
     * is empty.
     */
    public class DefaultCompleteCallback implements CompleteCallback {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // prepared is set to true here and used as a "was paused" flag. onResume checks it and
        // re-prepares the player that this line released.
        videoTrimmer.releasePlayer();
        videoTrimmer.prepared = true;
    }

    @Override
    public void onRestart() {

        super.onRestart();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-prepares only after a pause, then clears the flag so a later resume does not prepare
        // twice.
        if (videoTrimmer.prepared) {
            videoTrimmer.prepareVideo(true);
        }
        videoTrimmer.prepared = false;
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
     * Every option button goes back to the light background before the tapped one gets its own
     * color, so at most one looks selected.
     */
    public void resetButtonBackgrounds() {
        btnmute.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnwith.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnwithout.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnadd.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    public final void showInterstitialAdmobIfLoaded() {
        // Nothing happens when the ad has not loaded yet. Sharing goes ahead either way.
        if (interstitialAdmob != null && interstitialAdmob.isLoaded()) {
            this.interstitialAdmob.show();
        }
    }

    public final void loadInterstitialAdmob() {
        // Skips the request when an ad is already waiting and does nothing before
        // initInterstitialAdmob has run.
        if (interstitialAdmob != null && !interstitialAdmob.isLoaded()) {
            this.interstitialAdmob.loadAd(new AdRequest.Builder().build());
        }
    }

    public final void initInterstitialAdmob(Context context) {
        interstitialAdmob = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAdmob.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close leaves a fresh ad ready for the next export.
                loadInterstitialAdmob();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
     * Absolute path of the logo PNG, written by saveWatermarkImage. Both watermark tasks put it
     * into ffmpeg's movie= filter source.
     */
    public String tmpImagePath = null;

    /*Create Dialog for Export*/
    public final void showSaveDialog() {
        // A full-screen translucent dialog, MATCH_PARENT in both directions.
        saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        saveDialog.setContentView(R.layout.dailog_create);
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning true swallows every key event other than the back key's release, including the
        // back press-down.
        saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // only the release of the back key reaches the dialog
                return keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP;
            }
        });
        saveDialog.findViewById(R.id.closedialog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                saveDialog.dismiss();
            }
        });

        saveDialog.findViewById(R.id.save_ad).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Starts the export from the dialog. saveDialog stays open under the process
                // dialog while the task runs.
                new ReverseEditTask().execute();
            }
        });
    }


    public void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving. Any running task is left to finish on its own.
                finish();

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates the same way as the watermark click. On success it starts
                // ReverseSaveTask, which always adds the logo.
                if(videoPath!=null){
                    startPosition = videoTrimmer.getLeftPos();
                    endPosition = videoTrimmer.getRightPos();
                    duration = endPosition - startPosition;

                    int audioEndSec = mRangeHolder.getEndMillis() / 1000;
                    int audioStartSec = mRangeHolder.getStartMillis() / 1000;
                    int leftProgress = 0;
                    if (seekBar != null) {
                        leftProgress = seekBar.getLeftProgress();
                    }
                    rightProgress = seekBar.getRightProgress();
                    selectedDurationSec = (rightProgress - leftProgress) / 1000;
                    int startSec = leftProgress / 1000;

                    ProcessUtils.audioStartSec = audioEndSec;
                    ProcessUtils.audioEndSec = audioStartSec;
                    ProcessUtils.startSec = startSec;
                    ProcessUtils.durationSec = selectedDurationSec;
                    if (videoTrimmer.getDiffrence() == 0) {
                        Toast.makeText(ReverseVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else if (selectedOption == 2 && SelectedAudioState.selectedType == 0) {
                        Toast.makeText(ReverseVideoActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        new ReverseSaveTask().execute();
                    }
                }
                else{
                    Toast.makeText(ReverseVideoActivity.this,"Select video..",Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnwith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option 0 reverses the audio along with the video, and the audio slice bar is
                // hidden because no track is needed.
                selectedOption = 0;
                audioSelectLayout.setVisibility(View.GONE);
                resetButtonBackgrounds();
                btnwith.setBackground(getResources().getDrawable(R.drawable.bg_sea));
            }
        });

        btnmute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option 3 drops the audio with -an.
                selectedOption = 3;
                audioSelectLayout.setVisibility(View.GONE);
                resetButtonBackgrounds();
                btnmute.setBackground(getResources().getDrawable(R.drawable.bg_pink));
            }
        });

        btnwithout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option 1 reverses only the video, and the audio stream passes through
                // unreversed.
                selectedOption = 1;
                resetButtonBackgrounds();
                audioSelectLayout.setVisibility(View.GONE);
                btnwithout.setBackground(getResources().getDrawable(R.drawable.bg_purple));
            }
        });

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option 2 shows pd and loads an interstitial. Every outcome of that load opens
                // SelectAudio with request code 102.
                selectedOption = 2;
                resetButtonBackgrounds();
                btnadd.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                pd.show();
                loadInterstitialAd();
            }
        });

        imgbtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the picked audio so option 2 fails validation until a new track is
                // chosen. The player is stopped and released only if it is playing at that moment.
                audioSelectLayout.setVisibility(View.GONE);
                optionButtons.setVisibility(View.VISIBLE);
                SelectedAudioState.selectedType = 0;
                SelectedAudioState.audioPath = "";
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
        });

    }

    /**
     * Reverses the selected range into the ProcessUtils.tempFolder subfolder. Afterwards it always
     * runs a watermark pass: the overlay alone, or the overlay plus the picked audio.
     */
    public class ReverseSaveTask extends AsyncTask<Void, Integer, Void> {
        public ReverseSaveTask() {
        }

        /**
         * Runs on the UI thread before doInBackground. It creates a fresh process dialog and
         * points progressBar and percentText at that dialog's views.
         */
        @Override
        public void onPreExecute() {
            processDialog = new Dialog(ReverseVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            processDialog.setCancelable(false);

            percentText = processDialog.findViewById(R.id.txtper);
            progressBar = processDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = processDialog.findViewById(R.id.native_ad);
            processDialog.show();
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // Resets the state shared with the previous run so that stale merge and progress flags
            // do not carry over.
            needsAudioMerge = false;
            processFinished = 0;
            // An earlier save pointed videoPath at its temp file, which is deleted by now.
            videoPath = songPath;
            // The output root is external storage plus the folder_name string. The tempFolder
            // beneath it holds the intermediate files.
            outputFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile()

                    + "/" + getResources().getString(R.string.folder_name);
            if (!new File((outputFilePath + "/" + ProcessUtils.tempFolder)).exists()) {
                new File((outputFilePath + "/" + ProcessUtils.tempFolder)).mkdirs();
            }
            File out = new File(outputFilePath);
            if (!out.exists()) {
                out.mkdirs();
            }
            // Every option writes to the tempFolder, since a watermark pass always follows and
            // writes the final file. Options 2 and 3 build the same command here and differ only
            // in needsAudioMerge.
            if (selectedOption == 0) {
                outputFilePath = out.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-vf",
                        "reverse",
                        "-af",
                        "areverse",
                        outputFilePath
                };
            } else if (selectedOption == 1) {
                outputFilePath = out.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-vf", "reverse",
                        outputFilePath
                };
            } else if (selectedOption == 2) {
                needsAudioMerge = true;
                outputFilePath = out.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/reversemute_" + System.currentTimeMillis() + ".mp4";
                // -an drops audio so that the picked track can be added in a later pass. The
                // "reversemute_" file goes into the tempFolder subfolder.
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-an",
                        "-vf",
                        "reverse",
                        outputFilePath
                };
            } else if (selectedOption == 3) {
                outputFilePath = out.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-an",
                        "-vf",
                        "reverse",
                        outputFilePath
                };
            } else {
                Toast.makeText(ReverseVideoActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }

            // Blocks this worker thread until ffmpeg exits, then sets processFinished to 1. That
            // makes the watermark stage's progress show in the upper half.
            runFfmpegWithTracking();

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedFilePath);
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            // A failed first stage ends the chain, and no follow-up task runs.
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                processDialog.dismiss();
                Toast.makeText(ReverseVideoActivity.this, "Reverse failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Makes the intermediate file visible to the media store. The scan result is ignored.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFilePath}, null
                    , new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });
            // the reversed clip still gets the watermark, with or without the picked audio
            if (!needsAudioMerge) {
                // The next task reads this reversed file through videoPath.
                videoPath = outputFilePath;
                new WatermarkOverlayTask().execute();
            } else {
                videoPath = outputFilePath;
                new WatermarkMergeTask().execute();
            }
        }

    }

    /**
     * Converts an ffmpeg stderr line into a percent of duration and posts half-scale
     * progress to the UI. For example, time=00:00:05.00 with duration 20 gives 25. Lines
     * without a time stamp return the previous value. If duration is 0, the float division
     * gives infinity and the cast yields Integer.MAX_VALUE.
     */
    public final int parseStageProgressLine(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String time = matcher.group();
                String[] parts = time.substring(time.lastIndexOf('=') + 1).split(":");
                float seconds = Float.parseFloat(parts[0]) * 3600 + Float.parseFloat(parts[1]) * 60 + Float.parseFloat(parts[2]);
                percent = (int) (100.0F * seconds / duration);
                postStageProgressPercent(seconds);
            }
            lastPercent = percent;
            return percent;
        }
        return lastPercent;
    }

    /**
     * Export started from saveDialog, with no watermark pass. Options 0, 1 and 3 write straight
     * into the output folder and finish here. Option 2 writes a muted reverse into the tempFolder
     * and chains into MergeAudioTask.
     */
    public class ReverseEditTask extends AsyncTask<Void, Integer, Void> {
        public ReverseEditTask() {
        }

        @Override
        public void onPreExecute() {
            processDialog = new Dialog(ReverseVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            processDialog.setCancelable(false);
            percentText = processDialog.findViewById(R.id.txtper);
            progressBar = processDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = processDialog.findViewById(R.id.native_ad);
            processDialog.show();
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // Resets the flags and the source path in the same way ReverseSaveTask does, so the
            // two tasks can alternate.
            needsAudioMerge = false;
            processFinished = 0;
            // An earlier save pointed videoPath at its temp file, which is deleted by now.
            videoPath = songPath;
            outputFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);
            if (!new File((outputFilePath + "/" + ProcessUtils.tempFolder)).exists()) {
                new File((outputFilePath + "/" + ProcessUtils.tempFolder)).mkdirs();
            }
            File out = new File(outputFilePath);
            if (!out.exists()) {
                out.mkdirs();
            }
            if (selectedOption == 0) {
                // Unlike ReverseSaveTask, options 0, 1 and 3 write the final file here, outside
                // the tempFolder.
                outputFilePath = out.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-vf",
                        "reverse",
                        "-af",
                        "areverse",
                        outputFilePath
                };
            } else if (selectedOption == 1) {
                outputFilePath = out.getAbsolutePath()  + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-vf", "reverse",
                        outputFilePath
                };
            } else if (selectedOption == 2) {
                needsAudioMerge = true;
                // Only option 2 writes into the tempFolder, since MergeAudioTask reads the file
                // and writes a new final one.
                outputFilePath = out.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/reversemute_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-an",
                        "-vf",
                        "reverse",
                        outputFilePath
                };
            } else if (selectedOption == 3) {
                outputFilePath = out.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
                ffmpegCommand = new String[]{
                        "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                        "-y",
                        "-ss",
                        "" + startPosition,
                        "-t",
                        "" + duration,
                        "-i",
                        videoPath,
                        "-an",
                        "-vf",
                        "reverse",
                        outputFilePath
                };
            } else {
                Toast.makeText(ReverseVideoActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }

            // The plain reverse path uses runFfmpeg. The audio-merge path uses
            // runFfmpegWithTracking, which sets processFinished so that MergeAudioTask's progress
            // lands in the upper half.
            if (!needsAudioMerge) {
                runFfmpeg();

            } else {

                runFfmpegWithTracking();

            }

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedFilePath);
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                processDialog.dismiss();
                Toast.makeText(ReverseVideoActivity.this, "Reverse failed", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean z = false;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFilePath}, null
                    , new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });
            // The single-stage options end here: the dialog is closed and the reversed file goes
            // straight to ShareActivity.
            if (!needsAudioMerge) {
                if (processDialog != null) {
                    z = true;
                }
                if (processDialog.isShowing() & z) {
                    processDialog.dismiss();
                }
                savedFilePath = outputFilePath;
                outputUri = Uri.parse(savedFilePath);
                // Request code 99, so a RESULT_OK from ShareActivity also closes this activity.
                startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).setData(outputUri), 99);
                showInterstitialAdmobIfLoaded();
            } else {
                videoPath = outputFilePath;
                // MergeAudioTask reads the muted reversed file through videoPath.
                new MergeAudioTask().execute();
            }
        }

    }


    public interface CompleteCallback {

    }

    public interface ProgressCallback {

    }

    /**
     * Runs ffmpegCommand and blocks until it exits. Each stderr line goes through
     * parseProgressLine, which posts full-scale progress. The per value here is only logged: 40
     * percent maps to 40*0.75+25 = 55.
     */
    public final void runFfmpeg() {
        try {
            for (String str : ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            // The outer loop repeats until ProcessUtils reports the process done. The inner loop
            // reads stderr to end of stream, which also keeps ffmpeg from stalling on a full pipe.
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String feed_back = reader.readLine();
                while (feed_back != null) {
                    Log.e("process", feed_back);
                    // progress scaled into the 25..100 range
                    int per = (int) (parseProgressLine(feed_back) * 75.0F / 100.0F + 25);
                    Log.e("per", per + "");
                    feed_back = reader.readLine();
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is torn down even after an IOException from exec or a read.
            ProcessUtils.destroyProcess(ffmpegProcess);
        }

    }

    /**
     * Runs ffmpegCommand and blocks the calling thread until the process exits, parsing stderr
     * into half-scale progress updates. The finally block sets processFinished to 1 even if exec
     * fails. Every later stage-progress update is then drawn in the upper half.
     */
    public final void runFfmpegWithTracking() {
        try {
            for (String str : ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String feed_back = reader.readLine();
                while (feed_back != null) {
                    Log.e("process", feed_back);
                    // The return value is not needed, because parseStageProgressLine posts each
                    // update itself.
                    parseStageProgressLine(feed_back);
                    feed_back = reader.readLine();
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
            processFinished = 1;
        }
    }

    /**
     * Same parsing as parseStageProgressLine but posts full-scale progress. For example,
     * time=00:00:05.00 with duration 20 gives 25 and posts 25 through postProgressPercent.
     */
    public final int parseProgressLine(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String time = matcher.group();
                String[] parts = time.substring(time.lastIndexOf('=') + 1).split(":");
                // Hours, minutes and seconds are summed as seconds: 00:01:05.50 gives 65.5.
                float seconds = Float.parseFloat(parts[0]) * 3600 + Float.parseFloat(parts[1]) * 60 + Float.parseFloat(parts[2]);
                percent = (int) (100.0F * seconds / duration);
                postProgressPercent(seconds);
            }
            lastPercent = percent;
            return percent;
        }
        return lastPercent;
    }

    /**
     * Returns whole minutes and the leftover seconds as mm:ss, and flag is not read. For example,
     * 125500 ms gives 2 and 5, so "02:05". Minutes are not wrapped at 60: 3725000 ms gives
     * "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTime(long millis, boolean flag) {
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    /**
     * Posts progress scaled to 0..50 of duration. For example, 10 s of 20 gives 25.
     */
    public final void postStageProgressPercent(float seconds) {
        new Handler(Looper.getMainLooper()).post(new ReverseStageProgressPoster(this, (seconds * 50.0d) / duration, seconds));
    }

    /**
     * Posts progress scaled to 0..100 of duration. For example, 10 s of 20 gives 50.
     */
    public final void postProgressPercent(float seconds) {
        // Uses a main-looper Handler so the poster can touch views from the ffmpeg worker thread.
        new Handler(Looper.getMainLooper()).post(new ReverseProgressPoster(this, (seconds * 100.0d) / duration, seconds));
    }

    /**
     * Second stage of option 2 from ReverseEditTask. It pairs the muted reversed video with the
     * slice of the picked audio and writes the final file to the output folder.
     */
    public class MergeAudioTask extends AsyncTask<Void, Integer, Void> {
        public MergeAudioTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            outputFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);
            File out = new File(outputFilePath);
            if (!out.exists()) {
                out.mkdirs();
            }

            outputFilePath = out.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
            // The -ss and -t before the second -i apply only to the audio input, picking its
            // slice. The maps take the reversed video's first video stream and the slice's first
            // audio stream. The video is stream-copied, and the last -t caps the output at
            // duration.
            ffmpegCommand = new String[]{
                    "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                    "-y",
                    "-i",
                    videoPath,
                    "-ss",
                    "" + ProcessUtils.startSec,
                    "-t",
                    "" + ProcessUtils.durationSec,
                    "-i",
                    SelectedAudioState.audioPath,
                    "-c:v",
                    "copy",
                    "-c:a",
                    "aac",
                    "-strict",
                    "-2",
                    "-map",
                    "0:v:0",
                    "-map",
                    "1:a:0",
                    "-t",
                    "" + duration,
                    outputFilePath
            };

            // processFinished is already 1 from the first stage, so this stage's progress fills
            // the upper half.
            runFfmpegWithTracking();

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedFilePath);

            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                processDialog.dismiss();
                Toast.makeText(ReverseVideoActivity.this, "Reverse failed", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean z = false;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {

                }
            });
            if (processDialog != null) {
                z = true;
            }
            if (processDialog.isShowing() & z) {
                processDialog.dismiss();
            }
            savedFilePath = outputFilePath;
            outputUri = Uri.parse(savedFilePath);
            // Request code 99 lets a RESULT_OK from ShareActivity close this activity as well.
            startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAdmobIfLoaded();
            // Deletes every file directly inside rootPath/tempFolder once the result has been
            // handed on. File.delete does not remove non-empty subdirectories.
            File parentDir = new File(ProcessUtils.rootPath + ProcessUtils.separator + ProcessUtils.tempFolder);
            if (parentDir.isDirectory()) {
                String[] children = parentDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(parentDir, children[i]).delete();
                }
            }

        }

    }
    /**
     * Second stage of ReverseSaveTask when no audio is merged. It overlays the logo PNG from
     * tmpImagePath at the bottom-right of the reversed video and writes the final file to the
     * output folder. Audio in the reversed file is carried by ffmpeg's default stream selection.
     */
    public class WatermarkOverlayTask extends AsyncTask<Void, Integer, Void> {
        public WatermarkOverlayTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            outputFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);
            File out = new File(outputFilePath);
            if (!out.exists()) {
                out.mkdirs();
            }

            outputFilePath = out.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
            ffmpegCommand = new String[]{
                    "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                    "-y",
                    "-i",
                    videoPath,
                    "-vf",
                    "movie=" + tmpImagePath + " [watermark]; [in][watermark] overlay=" + (VideoWidth - logoWidth) + ":" + (VideoHeight - logoHeight) + " [out]",
                    "-t",
                    "" + duration,
                    outputFilePath
            };

            // processFinished is 1 after the reverse stage, so this run's progress shows in the
            // upper half.
            runFfmpegWithTracking();

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedFilePath);

            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                processDialog.dismiss();
                Toast.makeText(ReverseVideoActivity.this, "Reverse failed", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean z = false;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {

                }
            });
            if (processDialog != null) {
                z = true;
            }
            if (processDialog.isShowing() & z) {
                processDialog.dismiss();
            }
            savedFilePath = outputFilePath;
            outputUri = Uri.parse(savedFilePath);
            startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAdmobIfLoaded();

            // Empties the files directly inside ProcessUtils.rootPath/tempFolder after handing the
            // result on. Subdirectories that are not empty survive, because File.delete refuses
            // them.
            File parentDir = new File(ProcessUtils.rootPath + ProcessUtils.separator + ProcessUtils.tempFolder);
            if (parentDir.isDirectory()) {
                String[] children = parentDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(parentDir, children[i]).delete();
                }
            }
        }
    }
    /**
     * Second stage of option 2 from ReverseSaveTask. It adds the logo to the muted reversed video
     * and muxes in the picked audio slice in one run.
     */
    public class WatermarkMergeTask extends AsyncTask<Void, Integer, Void> {

        public WatermarkMergeTask() {


        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            outputFilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.folder_name);
            File out = new File(outputFilePath);
            if (!out.exists()) {
                out.mkdirs();
            }

            outputFilePath = out.getAbsolutePath() + "/ReverseVid_" + System.currentTimeMillis() + ".mp4";
            // The -ss and -t before the second -i trim only the audio input. Video is re-encoded
            // with libx264 because a filter cannot be applied to a copied stream, and the maps
            // keep the first video of input 0 and the first audio of input 1.
            ffmpegCommand = new String[]{
                    "/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                    "-y",
                    "-i",
                    videoPath,
                    "-ss",
                    "" + ProcessUtils.startSec,
                    "-t",
                    "" + ProcessUtils.durationSec,
                    "-i",
                    SelectedAudioState.audioPath,
                    "-vf",
                    " movie=" + tmpImagePath + " [watermark]; [in][watermark] overlay=" + (VideoWidth - logoWidth) + ":" + (VideoHeight - logoHeight) + " [out]",
                    "-c:v",
                    "libx264",
                    "-c:a",
                    "aac",
                    "-strict",
                    "-2",
                    "-map",
                    "0:v:0",
                    "-map",
                    "1:a:0",
                    "-t",
                    "" + duration,
                    outputFilePath
            };

            // Blocks until ffmpeg exits. The upper-half progress offset holds because the reverse
            // stage already set processFinished.
            runFfmpegWithTracking();

            System.out.println("input = " + ffmpegCommand);
            System.out.println("output = " + savedFilePath);

            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            if (!ProcessUtils.succeeded(ffmpegProcess)) {
                processDialog.dismiss();
                Toast.makeText(ReverseVideoActivity.this, "Reverse failed", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean z = false;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {

                }
            });
            if (processDialog != null) {
                z = true;
            }
            if (processDialog.isShowing() & z) {
                processDialog.dismiss();
            }
            savedFilePath = outputFilePath;
            outputUri = Uri.parse(savedFilePath);
            // Request code 99 lets a RESULT_OK from ShareActivity close this activity too.
            startActivityForResult(new Intent(ReverseVideoActivity.this, ShareActivity.class).setData(outputUri), 99);
            showInterstitialAdmobIfLoaded();

            // The same tempFolder cleanup as the other final tasks. It deletes only the plain
            // files directly inside.
            File parentDir = new File(ProcessUtils.rootPath + ProcessUtils.separator + ProcessUtils.tempFolder);
            if (parentDir.isDirectory()) {
                String[] children = parentDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(parentDir, children[i]).delete();
                }
            }
        }
    }


}
