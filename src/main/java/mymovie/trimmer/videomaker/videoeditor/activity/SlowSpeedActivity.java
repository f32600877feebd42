/*
 * Previews a video, lets the user pick a playback speed and an audio mode, and exports the result
 * by running an ffmpeg binary through Runtime.exec inside AsyncTasks. The speed seek bar sets
 * speed (above 1 for fast, a negative factor for slow) and the preview rate. The export tap then
 * turns that speed and the duration from the VideoView's prepare callback into cutDuration. An
 * export task converts these into setpts/atempo factors and an output length in seconds. Tapping
 * the toolbar runs SpeedExportWithDirTask into the temp folder, then a watermark pass, with or
 * without the picked audio track. Tapping the watermark image opens a dialog whose button runs
 * SpeedExportTask, which chains AudioSpeedExportTask when a track was added. The passes share
 * videoPath as input, outputFolder as target and process as the running ffmpeg, so each pass must
 * finish before the next starts.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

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

import audio.SelectedAudioState;

import utils.ProcessUtils;

import rangeslider.MirrorRangeSlider;
import rangeslider.RangeSlider;

import audiorange.AudioRangeHolder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Most fields are public and mirrored by static get/set helpers near the end, so the inner tasks,
 * handlers and listeners all read and write one shared mutable state on the activity instance.
 */
public class SlowSpeedActivity extends AppCompatActivity {
    /**
     * Filter factors as text, written by the export tasks right before they build a command; being
     * static, they are shared by every instance and keep the values of the last export.
     */
    public static String videoSpeedFactor = null;
    public static String audioSpeedFactor = null;
    /**
     * Left thumb of the audio slice bar in ms, stored when the add or close button is pressed and
     * used as the playback marker when the slice is moved during video playback.
     */
    public static int sliceProgress = 0;
    public LinearLayout backLayout, toolbar;
    public Button withMuteButton, withAudioButton, addButton;
    public ImageView playButton, closeButton, watermarkView;
    public VideoView videoView;
    public Dialog createDialog, processDialog;
    public LinearLayout audioSelectLayout;
    public Bitmap dellogoBitmap;
    public int startPosition;
    public RangeSlider<Integer> rangeSlider;
    public MirrorRangeSlider<Integer> overlayRangeSlider;
    public int endPosition;
    public RoundedHorizontalProgressBar progressBar;
    /**
     * Expected export length in ms: the video duration divided by a fast speed or multiplied by
     * the size of a slow one, recomputed on each export tap.
     */
    public long cutDuration;
    public TextView audioNameText;
    /**
     * Argument vector for the next Runtime.exec call; each pass builds it just before starting
     * ffmpeg, and the next pass replaces it.
     */
    public String[] ffmpegCommand;
    /**
     * outputFolder first holds the base folder and is then overwritten with the full output file
     * path, which ffmpeg writes and the media scanner sees; outputFile takes that path only after
     * a pass succeeds.
     */
    public String outputFile, outputFolder;
    public TextView seekValueText;
    public TextView startAudioText, endAudioText;
    public TextView progressText;
    public AudioSliceSeekBar audioSliceSeekBar;
    public long totalDuration;
    /**
     * Subtracted from totalDuration when computing cutDuration; nothing here assigns it again, so
     * the whole video length is used.
     */
    public long baseTime = 0L;
    public int watermarkWidth;
    public int watermarkHeight;
    public int videoWidth;
    public int videoHeight;
    /**
     * The ffmpeg process of the most recent pass; each onPostExecute hands it to
     * ProcessUtils.succeeded to choose between the failure toast and the next step.
     */
    public Process process;
    public int selectionSeconds;
    public boolean muteExport;
    /**
     * Derived in the export tasks: for fast speeds the selected range in seconds times -speed plus
     * 2 (10 s at 2.0 gives -18); for slow speeds its previous value divided by speed.
     */
    public int speedOffset;
    /**
     * Starts as a probe player used only for the aspect ratio, then setupVideoPlayer replaces it
     * with the VideoView's own player, so later volume and speed calls act on the preview.
     */
    public MediaPlayer videoPlayer;
    public double durationSeconds;
    public Uri inputUri;
    public MediaPlayer audioPlayer;
    public String watermarkPath = null;
    // Slow speeds are stored as negative factors; slowSpeed holds the matching preview rate.
    public float speed = 1.0f;
    public float slowSpeed;
    public Uri videoUri;
    /**
     * cutDuration in whole seconds, truncated (12,900 ms gives 12); passed to ffmpeg as -t and
     * used as the denominator of the progress values.
     */
    public int outputSeconds;
    public RelativeLayout videoLayout, videoContainer;
    public Bitmap logoBitmap = null;
    public Bitmap editLogoBitmap;
    /**
     * Set to 0 at the start of a speed pass and to 1 in startFfmpeg's finally block, whether
     * ffmpeg succeeded or not.
     */
    public int conversionDone = 0;
    public String videoPath;
    public int videoDuration;
    public boolean firstLoad = false;
    /**
     * Selected trim range in ms, mirrored from the range slider together with rangeStart; the
     * fast-speed speedOffset formula reads it.
     */
    public long rangeEnd;
    public int lastProgress = 0;
    /**
     * Matches ffmpeg's stderr progress token such as time=00:01:05.50; the unescaped dot before
     * the last two digits accepts any character there.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public long rangeStart;
    /**
     * 0 keeps and retimes the original audio, 1 drops it, 2 drops it and later muxes in the track
     * picked in SelectAudio.
     */
    public int audioMode = 0;
    public Bitmap watermarkBitmap = null;
    public float videoAspectRatio;
    public SeekBar speedSeekBar;
    /**
     * Drives the preview's progress overlay by re-posting itself while the video plays inside the
     * selected range.
     */
    public PlaybackHandler playbackHandler = new PlaybackHandler();
    public AudioRangeHolder timeRangeHelper = new AudioRangeHolder();
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd interstitialAdmob;
    public ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slowspeed);
        // Shown by the add button while the Facebook ads interstitial loads; each interstitial
        // callback that opens SelectAudio or shows the ad dismisses it first.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Ads Loading Please Wait....");
        // The Google Mobile Ads interstitial is created and requested up front so showAd can
        // display it as soon as an export hands off to ShareActivity.
        initInterstitialAdmob(SlowSpeedActivity.this);
        loadAdRequest();

        audioMode = 0;
        Display display = getWindowManager().getDefaultDisplay();
        int scWidth = display.getWidth();
        int scHieght = display.getHeight();
        // The intent's data URI is the source video; videoUri keeps it unchanged while videoPath
        // is later pointed at intermediate files and reset from videoUri.
        inputUri = getIntent().getData();
        videoUri = inputUri;

        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (ImageView) findViewById(R.id.videoplays);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        withMuteButton = (Button) findViewById(R.id.radio_with_mute);
        withAudioButton = (Button) findViewById(R.id.radio_with_audio);
        closeButton = (ImageView) findViewById(R.id.imgbtn_close);
        watermarkView = (ImageView) findViewById(R.id.bitmap);
        addButton = (Button) findViewById(R.id.imgbtn_add);
        audioSliceSeekBar = (AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
        audioSelectLayout = (LinearLayout) findViewById(R.id.lnr_audio_select);
        startAudioText = (TextView) findViewById(R.id.tvStartAudio);
        endAudioText = (TextView) findViewById(R.id.tvEndAudio);
        audioNameText = (TextView) findViewById(R.id.audio_name);
        seekValueText = (TextView) findViewById(R.id.seekvalue);

        Uri uri;
        videoPath = String.valueOf(videoUri);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        uri = Uri.parse(videoPath);
        videoPlayer = MediaPlayer.create(getApplicationContext(), uri);
        // This player is only used for the source dimensions before layout; setupVideoPlayer later
        // swaps in the VideoView's player. It is null when the video cannot be prepared, and such
        // a video cannot be exported, so the screen closes.
        if (videoPlayer == null) {
            Toast.makeText(this, "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Width over height of the source, e.g. 1920x1080 gives about 1.78; values at or above 1
        // take the landscape branch of the layout fit below.
        videoAspectRatio = ((float) videoPlayer.getVideoWidth() / (float) videoPlayer.getVideoHeight());

        // Runs once after the first layout pass, removing itself first (the method name differs
        // before API 16), because only then are videoLayout's measured width and height known.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT < 16) {
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int videoLayoutWidth = videoLayout.getMeasuredWidth();
                int videoLayoutHeight = videoLayout.getMeasuredHeight();
                float videoLayoutRatio = videoLayoutWidth / (float) videoLayoutHeight;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

                // A landscape video wider than the area fills the width, otherwise the height:
                // 16:9 in a 1080x1200 area gives 1080x607, while 16:9 in a 2000x800 area gives
                // 1422x800.
                if (videoAspectRatio >= 1.0f) {
                    if (videoAspectRatio > videoLayoutRatio) {
                        layoutParams.width = videoLayoutWidth;
                        layoutParams.height = (int) ((float) videoLayoutWidth / videoAspectRatio);
                    } else {
                        layoutParams.width = (int) (videoAspectRatio * (float) videoLayoutHeight);
                        layoutParams.height = videoLayoutHeight;
                    }
                } else {
                    // For portrait video both branches fill the height and scale the width by the
                    // ratio, e.g. 0.5625 in a 1080x1200 area gives 675x1200.
                    if (videoAspectRatio > videoLayoutRatio) {
                        layoutParams.width = (int) (videoAspectRatio * (float) videoLayoutHeight);
                        layoutParams.height = videoLayoutHeight;
                    } else {
                        layoutParams.width = (int) (videoAspectRatio * (float) videoLayoutHeight);
                        layoutParams.height = videoLayoutHeight;
                    }
                }

                // The on-screen overlay shows the dellogo bitmap, while the image burned into the
                // export is the edit logo saved by saveWatermarkImage.
                dellogoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dellogo);
                watermarkBitmap = dellogoBitmap;
                watermarkView.setImageBitmap(watermarkBitmap);
                videoContainer.setLayoutParams(layoutParams);
                videoLayout.requestLayout();
            }
        });


        // The edit logo is also the bitmap saved as the watermark PNG, so watermarkWidth and
        // watermarkHeight match the image ffmpeg overlays and place it flush in the bottom-right
        // corner.
        editLogoBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_edit_logo);
        watermarkWidth = editLogoBitmap.getWidth();
        watermarkHeight=editLogoBitmap.getHeight();

        logoBitmap = editLogoBitmap;
        // Must run after logoBitmap is assigned, because saveWatermarkImage writes nothing and
        // leaves watermarkPath null when logoBitmap is null.
        saveWatermarkImage();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the added track clears the shared SelectedAudioState, so an export in
                // mode 2 is refused with the "Select options" toast until a new track is chosen.
                setSliceProgress(audioSliceSeekBar.getLeftProgress());
                audioSelectLayout.setVisibility(View.GONE);
                SelectedAudioState.selectedType = 0;
                SelectedAudioState.audioPath = "";
                // Only a playing track is stopped and released; a paused audio player stays
                // referenced.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial decides when SelectAudio opens: the ad's dismissal or a load
                // error launches it with request code 102, which onActivityResult handles.
                setSliceProgress(audioSliceSeekBar.getLeftProgress());
                audioMode = 2;
                addButton.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
                withMuteButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                withAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));

                loadingDialog.show();
                createInterstitialAd();
            }
        });

        // MediaPlayer.setPlaybackParams, used for the speed preview, exists from API 23, so the
        // play button is offered only there.
        if (Build.VERSION.SDK_INT >= 23) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
        withAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioSelectLayout.setVisibility(View.GONE);
                withAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_sea));
                withMuteButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                addButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                audioMode = 0;
                // These volume calls only change the preview through the VideoView's player; the
                // exported audio is chosen by audioMode alone.
                if(videoPlayer != null){
                videoPlayer.setVolume(1, 1);
                }
            }
        });
        withMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioSelectLayout.setVisibility(View.GONE);
                withMuteButton.setBackground(getResources().getDrawable(R.drawable.bg_org));
                withAudioButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                addButton.setBackground(getResources().getDrawable(R.drawable.bg_light));
                audioMode = 1;
                if(videoPlayer != null){
                videoPlayer.setVolume(0, 0);
                }
            }
        });

        firstLoad = true;
        setupVideoPlayer();

        speedSeekBar = (SeekBar) findViewById(R.id.speed_seek);
        toolbar = (LinearLayout) findViewById(R.id.toolbar_create);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // On API 23 and up, touching the speed bar pauses playback in either speed range,
                // so the new rate is applied to a paused preview.
                if (Build.VERSION.SDK_INT < 23){
                    return;
                }else if(Build.VERSION.SDK_INT >= 23) {
                    if (speed >= 1.0f) {
                        if (videoView.isPlaying()) {
                            togglePlayPause();
                        }
                    }else {

                        if (videoView.isPlaying()) {
                            togglePlayPause();
                        }
                    }
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap the progress to the nearest multiple of 5.
                int i = seekBar.getProgress() % 5;
                // Remainders 3 and 4 round up and 0 to 2 round down, so 23 becomes 25 and 22
                // becomes 20; the reads below see the snapped value because seekBar is
                // speedSeekBar itself.
                if(i >= 3){
                    speedSeekBar.setProgress((seekBar.getProgress() - i) + 5);
                }else
                    speedSeekBar.setProgress(seekBar.getProgress() - i);

                // Progress 25 and above is linear at 0.04 per step, about 1.0 at 25 and 2.0 at 50;
                // below 25 each band of five picks a fixed slow factor and preview rate, e.g. 13
                // snaps to 15 and gives -2.0 with a 0.8 preview.
                if (seekBar.getProgress() >= 25) {
                    speed = seekBar.getProgress() * 0.04f;
                }if(seekBar.getProgress()< 25 && seekBar.getProgress()>=20){
                    speed = -1.5f;
                    slowSpeed = 0.9f;
                }if(seekBar.getProgress()< 20 && seekBar.getProgress()>=15){
                    speed = -2.0f;
                    slowSpeed = 0.8f;
                }
                if(seekBar.getProgress()< 15 && seekBar.getProgress()>=10){
                    speed = -2.5f;
                    slowSpeed = 0.7f;
                }
                if(seekBar.getProgress()< 10 && seekBar.getProgress()>=5){
                    speed = -3.0f;
                    slowSpeed = 0.6f;
                }
                if(seekBar.getProgress()< 5 && seekBar.getProgress()>=0){
                    speed = -4.0f;
                    slowSpeed = 0.5f;
                }
                // Slow speeds show as negative, e.g. "Speed : x-2.5" for the 10 to 14 band.
                seekValueText.setText("Speed : x"+speed);
                // The preview gets speed itself when fast or the matching slowSpeed when slow; any
                // exception from setPlaybackParams is printed and the preview keeps its previous
                // rate.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        if (videoPlayer != null) {
                        if (speed >= 1.0f) {
                            videoPlayer.setPlaybackParams(videoPlayer.getPlaybackParams().setSpeed(speed));
                        } else {
                            videoPlayer.setPlaybackParams(videoPlayer.getPlaybackParams().setSpeed(slowSpeed));
                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toolbar starts the watermarked export chain; the watermark image below runs
                // the same checks but opens the dialog that leads to SpeedExportTask instead.
                if (getVideoPath(SlowSpeedActivity.this) != null) {

                    // Start and end of the AudioRangeHolder, converted to whole seconds, go into
                    // ProcessUtils statics for the export passes.
                    int startTime = (int) (getTimeRangeHelper(SlowSpeedActivity.this).getStartMillis() / 1000);
                    int endTime = (int) (getTimeRangeHelper(SlowSpeedActivity.this).getEndMillis() / 1000);
                    if (getAudioSliceSeekBar(SlowSpeedActivity.this) != null) {
                        int startAudioTime = getAudioSliceSeekBar(SlowSpeedActivity.this).getLeftProgress();
                        int endAudioTime = getAudioSliceSeekBar(SlowSpeedActivity.this).getRightProgress();
                        // Audio slice thumbs are in ms: left 12,500 and right 42,000 give
                        // audioStartSeconds 12 and audioDurationSeconds 29, which become -ss and
                        // -t on the added audio input.
                        selectionSeconds = (int) ((endAudioTime - startAudioTime) / 1000);


                        ProcessUtils.videoStartSeconds = startTime;
                        ProcessUtils.videoEndSeconds = endTime;
                        ProcessUtils.audioStartSeconds = (int) (startAudioTime / 1000);
                        ProcessUtils.audioDurationSeconds = selectionSeconds;
                    }
                    // Speed exactly 1.0 shows the no-speed alert; otherwise cutDuration scales the
                    // full length, e.g. 10,000 ms at 2.0 gives 5,000 and at -2.0 gives 20,000.
                    if (speed != 1.0f) {
                        long rangeTime = totalDuration - baseTime;
                        if (speed > 1.0f) {
                            cutDuration = (long) ((float) rangeTime / speed);
                        } else if (speed < 1.0f) {
                            cutDuration = (long) (rangeTime * (speed * -1.0f));
                        } else {
                            cutDuration = rangeTime;
                        }
                        // The preview is paused and its icon reset so playback does not continue
                        // while ffmpeg runs.
                        playButton.setBackgroundResource(R.drawable.ivplay);
                        videoView.pause();
                        // Mode 2 needs a picked track; SelectedAudioState.selectedType 0 means
                        // none, so the export is refused with a toast.
                        if (audioMode == 2 && SelectedAudioState.selectedType == 0) {
                            Toast.makeText(SlowSpeedActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                        }else {
                            // Writes the sped-up video into the temp folder; its onPostExecute
                            // then starts a watermark pass, which produces the final file.
                            new SpeedExportWithDirTask().execute();
                        }
                    } else {
                        showNoSpeedAlert();
                    }
                } else {
                    Toast.makeText(SlowSpeedActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initCreateDialog();

        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same preparation as the toolbar tap, so ProcessUtils, selectionSeconds and
                // cutDuration are fresh before the dialog's button starts SpeedExportTask.
                if (getVideoPath(SlowSpeedActivity.this) != null) {

                    int startTime = (int) (getTimeRangeHelper(SlowSpeedActivity.this).getStartMillis() / 1000);
                    int endTime = (int) (getTimeRangeHelper(SlowSpeedActivity.this).getEndMillis() / 1000);
                    if (getAudioSliceSeekBar(SlowSpeedActivity.this) != null) {
                        int startAudioTime = getAudioSliceSeekBar(SlowSpeedActivity.this).getLeftProgress();
                        int endAudioTime = getAudioSliceSeekBar(SlowSpeedActivity.this).getRightProgress();
                        selectionSeconds = (int) ((endAudioTime - startAudioTime) / 1000);

                        ProcessUtils.videoStartSeconds = startTime;
                        ProcessUtils.videoEndSeconds = endTime;
                        ProcessUtils.audioStartSeconds = (int) (startAudioTime / 1000);
                        ProcessUtils.audioDurationSeconds = selectionSeconds;
                    }
                    if (speed != 1.0f) {
                        long rangeTime = totalDuration - baseTime;
                        if (speed > 1.0f) {
                            cutDuration = (long) ((float) rangeTime / speed);
                        } else if (speed < 1.0f) {
                            cutDuration = (long) (rangeTime * (speed * -1.0f));
                        } else {
                            cutDuration = rangeTime;
                        }
                        playButton.setBackgroundResource(R.drawable.ivplay);
                        videoView.pause();
                        if (audioMode == 2 && SelectedAudioState.selectedType == 0) {
                            Toast.makeText(SlowSpeedActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                        }else {
                            createDialog.show();
                        }
                    } else {
                        showNoSpeedAlert();
                    }
                } else {
                    Toast.makeText(SlowSpeedActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismissing the process dialog before the activity goes away avoids a leaked-window error
        // when an export is still running.
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Codes 10 and 99 (99 is the ShareActivity launched after an export) close this screen
        // with RESULT_OK; 102 returns from SelectAudio; anything not OK is ignored.
        if (resultcode == RESULT_OK) {
            switch (requestcode) {
                case 10: {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                case 99: {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                case 102: {
                    // Only selectedType 1 builds an audio player; the toolbar is made visible and
                    // the audio panel shown before the track is prepared.
                    if (SelectedAudioState.selectedType == 1) {
                        audioSliceSeekBar.resetPlaybackMarker();
                        toolbar.setVisibility(View.VISIBLE);
                        audioPlayer = new MediaPlayer();
                        audioSelectLayout.setVisibility(View.VISIBLE);
                        // prepare() is synchronous; any failure is printed and the panel stays
                        // visible with the chosen name.
                        try {
                            audioNameText.setText(SelectedAudioState.audioName);
                            audioPlayer.setDataSource(SelectedAudioState.audioPath);
                            audioPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // The slice listener keeps preview and track in step: moving the
                                // left thumb seeks the audio, both labels are refreshed, and a
                                // playing video jumps to the left thumb's ms position while the
                                // handler restarts polling.
                                getAudioSliceSeekBar(SlowSpeedActivity.this).setSeekBarChangeListener(new AudioSliceSeekBar.SliceSeekBarListener() {
                                    @Override
                                    public void onSliceChanged(int left, int right) {
                                        if (getAudioSliceSeekBar(SlowSpeedActivity.this).getSelectedThumb() == 1) {
                                            audioPlayer.seekTo(getAudioSliceSeekBar(SlowSpeedActivity.this).getLeftProgress());
                                        }
                                        getStartAudioText(SlowSpeedActivity.this).setText(formatDuration(left, true));
                                        getEndAudioText(SlowSpeedActivity.this).setText(formatDuration(right, true));
                                        if (videoView != null && videoView.isPlaying()) {
                                            videoView.seekTo(getAudioSliceSeekBar(SlowSpeedActivity.this).getLeftProgress());
                                            getAudioSliceSeekBar(SlowSpeedActivity.this).setPlaybackMarker(getSliceProgress());
                                            getPlaybackHandler(SlowSpeedActivity.this).scheduleUpdate();
                                        }
                                    }
                                });
                                // The slice starts as the whole track, 0 to the duration in ms,
                                // with no minimum gap between thumbs.
                                getAudioSliceSeekBar(SlowSpeedActivity.this).setMaxValue(mp.getDuration());
                                getAudioSliceSeekBar(SlowSpeedActivity.this).setLeftProgress(0);
                                getAudioSliceSeekBar(SlowSpeedActivity.this).setRightProgress(mp.getDuration());
                                getAudioSliceSeekBar(SlowSpeedActivity.this).setProgressMinDiff(0);
                                getStartAudioText(SlowSpeedActivity.this).setText("00:00");
                                try {
                                    // formatDuration gives mm:ss, e.g. a 185,000 ms track shows
                                    // "03:05".
                                    getEndAudioText(SlowSpeedActivity.this).setText(formatDuration((long) mp.getDuration()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
        }
    }

    public void setupVideoPlayer() {
        // Each prepare of the VideoView, including the first, runs the listener below, which
        // rebuilds the range sliders from the saved positions.
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // From here on videoPlayer is the VideoView's player, so the mute, audio and speed
                // controls act on what is on screen.
                videoPlayer = mp;

                // The rate chosen on the seek bar is re-applied on every prepare so a freshly
                // prepared player keeps the current preview speed.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (videoPlayer != null) {
                        if (speed >= 1.0f) {
                            videoPlayer.setPlaybackParams(videoPlayer.getPlaybackParams().setSpeed(speed));
                        } else {
                            videoPlayer.setPlaybackParams(videoPlayer.getPlaybackParams().setSpeed(slowSpeed));
                        }
                    }
                }

                // The first prepare records the full duration as the range and as totalDuration,
                // which the export taps later use for cutDuration.
                if (firstLoad) {
                    startPosition = 0;
                    firstLoad = false;
                    endPosition = mp.getDuration();
                    videoDuration = mp.getDuration();
                    rangeEnd = videoDuration;
                    rangeStart = 0;
                    totalDuration = (long) videoDuration;
                    // The start, pause and seek leave the preview paused at 600 ms.
                    videoView.start();
                    videoView.pause();
                    videoView.seekTo(600);
                    durationSeconds = videoDuration;
                    initRangeSliders(0, videoDuration);
                } else {
                    // Later prepares restore the saved selection on the sliders and seek to its
                    // start.
                    initRangeSliders(startPosition, endPosition);
                    videoView.start();
                    videoView.pause();
                    videoView.seekTo(startPosition);

                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets VideoView apply its default error handling instead of
                // treating the error as consumed.
                return false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setBackgroundResource(R.drawable.ivplay);
            }
        });
    }



    public void initRangeSliders(int minValue, int maxValue) {
        // Both sliders always span 0 to videoDuration; minValue and maxValue only set the selected
        // thumbs.
        rangeSlider = new RangeSlider<Integer>(0, videoDuration, this);
        overlayRangeSlider = new MirrorRangeSlider<Integer>(0, videoDuration, this);
        rangeSlider.setOnRangeSeekBarChangeListener(new RangeSlider.RangeSliderChangeListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSlider<?> bar, Integer minThumb, Integer maxThumb, boolean byUser) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ivplay);
                }
                // When the max thumb did not move the min thumb was dragged, and it is pulled back
                // to keep at least 1000 ms: max 5000 with min dragged to 4500 gives 4000, and the
                // preview shows 4000; the mirror case pushes max out instead.
                if (endPosition == maxThumb) {
                    if (maxThumb - minThumb <= 1000) {
                        minThumb = maxThumb - 1000;
                    }
                    videoView.seekTo(minThumb);
                } else if (startPosition == minThumb) {
                    if (maxThumb - minThumb <= 1000) {
                        maxThumb = minThumb + 1000;
                    }
                    videoView.seekTo(maxThumb);
                }
                // The clamped values are written back to both sliders and to the position and
                // range fields so the overlay slider and the export see the same selection.
                rangeSlider.setSelectedMaxValue(maxThumb);
                rangeSlider.setSelectedMinValue(minThumb);
                overlayRangeSlider.setSelectedMinValue(minThumb);
                overlayRangeSlider.setSelectedMaxValue(maxThumb);
                startPosition = minThumb;
                endPosition = maxThumb;
                rangeStart = startPosition;
                rangeEnd = endPosition;
            }
        });
        rangeSlider.setSelectedMinValue(minValue);
        rangeSlider.setSelectedMaxValue(maxValue);
        overlayRangeSlider.setSelectedMinValue(minValue);
        overlayRangeSlider.setSelectedMaxValue(maxValue);
        // The overlay slider only displays the play head; it is disabled and hidden until
        // togglePlayPause or the handler shows it.
        overlayRangeSlider.setEnabled(false);
        overlayRangeSlider.setVisibility(View.INVISIBLE);
    }

    public final void saveWatermarkImage() {
        // Writes the logo as tmp.png under VideoEditor/TMPIMG on external storage, deleting an
        // older copy first; PNG is lossless, so the quality value 90 has no effect.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        File newFolder = new File(folder);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }
        File file = new File(newFolder, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            if (logoBitmap != null) {
                FileOutputStream out = new FileOutputStream(file);
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                // watermarkPath is set only after the PNG is written; any exception is swallowed
                // and leaves the previous value.
                watermarkPath = file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
    }


    public final void initCreateDialog() {
        // A full-screen translucent dialog; setLayout(-1, -1) is MATCH_PARENT in both directions.
        createDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(-1, -1);

        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Consume every key event except the release of the back key.
                return keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP;
            }
        });
        ((ImageView) createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCreateDialog(SlowSpeedActivity.this).dismiss();
            }
        });

        LinearLayout saveAd = (LinearLayout) createDialog.findViewById(R.id.save_ad);
        // The save button starts the export without the watermark pass; the task shows its own
        // process dialog on top.
        saveAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SpeedExportTask().execute();
            }
        });
    }

    public void showNoSpeedAlert(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Info");
        alert.setMessage("You have not apply Speed.");
        // Not cancelable, so only the Ok button closes it.
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", (dialog, which) -> {
                dialog.cancel();
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public final void createInterstitialAd() {
        // A new Facebook ads interstitial is built on every tap, using the unit id from
        // StartActivity.adConfig.
        interstitialAd = new InterstitialAd(this, StartActivity.adConfig.getFbInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Both dismissal and error close the loading dialog if it is showing and then open
                // SelectAudio, so the user reaches the track picker whether or not an ad appears.
                if (getLoadingDialog(SlowSpeedActivity.this).isShowing()){
                    getLoadingDialog(SlowSpeedActivity.this).dismiss();
                }
                startActivityForResult(new Intent(SlowSpeedActivity.this, SelectAudio.class), 102);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (getLoadingDialog(SlowSpeedActivity.this).isShowing()){
                    getLoadingDialog(SlowSpeedActivity.this).dismiss();
                }
                startActivityForResult(new Intent(SlowSpeedActivity.this, SelectAudio.class), 102);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getLoadingDialog(SlowSpeedActivity.this).isShowing()){
                    getLoadingDialog(SlowSpeedActivity.this).dismiss();
                }
                // A loaded ad is shown immediately; SelectAudio then opens only after the user
                // dismisses it.
                getInterstitialAd(SlowSpeedActivity.this).show();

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

    public final void togglePlayPause() {

        // Both directions seek to the selected start, so pausing rewinds the preview and every
        // play begins at the range start.
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.seekTo(rangeSlider.getSelectedMinValue().intValue());
            playButton.setBackgroundResource(R.drawable.ivplay);
            overlayRangeSlider.setVisibility(View.INVISIBLE);
        } else {
            videoView.seekTo(rangeSlider.getSelectedMinValue().intValue());
            videoView.start();
            overlayRangeSlider.setSelectedMaxValue(videoView.getCurrentPosition());
            // Starts the polling loop that moves the overlay play head and stops playback at the
            // selected end.
            playbackHandler.scheduleUpdate();
            playButton.setBackgroundResource(R.drawable.ivpause);
            overlayRangeSlider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-pass speed export without a watermark; audio mode 2 chains AudioSpeedExportTask to
     * add the picked track.
     */
    public class SpeedExportTask extends AsyncTask<Void, Integer, Void> {
        public SpeedExportTask() {
        }

        @Override
        public void onPreExecute() {
            // A full-screen, non-cancelable dialog stays up for the whole export; progressText and
            // progressBar are looked up here so the main-thread progress updates can reach them.
            setProcessDialog(SlowSpeedActivity.this,new Dialog(SlowSpeedActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));

            getProcessDialog(SlowSpeedActivity.this).setContentView(R.layout.dialog_process);
            getProcessDialog(SlowSpeedActivity.this).getWindow().setLayout(-1, -1);
            getProcessDialog(SlowSpeedActivity.this).setCancelable(false);
            progressText = (TextView) getProcessDialog(SlowSpeedActivity.this).findViewById(R.id.txtper);
            FrameLayout frameLayout = (FrameLayout) getProcessDialog(SlowSpeedActivity.this).findViewById(R.id.native_ad);
            setProgressBar(SlowSpeedActivity.this,(RoundedHorizontalProgressBar) getProcessDialog(SlowSpeedActivity.this).findViewById(R.id.progress_bar));
            getProcessDialog(SlowSpeedActivity.this).show();
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // muteExport decides in onPostExecute whether a second, audio pass follows.
            muteExport = false;
            conversionDone = 0;
            // An earlier export pointed videoPath at its temp file, which is deleted by now.
            videoPath = String.valueOf(videoUri);
            setOutputFolder(SlowSpeedActivity.this,Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            File file = new File(getOutputFolder(SlowSpeedActivity.this));

            if (!file.exists()) {
                file.mkdirs();
            }


           // Going through String avoids float widening noise: 1.4f becomes 1.4, whereas a direct
           // cast would give 1.399999976.
           double soundSpeed = Double.parseDouble(String.valueOf(speed));
           double effectiveVideoSpeed = Double.parseDouble(String.valueOf(speed));

            // Fast speeds shorten timestamps and speed up audio: 2.0 gives setpts factor 0.5 and
            // atempo 2.0.
            if (soundSpeed > 1.0) {
                videoSpeedFactor =  1.0 / effectiveVideoSpeed + "";
                audioSpeedFactor = effectiveVideoSpeed + "";
                speedOffset = (int) ((rangeEnd - rangeStart) / 1000);
                speedOffset = (int) (speedOffset * -speed + 2);
            } else if (soundSpeed < 1.0) {
                videoSpeedFactor = (effectiveVideoSpeed * -1.0) + "";
                audioSpeedFactor = Math.sqrt(-1.0 / effectiveVideoSpeed) + ",atempo=" + Math.sqrt(-1.0 / effectiveVideoSpeed);
                speedOffset = (int) (speedOffset / speed);
            }

            outputSeconds = (int) (cutDuration / 1000);
            // Mode 0 retimes video and audio in one filter graph; -shortest and -t outputSeconds
            // cap the output at the shorter stream and the expected length.
            if (audioMode == 0) {
                setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
                setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-filter_complex", "setpts=" + videoSpeedFactor + "*PTS;atempo=" + audioSpeedFactor, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-t", outputSeconds + "", getOutputFolder(SlowSpeedActivity.this)});
            } else if (audioMode == 1) {
                setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
                setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-an", "-filter:v", "setpts=" + videoSpeedFactor + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", outputSeconds + "", getOutputFolder(SlowSpeedActivity.this)});
            } else if (audioMode == 2) {
                muteExport = true;
                setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//Slowmute" + System.currentTimeMillis() + ".mp4");
                setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-an", "-filter:v", "setpts=" + videoSpeedFactor + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", outputSeconds + "", getOutputFolder(SlowSpeedActivity.this)});
            } else {
                Toast.makeText(SlowSpeedActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }
            // Only the single-pass modes parse progress with the second-pass formula; mode 2 uses
            // startFfmpeg, which reports first-pass progress.
            if (!muteExport) {
                startFfmpegWithProgress();
            }else {
                startFfmpeg();
            }

            System.out.println("input = " + getFfmpegCommand(SlowSpeedActivity.this));
            System.out.println("output = " + getOutputFile(SlowSpeedActivity.this));
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            // On failure the process dialog is dismissed and nothing is scanned or shared.
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
                Toast.makeText(SlowSpeedActivity.this, "Speed change failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // The media scan makes the new file visible to gallery apps; the completion callback
            // does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputFolder(SlowSpeedActivity.this)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            // For modes 0 and 1 the output is final: ShareActivity opens with request code 99, the
            // interstitial is shown if loaded, and the temp folder is emptied.
            if (!muteExport) {
                boolean show = getProcessDialog(SlowSpeedActivity.this) != null;

                if (getProcessDialog(SlowSpeedActivity.this).isShowing() & show) {
                    getProcessDialog(SlowSpeedActivity.this).dismiss();
                }
                setOutputFile(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
                setInputUri(SlowSpeedActivity.this,Uri.parse(getOutputFile(SlowSpeedActivity.this)));
                startActivityForResult(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(getInputUri(SlowSpeedActivity.this)), 99);
                showAd();
                // Each entry in the temp folder is deleted; the isDirectory check keeps list()
                // from returning null here.
                File file = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
                if (file.isDirectory()) {
                    String[] list = file.list();
                    for (int i = 0; i < list.length; i++) {
                        new File(file, list[i]).delete();
                    }
                }
            } else {
                // The silent temp file becomes the input of the audio pass.
                setVideoPath(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
                new AudioSpeedExportTask().execute();
            }
        }
    }

    /**
     * Second pass of mode 2: muxes the silent sped-up video with a slice of the picked track.
     */
    public class AudioSpeedExportTask extends AsyncTask<Void, Integer, Void> {
        public AudioSpeedExportTask() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            setOutputFolder(SlowSpeedActivity.this,Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            File file = new File(getOutputFolder(SlowSpeedActivity.this));

            if (!file.exists()) {
                file.mkdirs();
            }

            setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
            // The -ss and -t before the second -i apply to the audio input, e.g. 12 and 29 take 29
            // s from 12 s in; video is copied, audio encoded as aac, the maps pick video from
            // input 0 and audio from 1, and -t caps the length.
            setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-ss", "" + ProcessUtils.audioStartSeconds, "-t", "" + ProcessUtils.audioDurationSeconds, "-i", SelectedAudioState.audioPath, "-c:v", "copy", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", getOutputSeconds(SlowSpeedActivity.this) + "", getOutputFolder(SlowSpeedActivity.this)});

            startFfmpeg();
            System.out.println("input = " + getFfmpegCommand(SlowSpeedActivity.this));
            System.out.println("output = " + getOutputFile(SlowSpeedActivity.this));
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            // Same finish as SpeedExportTask: on success the file is scanned, the dialog
            // dismissed, ShareActivity opened with code 99 and the temp folder emptied.
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
                Toast.makeText(SlowSpeedActivity.this, "Speed change failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputFolder(SlowSpeedActivity.this)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });

            boolean show = getProcessDialog(SlowSpeedActivity.this) != null;

            if (getProcessDialog(SlowSpeedActivity.this).isShowing() & show) {
               getProcessDialog(SlowSpeedActivity.this).dismiss();
            }
            setOutputFile(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
            setInputUri(SlowSpeedActivity.this,Uri.parse(getOutputFile(SlowSpeedActivity.this)));
            startActivityForResult(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(getInputUri(SlowSpeedActivity.this)), 99);
            showAd();
            File file = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    new File(file, list[i]).delete();
                }
            }
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Final pass for modes 0 and 1 of the toolbar chain: burns the saved logo PNG onto the temp
     * video.
     */
    public class WatermarkExportTask extends AsyncTask<Void, Integer, Void> {
        public WatermarkExportTask() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            setOutputFolder(SlowSpeedActivity.this,Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            File file = new File(getOutputFolder(SlowSpeedActivity.this));

            if (!file.exists()) {
                file.mkdirs();
            }

            setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
            // The overlay offset is video size minus logo size, putting the logo in the
            // bottom-right corner: a 1280x720 video with a 200x80 logo gives overlay=1080:640.
            setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-vf", "movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (getVideoWidth(SlowSpeedActivity.this) - getWatermarkWidth(SlowSpeedActivity.this)) + ":" + (getVideoHeight(SlowSpeedActivity.this) - getWatermarkHeight(SlowSpeedActivity.this)) + " [out]", "-t", getOutputSeconds(SlowSpeedActivity.this) + "", getOutputFolder(SlowSpeedActivity.this)});

            startFfmpeg();
            System.out.println("input = " + getFfmpegCommand(SlowSpeedActivity.this));
            System.out.println("output = " + getOutputFile(SlowSpeedActivity.this));
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void voidR) {
            // The process dialog from SpeedExportWithDirTask is still up and is dismissed here on
            // failure or success.
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
                Toast.makeText(SlowSpeedActivity.this, "Speed change failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputFolder(SlowSpeedActivity.this)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });

            boolean show = getProcessDialog(SlowSpeedActivity.this) != null;

            if (getProcessDialog(SlowSpeedActivity.this).isShowing() & show) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
            }
            setOutputFile(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
            setInputUri(SlowSpeedActivity.this,Uri.parse(getOutputFile(SlowSpeedActivity.this)));
            startActivityForResult(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(getInputUri(SlowSpeedActivity.this)), 99);
            showAd();
            File file = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    new File(file, list[i]).delete();
                }
            }
        }
    }

    /**
     * Final pass for mode 2 of the toolbar chain: watermark and added audio in one command.
     */
    public class WatermarkAudioExportTask extends AsyncTask<Void, Integer, Void> {
        public WatermarkAudioExportTask() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            setOutputFolder(SlowSpeedActivity.this,Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            File file = new File(getOutputFolder(SlowSpeedActivity.this));

            if (!file.exists()) {
                file.mkdirs();
            }

            setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
            // A video filter cannot be combined with stream copy, so video is re-encoded with
            // libx264 here, while the audio slice is encoded as aac as in AudioSpeedExportTask.
            setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-ss", "" + ProcessUtils.audioStartSeconds, "-t", "" + ProcessUtils.audioDurationSeconds, "-i", SelectedAudioState.audioPath, "-vf", " movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + (getVideoWidth(SlowSpeedActivity.this) - getWatermarkWidth(SlowSpeedActivity.this)) + ":" + (getVideoHeight(SlowSpeedActivity.this) - getWatermarkHeight(SlowSpeedActivity.this)) + " [out]", "-c:v", "libx264", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", getOutputSeconds(SlowSpeedActivity.this) + "", getOutputFolder(SlowSpeedActivity.this)});

            startFfmpeg();
            System.out.println("input = " + getFfmpegCommand(SlowSpeedActivity.this));
            System.out.println("output = " + getOutputFile(SlowSpeedActivity.this));
            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void voidR) {
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
                Toast.makeText(SlowSpeedActivity.this, "Speed change failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputFolder(SlowSpeedActivity.this)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });

            boolean show = getProcessDialog(SlowSpeedActivity.this) != null;

            if (getProcessDialog(SlowSpeedActivity.this).isShowing() & show) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
            }
            setOutputFile(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
            setInputUri(SlowSpeedActivity.this,Uri.parse(getOutputFile(SlowSpeedActivity.this)));
            startActivityForResult(new Intent(SlowSpeedActivity.this, ShareActivity.class).setData(getInputUri(SlowSpeedActivity.this)), 99);
            showAd();
            File file = new File(ProcessUtils.rootPath + ProcessUtils.appFolder + ProcessUtils.tempFolder);
            if (file.isDirectory()) {
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    new File(file, list[i]).delete();
                }
            }
        }
    }

    /**
     * First pass of the toolbar chain; every mode writes into the temp folder, and onPostExecute
     * picks the watermark pass from muteExport.
     */
    public class SpeedExportWithDirTask extends AsyncTask<Void, Integer, Void> {
        public SpeedExportWithDirTask() {
        }

        @Override
        public void onPreExecute() {
            setProcessDialog(SlowSpeedActivity.this,new Dialog(SlowSpeedActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));

            getProcessDialog(SlowSpeedActivity.this).setContentView(R.layout.dialog_process);
            getProcessDialog(SlowSpeedActivity.this).getWindow().setLayout(-1, -1);
            getProcessDialog(SlowSpeedActivity.this).setCancelable(false);
            progressText = (TextView) getProcessDialog(SlowSpeedActivity.this).findViewById(R.id.txtper);
            FrameLayout frameLayout = (FrameLayout) getProcessDialog(SlowSpeedActivity.this).findViewById(R.id.native_ad);
            setProgressBar(SlowSpeedActivity.this,(RoundedHorizontalProgressBar) getProcessDialog(SlowSpeedActivity.this).findViewById(R.id.progress_bar));
            getProcessDialog(SlowSpeedActivity.this).show();
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            muteExport = false;
            conversionDone = 0;
            // An earlier export pointed videoPath at its temp file, which is deleted by now.
            videoPath = String.valueOf(videoUri);
            setOutputFolder(SlowSpeedActivity.this,Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            // Unlike SpeedExportTask, this pass creates the temp folder, which all three modes
            // write into.
            if (!new File(getOutputFolder(SlowSpeedActivity.this) + "/" + ProcessUtils.tempFolder).exists()) {
                new File(getOutputFolder(SlowSpeedActivity.this) + "/" + ProcessUtils.tempFolder).mkdirs();
            }


            File file = new File(getOutputFolder(SlowSpeedActivity.this));
            if (!file.exists()) {
                file.mkdirs();
            }

           double soundSpeed = Double.parseDouble(String.valueOf(speed));
           double effectiveVideoSpeed = Double.parseDouble(String.valueOf(speed));

            if (soundSpeed > 1.0) {
                videoSpeedFactor = (1.0 / effectiveVideoSpeed) + "";
                audioSpeedFactor = effectiveVideoSpeed + "";
                speedOffset = (int) ((rangeEnd - rangeStart) / 1000);
                speedOffset = (int) (speedOffset * -speed + 2);
            } else if (soundSpeed < 1.0) {
                videoSpeedFactor = (effectiveVideoSpeed * -1.0) + "";
                audioSpeedFactor = Math.sqrt(-1.0 / effectiveVideoSpeed) + ",atempo=" + Math.sqrt(-1.0 / effectiveVideoSpeed);
                speedOffset = (int) (speedOffset / speed);
            }
            outputSeconds = (int) (cutDuration / 1000);
            if (audioMode == 0) {
                setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
                // Same factor mapping as SpeedExportTask: atempo takes the speed itself, or for
                // slow 1/|speed| as two equal steps, since one atempo goes no lower than 0.5.
                setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-filter_complex", "setpts=" + videoSpeedFactor + "*PTS;atempo=" + audioSpeedFactor, "-strict", "experimental", "-q:v", "4", "-shortest", "-y", "-t", outputSeconds + "", getOutputFolder(SlowSpeedActivity.this)});
            } else if (audioMode == 1) {
                setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/SlowVid_" + System.currentTimeMillis() + ".mp4");
                setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-an", "-filter:v", "setpts=" + videoSpeedFactor + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", outputSeconds + "", getOutputFolder(SlowSpeedActivity.this)});
            } else if (audioMode == 2) {
                muteExport = true;
                setOutputFolder(SlowSpeedActivity.this,file.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "//Slowmute" + System.currentTimeMillis() + ".mp4");
                setFfmpegCommand(SlowSpeedActivity.this,new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg","-y", "-i", getVideoPath(SlowSpeedActivity.this), "-an", "-filter:v", "setpts=" + videoSpeedFactor + "*PTS", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", "-t", outputSeconds + "", getOutputFolder(SlowSpeedActivity.this)});
            } else {
                Toast.makeText(SlowSpeedActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }

            // Every mode runs through startFfmpeg here, so progress is always reported by the
            // first-pass formula.
            startFfmpeg();
            System.out.println("input = " + getFfmpegCommand(SlowSpeedActivity.this));
            System.out.println("output = " + getOutputFile(SlowSpeedActivity.this));
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog(SlowSpeedActivity.this).dismiss();
                Toast.makeText(SlowSpeedActivity.this, "Speed change failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputFolder(SlowSpeedActivity.this)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            // The temp file's metadata fills videoWidth and videoHeight, which the watermark pass
            // needs for the overlay offset; videoPath now points at the temp file.
            if (!muteExport) {

                setVideoPath(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(getVideoPath(SlowSpeedActivity.this));
                videoWidth = Integer.valueOf(metaRetriever.extractMetadata(18)).intValue();
                videoHeight = Integer.valueOf(metaRetriever.extractMetadata(19)).intValue();
                try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
                new WatermarkExportTask().execute();
            } else {
                setVideoPath(SlowSpeedActivity.this,getOutputFolder(SlowSpeedActivity.this));
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(getVideoPath(SlowSpeedActivity.this));
                videoWidth = Integer.valueOf(metaRetriever.extractMetadata(18)).intValue();
                videoHeight = Integer.valueOf(metaRetriever.extractMetadata(19)).intValue();
                try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
                new WatermarkAudioExportTask().execute();
            }
        }
    }

    /**
     * Runs the command and reads ffmpeg's stderr line by line until the process ends; draining the
     * pipe also keeps ffmpeg from blocking on a full buffer.
     */
    public final void startFfmpegWithProgress() {
        try {
            for (String i : ffmpegCommand) {
                Log.e("print", "showProgress: " + i);
            }
            process = null;
            process = Runtime.getRuntime().exec(ffmpegCommand);
            // The inner loop reads until stderr closes, normally when ffmpeg exits; the outer
            // check then confirms completion through ProcessUtils.
            while (!ProcessUtils.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    // The parsed percentage is mapped into 25 to 100, e.g. 40 gives 55, and only
                    // logged; the on-screen update comes from the post inside the parse call.
                    int per = (int) (parseFfmpegProgressSecondPass(line) * 75.0f / 100.0f + 25.0f);
                    Log.e("per", per + "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is handed to ProcessUtils.destroyProcess on every exit path, including
            // an IOException from exec or the reader.
            ProcessUtils.destroyProcess(process);
        }
    }

    /**
     * Same read loop as startFfmpegWithProgress but with the first-pass parser; conversionDone is
     * set whether or not ffmpeg succeeded.
     */
    public final void startFfmpeg() {
        try {
            for (String i : ffmpegCommand) {
                Log.e("print", "showProgress: " + i);
            }
            process = null;
            process = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    parseFfmpegProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(process);
            conversionDone = 1;
        }
    }

    /**
     * Returns the last known percentage for empty lines and lines without time=; for a match it
     * converts the timestamp to seconds and divides by outputSeconds.
     */
    public final int parseFfmpegProgress(String line) {

        int progress = 0;
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        if (TextUtils.isEmpty(line)) {
            return lastProgress;
        } else if (line.contains("time=")) {
            while (matcher.find()) {
                String timeStr = matcher.group();
                String timeStrs[] = timeStr.substring(timeStr.lastIndexOf('=') + 1).split(":");
                // time=00:01:05.50 gives 0*3600 + 1*60 + 5.50 = 65.5 seconds; with outputSeconds
                // 131 the progress is 50.
                float seconds = Float.valueOf(timeStrs[0]) * 3600 + Float.valueOf(timeStrs[1]) * 60 + Float.valueOf(timeStrs[2]);
                // The division is in float, so outputSeconds 0 gives infinity, cast to
                // Integer.MAX_VALUE, or NaN at 0 seconds, cast to 0, instead of an exception.
                progress = (int) ((100 * seconds) / outputSeconds);
                postFirstPassProgress(seconds);
            }
            lastProgress = progress;
            return progress;
        }
        return lastProgress;
    }

    public final void postFirstPassProgress(float seconds) {
        // The update runs on the main looper so it can touch the dialog's views; 65.5 s of 131
        // passes 25.0, half the percentage.
        new Handler(Looper.getMainLooper()).post(new SlowSpeedStageProgressUpdate(this, 50 * (double) seconds / outputSeconds, seconds));
    }

    /**
     * Same parsing as parseFfmpegProgress but divides by outputSeconds plus 2, so 65.5 s of 131
     * gives 49 rather than 50.
     */
    public final int parseFfmpegProgressSecondPass(String line) {

        int progress = 0;
        Pattern pat = Pattern.compile(timePattern);
        Matcher matcher = pat.matcher(line);
        if (TextUtils.isEmpty(line)) {
            return lastProgress;
        } else if (line.contains("time=")) {

            while (matcher.find()) {
                String timeStr = matcher.group();
                String timeStrs[] = timeStr.substring(timeStr.lastIndexOf('=') + 1).split(":");
                float seconds = Float.valueOf(timeStrs[0]) * 3600 + Float.valueOf(timeStrs[1]) * 60 + Float.valueOf(timeStrs[2]);
                progress = (int) ((100 * seconds) / (outputSeconds + 2));
                postSecondPassProgress(seconds);
            }
            lastProgress = progress;
            return progress;
        }
        return lastProgress;
    }

    public final void postSecondPassProgress(float seconds) {
        // Posts the seconds and the full percentage, 65.5 * 100 / 133 = 49.2..., to the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new SlowSpeedProgressUpdate(this, seconds, (double) seconds * 100 / (outputSeconds + 2)));
    }

    @SuppressLint("NewApi")
    public static String formatDuration(long millis, boolean withMinutes) {
        // Whole minutes and the remaining seconds, zero padded: 65,000 ms gives "01:05", and
        // 3,725,000 ms gives "62:05" since hours are not split out.
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    @SuppressLint("NewApi")
    public static String formatDuration(long millis) {
        // Same mm:ss text as the two-argument form, used for the track length label.
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    public final void loadAdRequest() {
        // Requests a new ad only when none is loaded, so repeated calls do not discard a ready ad.
        if (interstitialAdmob != null && !interstitialAdmob.isLoaded())
            interstitialAdmob.loadAd(new AdRequest.Builder().build());
    }

    public final void showAd() {
        // Shows the interstitial only when loaded; otherwise the export result simply opens
        // without an ad.
        if (interstitialAdmob != null && interstitialAdmob.isLoaded()) {
            interstitialAdmob.show();
        }
    }

    public final void initInterstitialAdmob(Context context) {
        interstitialAdmob = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAdmob.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing an ad requests the next one so a later export can show it.
                loadAdRequest();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Runs on the main thread because it is created on the UI thread in the field initializer, so
     * handleMessage may touch views directly.
     */
    public class PlaybackHandler extends Handler {

        /**
         * True while the message from scheduleUpdate is pending; cleared at the start of
         * handleMessage, so the 50 ms delayed runnable is not counted.
         */
        public boolean isQueued = false;

        public Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        };

        @Override
        public void handleMessage(Message msg) {
            isQueued = false;
            // The overlay's max thumb tracks the play head each tick.
            overlayRangeSlider.setSelectedMaxValue(videoView.getCurrentPosition());
            // While playing before the selected end, the audio marker follows the track and the
            // check re-runs after 50 ms through updateTask.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < rangeSlider.getSelectedMaxValue().intValue()) {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    getAudioSliceSeekBar(SlowSpeedActivity.this).setPlaybackMarker(audioPlayer.getCurrentPosition());
                }
                overlayRangeSlider.setVisibility(View.VISIBLE);
                postDelayed(updateTask, 50);
                return;
            }
            // Reaching the selected end pauses, rewinds to the selected start and hides the
            // overlay, so the preview loops back to the start.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(rangeSlider.getSelectedMinValue().intValue());
                overlayRangeSlider.setSelectedMinValue(rangeSlider.getSelectedMinValue());
                overlayRangeSlider.setVisibility(View.INVISIBLE);
            }
            // A playing track is paused, its slice unblocked and marker reset; the early return
            // skips the idle check below.
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.pause();
                getAudioSliceSeekBar(SlowSpeedActivity.this).setSliceBlocked(false);
                getAudioSliceSeekBar(SlowSpeedActivity.this).resetPlaybackMarker();
                return;
            }
            if (!videoView.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.ivplay);
                overlayRangeSlider.setVisibility(View.INVISIBLE);
            }
        }

        public final void scheduleUpdate() {
            // Only one message is queued at a time, so repeated calls before it is handled start
            // no extra updates.
            if (!isQueued) {
                isQueued = true;
                sendEmptyMessage(0);
            }
        }
    }

    /**
     * Static helpers give the inner tasks and listeners access through an explicit activity
     * instance; each getter returns the field as it is at the moment of the call.
     */
    public static void startFfmpeg(SlowSpeedActivity context){
        context.startFfmpeg();
    }

    public static String getOutputFile(SlowSpeedActivity context){
        return context.outputFile;
    }

    public static Bitmap getWatermarkBitmap(SlowSpeedActivity context){
        return context.watermarkBitmap;
    }

    public static int getVideoWidth(SlowSpeedActivity context) {
        return context.videoWidth;
    }

    public static int getVideoHeight(SlowSpeedActivity context){
        return context.videoHeight;
    }

    public static int getWatermarkWidth(SlowSpeedActivity context){
        return context.watermarkWidth;
    }

    public static int getWatermarkHeight(SlowSpeedActivity context){
        return context.watermarkHeight;
    }

    public static Uri getInputUri(SlowSpeedActivity context){
        return context.inputUri;
    }

    /**
     * The speed factors are static, so they return the values of the last export from any
     * instance.
     */
    public static String getVideoSpeedFactor(){
        return videoSpeedFactor;
    }

    public static void startFfmpegWithProgress(SlowSpeedActivity context){
        context.startFfmpegWithProgress();
    }

    public static String getAudioSpeedFactor(){
        return audioSpeedFactor;
    }

    public static int getSliceProgress(){
        return sliceProgress;
    }

    public static AudioSliceSeekBar getAudioSliceSeekBar(SlowSpeedActivity context){
        return context.audioSliceSeekBar;
    }

    public static LinearLayout getAudioSelectLayout(SlowSpeedActivity context){
        return context.audioSelectLayout;
    }

    public static int getAudioMode(SlowSpeedActivity context){
        return context.audioMode;
    }

    public static Button getAddButton(SlowSpeedActivity context){
        return context.addButton;
    }

    public static RelativeLayout getVideoLayout(SlowSpeedActivity context){
        return context.videoLayout;
    }

    public static RelativeLayout getVideoContainer(SlowSpeedActivity context){
        return context.videoContainer;
    }

    public static ProgressDialog getLoadingDialog(SlowSpeedActivity context){
        return context.loadingDialog;
    }

    public static void createInterstitialAd(SlowSpeedActivity context){
        context.createInterstitialAd();
    }

    public static void playPauseVideo(SlowSpeedActivity context){
        context.togglePlayPause();
    }

    public static TextView getSeekValueText(SlowSpeedActivity context){
        return context.seekValueText;
    }

    public static String getVideoPath(SlowSpeedActivity context){
        return context.videoPath;
    }

    public static AudioRangeHolder getTimeRangeHelper(SlowSpeedActivity context){
        return context.timeRangeHelper;
    }

    public static int getSelectionSeconds(SlowSpeedActivity context){
        return context.selectionSeconds;
    }

    public static long getTotalDuration(SlowSpeedActivity context){
        return context.totalDuration;
    }

    public static long getBaseTime(SlowSpeedActivity context){
        return context.baseTime;
    }

    public static long getCutDuration(SlowSpeedActivity context){
        return context.cutDuration;
    }

    public static float getVideoAspectRatio(SlowSpeedActivity context){
        return context.videoAspectRatio;
    }

    public static Dialog getProcessDialog(SlowSpeedActivity context){
        return context.processDialog;
    }

    public static Dialog getCreateDialog(SlowSpeedActivity context){
        return context.createDialog;
    }

    public static TextView getStartAudioText(SlowSpeedActivity context){
        return context.startAudioText;
    }

    public static TextView getEndAudioText(SlowSpeedActivity context){
        return context.endAudioText;
    }

    public static PlaybackHandler getPlaybackHandler(SlowSpeedActivity context){
        return context.playbackHandler;
    }

    public static RoundedHorizontalProgressBar getProgressBar(SlowSpeedActivity context){
        return context.progressBar;
    }

    public static int getConversionDone(SlowSpeedActivity context){
        return context.conversionDone;
    }

    public static Bitmap getDellogoBitmap(SlowSpeedActivity context){
        return context.dellogoBitmap;
    }

    public static String getOutputFolder(SlowSpeedActivity context){
        return context.outputFolder;
    }

    public static int getSpeedOffset(SlowSpeedActivity context){
        return context.speedOffset;
    }

    public static int getOutputSeconds(SlowSpeedActivity context){
        return context.outputSeconds;
    }

    public static String[] getFfmpegCommand(SlowSpeedActivity context) {
        return context.ffmpegCommand;
    }

    public static boolean isMuteExport(SlowSpeedActivity context){
        return context.muteExport;
    }

    public static void showAdIfReady(SlowSpeedActivity context){
        context.showAd();
    }

    public static void loadAdRequestFor(SlowSpeedActivity context){
        context.loadAdRequest();
    }

    public static InterstitialAd getInterstitialAd(SlowSpeedActivity context){
        return context.interstitialAd;
    }

    /**
     * Each setter stores its argument on the given instance and returns it, so calls can be nested
     * inside expressions such as the output path chains in the tasks.
     */
    public static double setDurationSeconds(SlowSpeedActivity context,double durationSeconds){
        context.durationSeconds = durationSeconds;
        return durationSeconds;
    }

    public static int setSelectionSeconds(SlowSpeedActivity context,int selectionSeconds){
        context.selectionSeconds = selectionSeconds;
        return selectionSeconds;
    }

    public static Uri setInputUri(SlowSpeedActivity context,Uri inputUri){
        context.inputUri = inputUri;
        return inputUri;
    }

    public static String setOutputFolder(SlowSpeedActivity context,String outputFolder){
        context.outputFolder = outputFolder;
        return outputFolder;
    }

    public static String setOutputFile(SlowSpeedActivity context,String outputFile){
        context.outputFile = outputFile;
        return outputFile;
    }

    public static String setVideoPath(SlowSpeedActivity context,String videoPath){
        context.videoPath = videoPath;
        return videoPath;
    }

    public static long setTotalDuration(SlowSpeedActivity context,long totalDuration){
        context.totalDuration = totalDuration;
        return totalDuration;
    }

    public static long setCutDuration(SlowSpeedActivity context,long cutDuration){
        context.cutDuration = cutDuration;
        return cutDuration;
    }

    public static int setSpeedOffset(SlowSpeedActivity context,int speedOffset){
        context.speedOffset = speedOffset;
        return speedOffset;
    }

    public static int setOutputSeconds(SlowSpeedActivity context,int outputSeconds){
        context.outputSeconds = outputSeconds;
        return outputSeconds;
    }

    /**
     * These write the static factors, shared by every instance, like the export tasks do.
     */
    public static String setVideoSpeedFactor(String factor){
        videoSpeedFactor = factor;
        return factor;
    }

    public static String setAudioSpeedFactor(String factor){
        audioSpeedFactor = factor;
        return factor;
    }

    public static boolean setMuteExport(SlowSpeedActivity context,boolean muteExport){
        context.muteExport = muteExport;
        return muteExport;
    }

    public static Bitmap setDellogoBitmap(SlowSpeedActivity context,Bitmap dellogoBitmap){
        context.dellogoBitmap = dellogoBitmap;
        return dellogoBitmap;
    }

    public static Bitmap setWatermarkBitmap(SlowSpeedActivity context,Bitmap watermarkBitmap){
        context.watermarkBitmap = watermarkBitmap;
        return watermarkBitmap;
    }

    /**
     * Writes the static slice position shared by every instance; the add and close buttons call it
     * with the slice's left thumb.
     */
    public static int setSliceProgress(int progress){
        sliceProgress = progress;
        return progress;
    }

    public static int setAudioMode(SlowSpeedActivity context,int audioMode){
        context.audioMode = audioMode;
        return audioMode;
    }

    public static int setVideoWidth(SlowSpeedActivity context,int width){
        context.videoWidth = width;
        return width;
    }

    public static int setVideoHeight(SlowSpeedActivity context,int height){
        context.videoHeight = height;
        return height;
    }

    public static Dialog setProcessDialog(SlowSpeedActivity context,Dialog dialog){
        context.processDialog = dialog;
        return dialog;
    }

    public static RoundedHorizontalProgressBar setProgressBar(SlowSpeedActivity context,RoundedHorizontalProgressBar progressBar){
        context.progressBar = progressBar;
        return progressBar;
    }

    public static String[] setFfmpegCommand(SlowSpeedActivity context,String[] ffmpegCommand){
        context.ffmpegCommand = ffmpegCommand;
        return ffmpegCommand;
    }
}
