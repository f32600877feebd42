/*
 * Drives one Android screen from video preview to a mixed output file. onCreate wires the views,
 * the playback polling and the ad objects, then writes a logo PNG whose path feeds the ffmpeg
 * overlay filter. Picking audio goes through an interstitial ad and then SelectAudio with request
 * code 102, whose result loads the track into mediaPlayer and the slice bar. The slice is copied
 * into static ProcessUtils fields and the track lives in static SelectedAudioState fields, and the
 * mix tasks read both when they build the ffmpeg arguments. runProcess blocks a background thread
 * on the process, turning its error output into progress posted back to the main looper.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import audio.SelectedAudioState;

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
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;
import mymovie.trimmer.videomaker.videoeditor.tovideo.RoundedHorizontalProgressBar;

import audiorange.AudioRangeHolder;

/**
 * Plays the chosen video and lets the user pick an audio track and a slice of it. It then runs an
 * external ffmpeg binary that replaces the video's sound with that slice. MixAudioTask copies the
 * video stream as is. MixVideoTask re-encodes it with a logo overlay. Both open ShareActivity with
 * request code 99 once ffmpeg has succeeded.
 */
public class AudioVideoMixerActivity extends Activity {
    /**
     * Progress dialog built anew by each mix task in onPreExecute and dismissed in its
     * onPostExecute.
     */
    public Dialog processDialog;
    public Uri mediaUri;
    public TextView progressText;
    /**
     * Slice end in milliseconds, read from audioSeekBar when a save is started.
     */
    public int rightProgress;
    /**
     * Slice length in whole seconds; the integer division drops the remainder, so a slice from
     * 12,500 to 42,900 ms gives 30.
     */
    public int sliceDuration;
    /**
     * Video length in whole seconds, set by each mix task; it caps the output through the final -t
     * and, plus 2, is the divisor for progress.
     */
    public int durationSeconds;
    /**
     * Logo decoded in onCreate; its width and height place the overlay in the bottom-right corner
     * of the output.
     */
    public Bitmap logoBitmap;
    /**
     * Pixel size of the source video, read with MediaMetadataRetriever only in the save button
     * handler, the path that runs MixVideoTask.
     */
    public int videoWidth;
    public int videoHeight;
    public int logoWidth;
    public int logoHeight;
    public Dialog saveDialog;
    public TextView durationText;
    public TextView durationLeftText;
    public RoundedHorizontalProgressBar progressBar;
    public Uri uri;
    public SeekBar seekBar;
    public RelativeLayout videoLayout;
    public RelativeLayout videoContainer;
    /**
     * Width divided by height of the source video, from the MediaPlayer created in onCreate; 1 or
     * more means landscape or square.
     */
    public float mediaAspectRatio;
    public Bitmap watermarkBitmap;
    public AudioSliceSeekBar audioSeekBar;
    public ImageView previewImage;
    public LinearLayout audioSelectLayout;
    public FrameLayout adContainer;
    public LinearLayout addLayout;
    public com.google.android.gms.ads.InterstitialAd interstitialAdmob;
    public MediaPlayer mediaPlayer;
    public InterstitialAd fbInterstitialAd;
    public Boolean isVideoPlaying;
    public ProgressDialog loadingDialog;
    public TextView audioNameText;
    public TextView endTimeText;
    public TextView startTimeText;
    public ImageView playButton;
    public VideoView videoView;
    public LinearLayout backButton;
    public Button addAudioButton;
    public ImageView closeButton;
    public Context activityContext;
    public LinearLayout saveButton;
    /**
     * The intent's data URI as a string; it is both the VideoView source and the first ffmpeg
     * input.
     */
    public String videoPath;
    /**
     * Holds the output folder first, then is overwritten in doInBackground with the full .mp4 path
     * that the rest of the task uses.
     */
    public String outputDirectory;
    /**
     * Command line for Runtime.exec: element 0 is the binary path, the rest are ffmpeg arguments.
     */
    public String[] ffmpegArgs;
    public String outputFilePath;
    /**
     * Last ffmpeg process; runProcess sets it on the worker thread and onPostExecute passes it to
     * ProcessUtils.succeeded to choose between sharing and a failure toast.
     */
    public Process process;
    private Handler mHandler = new Handler();
    /**
     * Matches ffmpeg progress text such as time=00:01:05.50; the unescaped dot matches any
     * character.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Absolute path of the logo PNG written by saveBitmapToTmp; it stays null if nothing was
     * written, and MixVideoTask puts it into the movie= filter.
     */
    public String watermarkPath = null;
    /**
     * Moves the slice bar's playback marker while the video plays.
     */
    public PlaybackHandler playbackHandler = new PlaybackHandler();
    /**
     * Movie and music durations in milliseconds, divided by 1000 before they go into ProcessUtils.
     */
    public AudioRangeHolder mInfo = new AudioRangeHolder();
    /**
     * Returned by parseProgress for lines without a time value, so progress does not drop to zero
     * between updates.
     */
    public int lastPercent = 0;
    public Bitmap tmpBitmap = null;
    /**
     * Main-thread handler that runs the 200 ms playback poll in runnable.
     */
    public Handler handler = new Handler();
    /**
     * Video duration in milliseconds, set in the VideoView prepared listener; it is the seek bar
     * maximum and the end value for the poll.
     */
    public int videoLength = 0;
    /**
     * Play button state, toggled by each play button click and by completion of the video.
     */
    public boolean isPlaying = false;
    /**
     * Polls the VideoView every 200 ms while it plays, moving the seek bar and elapsed text; each
     * run posts the next one, so removing the callback ends the loop.
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                seekBar.setProgress(pos);
                try {
                    durationLeftText.setText(formatTimeMillis(pos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exact equality with the duration ends the poll and rewinds the bar to zero.
                if (pos == videoLength) {
                    seekBar.setProgress(0);
                    durationLeftText.setText("00:00");
                    handler.removeCallbacks(runnable);

                } else {
                    handler.postDelayed(runnable, 200);
                }
            } else {
                // A stopped video is treated as finished: the bar and text jump to the full length
                // and polling stops.
                seekBar.setProgress(videoLength);

                try {
                    durationLeftText.setText(formatTimeMillis(videoLength));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.removeCallbacks(runnable);
            }
        }
    };
    public Bitmap previewBitmap = null;

    /**
     * Formats milliseconds as minutes:seconds by taking whole minutes and the seconds left over;
     * 125,000 ms gives 02:05, and minutes are not wrapped into hours, so 3,725,000 ms gives 62:05.
     */
    @SuppressLint("NewApi")
    public static String formatTimeMillis(long milis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milis), TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis)));
    }

    /**
     * Same mm:ss conversion as formatTimeMillis, used for the audio slice labels.
     */
    @SuppressLint("NewApi")
    public static String formatTime(long milis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milis), TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis)));
    }

    /**
     * Produces the same text as formatTime(long); the flag does not affect the result.
     */
    @SuppressLint("NewApi")
    public static String formatTime(long milis, boolean flag) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milis);
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milis), seconds - TimeUnit.MINUTES.toSeconds(minutes));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // ShareActivity finished OK: pass RESULT_OK up to the caller and close this
                // screen too.
                case 99:
                    setResult(RESULT_OK);
                    finish();

                    break;
                case 102:
                    // Type 1 means SelectAudio stored a track in SelectedAudioState; the new
                    // MediaPlayer replaces the one from onCreate and holds that track, not the
                    // video.
                    if (SelectedAudioState.selectedType == 1) {
                        saveButton.setVisibility(View.VISIBLE);
                        mediaPlayer = new MediaPlayer();
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                        addLayout.setVisibility(View.INVISIBLE);
                        audioSelectLayout.setVisibility(View.VISIBLE);
                        try {
                            audioNameText.setText(SelectedAudioState.audioName);
                            mediaPlayer.setDataSource(SelectedAudioState.audioPath);
                            // prepare() runs synchronously; any exception is only printed and
                            // leaves the player unprepared.
                            mediaPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Once the audio is prepared, the slice bar spans the whole track from 0
                        // to its duration in milliseconds, and the labels show 00:00 and the track
                        // length.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                audioSeekBar.setSeekBarChangeListener(new AudioSliceSeekBar.SliceSeekBarListener() {
                                    @Override
                                    public void onSeekBarValueChanged(int start_musicBack, int end_musicBack) {
                                        // When the bar reports thumb 1 as the one being dragged,
                                        // the audio player seeks to the slice start so the preview
                                        // follows it.
                                        if (audioSeekBar.getSelectedThumb() == 1) {
                                            mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
                                        }
                                        startTimeText.setText(formatTime(start_musicBack, true));

                                        endTimeText.setText(formatTime(end_musicBack, true));
                                        // A playing video is re-seeked to its own seek bar
                                        // position and a marker refresh is scheduled.
                                        if (videoView != null && videoView.isPlaying()) {
                                            videoView.seekTo(seekBar.getProgress());
                                            playbackHandler.scheduleUpdate();
                                        }

                                    }
                                });

                                audioSeekBar.setMaxValue(player.getDuration());
                                audioSeekBar.setLeftProgress(0);
                                audioSeekBar.setRightProgress(player.getDuration());
                                // A minimum difference of 0 lets both thumbs meet, which gives a
                                // zero-length slice.
                                audioSeekBar.setProgressMinDiff(0);
                                startTimeText.setText("00:00");

                                try {
                                    endTimeText.setText(formatTime(player.getDuration()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Mutes the video's own sound so only the picked track is heard in
                                // preview.
                                mp.setVolume(0, 0);
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call its completion listener.
                                return true;
                            }
                        });
                        // When the video is not playing, one marker update still runs so the bar
                        // shows the current position.
                        if (videoView != null && !videoView.isPlaying()) {
                            playbackHandler.scheduleUpdate();
                        }
                    } else {
                        // Any other selection type resets the screen to the add-audio state and
                        // clears the shared selection.
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                        SelectedAudioState.selectedType = 0;
                        SelectedAudioState.audioPath = "";
                        saveButton.setVisibility(View.GONE);
                        addLayout.setVisibility(View.VISIBLE);
                        audioSelectLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SelectedAudioState.selectedType = 0;
        SelectedAudioState.audioPath = "";
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiovideomix);
        // Shown while the Facebook interstitial loads after the add-audio tap and dismissed by its
        // load, dismiss and error callbacks.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Ads Loading Please Wait....");
        // initAds must run before loadAdMob, which does nothing while interstitialAdmob is null.
        initAds(AudioVideoMixerActivity.this);
        loadAdMob();
        saveButton = (LinearLayout) findViewById(R.id.Mixer_save);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        adContainer = (FrameLayout) findViewById(R.id.adMobView);
        MyApplication.loadBannerAd(this, adContainer);

        // The selection is static and outlives this screen, so it is reset at start.
        SelectedAudioState.selectedType = 0;
        SelectedAudioState.audioPath = "";

        activityContext = this;
        addLayout = (LinearLayout) findViewById(R.id.lnr_imgbtnadd);
        audioSelectLayout = (LinearLayout) findViewById(R.id.lnr_audio_select);
        addAudioButton = (Button) findViewById(R.id.imgbtn_add);
        // Binds the seek bars, texts and play button that the listeners below use.
        initViews();
        int musicDuration = mInfo.getMusicDuration() / 1000;

        mediaUri = getIntent().getData();

        uri = mediaUri;
        videoPath = "" + uri;
        // Reuses an AudioRangeHolder handed over across a configuration change when there is one;
        // otherwise loads it from the video path.
        Object obj = getLastNonConfigurationInstance();
        if (obj != null) {
            mInfo = (AudioRangeHolder) obj;
        } else {
            mInfo.load(videoPath);
        }
        videoView = (VideoView) findViewById(R.id.videoView1);
        videoView.setVideoPath(videoPath);

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        previewImage = (ImageView) findViewById(R.id.bitmap);
        // MediaPlayer.create returns null when the source cannot be prepared; such a video cannot
        // be mixed, so the screen closes.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));
        if (mediaPlayer == null) {
            Toast.makeText(this, "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Example: a 1920 x 1080 video gives about 1.78.
        mediaAspectRatio = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();

        // Runs once, after the first layout gives videoLayout its measured size, and then
        // unregisters itself.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16)
                    videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = videoLayout.getMeasuredWidth();
                int height = videoLayout.getMeasuredHeight();
                float containerAspectRatio = (float) width / height;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();


                // Fits the video box into the measured area keeping mediaAspectRatio. A 1.78 video
                // in a 1080 x 1200 area (ratio 0.9) is wider, so the box becomes 1080 x 607. For
                // portrait videos both branches use the full height, so a 0.5625 video in that
                // area becomes 675 x 1200.
                if (mediaAspectRatio >= 1.0f) {
                    if (mediaAspectRatio > containerAspectRatio) {
                        // Video is relatively wider than container
                        params.width = width;
                        params.height = (int) (width / mediaAspectRatio);
                    } else {
                        // Video is relatively taller than container
                        params.width = (int) (height * mediaAspectRatio);
                        params.height = height;
                    }
                } else {
                    if (mediaAspectRatio > containerAspectRatio) {
                        // Video is relatively wider than container
                        params.width = (int) (height * mediaAspectRatio);
                        params.height = height;
                    } else {
                        // Video is relatively taller than container
                        params.width = (int) (height * mediaAspectRatio);
                        params.height = height;
                    }
                }

                // The preview image gets a different logo resource from the one later drawn into
                // the video.
                watermarkBitmap = BitmapFactory.decodeResource(AudioVideoMixerActivity.this.getResources(),  R.mipmap.ic_dellogo);
                previewBitmap = watermarkBitmap;
                previewImage.setImageBitmap(previewBitmap);
                videoContainer.setLayoutParams(params);
                videoLayout.requestLayout();
            }
        });

        // The audio picker is reached only through the interstitial callbacks in
        // setupInterstitialAd.
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                setupInterstitialAd();
            }
        });

        videoView.seekTo(100);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(AudioVideoMixerActivity.this, "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {


                // The duration in ms becomes the seek bar's maximum, so bar progress and video
                // position share one scale.
                videoLength = videoView.getDuration();


                seekBar.setMax(videoLength);

                durationLeftText.setText("00:00");
                try {
                    durationText.setText(formatTimeMillis(videoLength));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                durationLeftText.setText("00:00");
                handler.removeCallbacks(runnable);
                // This assumes isPlaying was true while the video played.
                isPlaying = !isPlaying;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; setProgress calls from the poll also reach this
                // callback and must not seek.
                if (fromUser) {

                    videoView.seekTo(progress);
                    try {
                        durationLeftText.setText(formatTimeMillis(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing removes the poll so it cannot run its stopped-video branch and jump the
                // bar to the end.
                if (isPlaying) {
                    try {

                        videoView.pause();
                        handler.removeCallbacks(runnable);
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        // Playback resumes from the seek bar position, which a drag may have moved
                        // while paused.
                        videoView.seekTo(seekBar.getProgress());
                        videoView.start();
                        handler.postDelayed(runnable, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isPlaying = !isPlaying;
            }
        });
        closeButton = (ImageView) findViewById(R.id.imgbtn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the audio row returns to the add state and clears the selection; the
                // audio player is released only when it is playing, otherwise it stays allocated.
                addLayout.setVisibility(View.VISIBLE);
                audioSelectLayout.setVisibility(View.GONE);
                SelectedAudioState.selectedType = 0;
                saveButton.setVisibility(View.GONE);
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                        isVideoPlaying = false;
                    }
                }

                SelectedAudioState.audioPath = "";
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                }
            }
        });
        saveButton.setVisibility(View.GONE);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                    }
                }
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                // Integer division turns millisecond durations into whole seconds for
                // ProcessUtils.
                int movie_duration = AudioVideoMixerActivity.this.mInfo.getMovieDuration() / 1000;
                int musicDur = AudioVideoMixerActivity.this.mInfo.getMusicDuration() / 1000;
                // Slice start and length go into ProcessUtils before the dialog opens, because
                // MixAudioTask reads them from there; thumbs at 12,500 and 42,900 ms give start 12
                // and duration 30.
                if (AudioVideoMixerActivity.this.audioSeekBar != null) {
                    int audioStartMs = AudioVideoMixerActivity.this.audioSeekBar.getLeftProgress();
                    setRightProgress(AudioVideoMixerActivity.this.audioSeekBar.getRightProgress());
                    setSliceDuration((getRightProgress() - audioStartMs) / 1000);
                    int startTime = audioStartMs / 1000;
                    ProcessUtils.movieDuration = movie_duration;
                    ProcessUtils.musicDuration = musicDur;
                    ProcessUtils.audioStartTime = startTime;
                    ProcessUtils.audioDuration = getSliceDuration();
                }
                // The save dialog opens only once a song is picked.
                if (SelectedAudioState.selectedType == 0) {

                    Toast.makeText(AudioVideoMixerActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                } else {

                    // The dialog's save_ad action runs MixAudioTask.
                    saveDialog.show();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                    }
                }
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                int movie_duration = AudioVideoMixerActivity.this.mInfo.getMovieDuration() / 1000;
                int musicDur = AudioVideoMixerActivity.this.mInfo.getMusicDuration() / 1000;
                // Mixing needs an audio path; a null or empty path only shows a toast.
                if (!TextUtils.isEmpty(SelectedAudioState.audioPath)) {
                    if (AudioVideoMixerActivity.this.audioSeekBar != null) {
                        int audioStartMs = AudioVideoMixerActivity.this.audioSeekBar.getLeftProgress();
                        setRightProgress(AudioVideoMixerActivity.this.audioSeekBar.getRightProgress());
                        setSliceDuration((getRightProgress() - audioStartMs) / 1000);
                        int startTime = audioStartMs / 1000;
                        ProcessUtils.movieDuration = movie_duration;
                        ProcessUtils.musicDuration = musicDur;
                        ProcessUtils.audioStartTime = startTime;
                        ProcessUtils.audioDuration = getSliceDuration();
                    }

                    // The video's pixel size is read here because the overlay offset in
                    // MixVideoTask depends on it; Integer.valueOf throws if the metadata value is
                    // missing.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getVideoPath());
                    setVideoWidth(Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue());
                    setVideoHeight(Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue());
                    try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                    if (SelectedAudioState.selectedType == 0) {

                        Toast.makeText(AudioVideoMixerActivity.this, "Select options ...!!!", Toast.LENGTH_SHORT).show();
                    } else {

                        // MixVideoTask reads the width, height and ProcessUtils values set above.
                        new MixVideoTask().execute();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_SHORT).show();
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedAudioState.selectedType = 0;
                SelectedAudioState.audioPath = "";
                // Same cleanup as onBackPressed, followed by an explicit finish.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Log.e("", "back  button working...");
                }
                finish();
            }
        });
        // The logo size feeds the overlay offset, and the same bitmap is written to tmp.png whose
        // path becomes watermarkPath.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_edit_logo);
        this.logoWidth = logoBitmap.getWidth();
        this.logoHeight = logoBitmap.getHeight();
        this.tmpBitmap = logoBitmap;
        saveBitmapToTmp();
        // Built last, so saveDialog exists before the preview image click can show it.
        setupSaveDialog();

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView.isPlaying()) {
                playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
                videoView.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackground(getResources().getDrawable(R.drawable.ivplay));
        }
    }

    /**
     * Binds the views that the playback and audio listeners in onCreate use, so it must run before
     * them.
     */
    public final void initViews() {
        durationLeftText = (TextView) findViewById(R.id.txtDurationleft);
        durationText = (TextView) findViewById(R.id.txtDuration);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        audioSeekBar = (AudioSliceSeekBar) findViewById(R.id.audioSeekBar);
        videoView = (VideoView) findViewById(R.id.videoView1);
        playButton = (ImageView) findViewById(R.id.btnPlaya);
        startTimeText = (TextView) findViewById(R.id.tvStartAudio);
        endTimeText = (TextView) findViewById(R.id.tvEndAudio);
        audioNameText = (TextView) findViewById(R.id.audio_name);
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public RoundedHorizontalProgressBar getProgressBar() {
        return this.progressBar;
    }

    public RoundedHorizontalProgressBar setProgressBar(RoundedHorizontalProgressBar progressBar) {
        this.progressBar = progressBar;
        return progressBar;
    }

    public Dialog getProcessDialog() {
        return this.processDialog;
    }

    public Dialog setProcessDialog(Dialog processDialog) {
        this.processDialog = processDialog;
        return processDialog;
    }

    public Uri getMediaUri() {
        return this.mediaUri;
    }

    public Uri setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
        return mediaUri;
    }

    public String[] getFfmpegArgs() {
        return this.ffmpegArgs;
    }

    public String[] setFfmpegArgs(String[] ffmpegArgs) {
        this.ffmpegArgs = ffmpegArgs;
        return ffmpegArgs;
    }

    public int getLogoWidth() {
        return this.logoWidth;
    }

    public int getLogoHeight() {
        return this.logoHeight;
    }

    public int getSliceDuration() {
        return this.sliceDuration;
    }

    public int setSliceDuration(int sliceDuration) {
        this.sliceDuration = sliceDuration;
        return sliceDuration;
    }

    public int getRightProgress() {
        return this.rightProgress;
    }

    public int setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        return rightProgress;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        return videoWidth;
    }

    public int setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        return videoHeight;
    }

    public int getDurationSeconds() {
        return this.durationSeconds;
    }

    public int setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
        return durationSeconds;
    }

    public TextView getProgressText() {
        return this.progressText;
    }

    public TextView setProgressText(TextView progressText) {
        this.progressText = progressText;
        return progressText;
    }

    public String getOutputDirectory() {
        return this.outputDirectory;
    }

    public String setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
        return outputDirectory;
    }

    public String getOutputFilePath() {
        return this.outputFilePath;
    }

    public String setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
        return outputFilePath;
    }

    /**
     * Runs ffmpeg synchronously on the calling thread; the only callers are the tasks'
     * doInBackground methods. The inner loop reads the error stream line by line until it ends and
     * feeds each line to parseProgress; the outer loop repeats while ProcessUtils reports the
     * process unfinished. The process is destroyed in finally, also after an IOException, and
     * stays in the field for onPostExecute.
     */
    public final void runProcess() {
        try {
            for (String arg : getFfmpegArgs()) {
                Log.e("print", "showProgress: " + arg);
            }
            this.process = null;
            this.process = Runtime.getRuntime().exec(getFfmpegArgs());
            while (!ProcessUtils.isProcessCompleted(this.process)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Logs the percent rescaled to 25..100: a parsed 50 gives 50 * 0.75 + 25 = 62.
                    Log.e("per", "" + (int) (((parseProgress(line) * 75.0f) / 100.0f) + 25.0f));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(this.process);
        }
    }

    /**
     * Writes tmpBitmap as a PNG to VideoEditor/TMPIMG/tmp.png on external storage, deleting any
     * earlier copy first, and records the path in watermarkPath. The quality value 90 has no
     * effect because PNG is lossless. If tmpBitmap is null or writing fails, the exception is
     * swallowed and watermarkPath keeps its previous value.
     */
    public final void saveBitmapToTmp() {
        File tmpFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }
        File tmpFile = new File(tmpFolder, "tmp.png");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            if (this.tmpBitmap != null) {
                Log.e("print", "store: " + this.tmpBitmap);
                FileOutputStream stream = new FileOutputStream(tmpFile);
                this.tmpBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.flush();
                stream.close();
                this.watermarkPath = tmpFile.getAbsolutePath();
                Log.e("print", "store: " + this.watermarkPath);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the full-screen translucent dialog opened from the preview image; its close icon only
     * dismisses it.
     */
    public final void setupSaveDialog() {
        this.saveDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.saveDialog.setContentView(R.layout.dailog_create);
        this.saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Consumes every key event except the back key's release.
                return keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP;
            }
        });
        LinearLayout saveAd = (LinearLayout) this.saveDialog.findViewById(R.id.save_ad);
        ((ImageView) this.saveDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioVideoMixerActivity.this.saveDialog.dismiss();
            }
        });
        // Copies the video stream without the logo; a null or empty audio path is refused.
        saveAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(SelectedAudioState.audioPath)) {
                    new MixAudioTask().execute();
                    return;
                }
                Toast.makeText(AudioVideoMixerActivity.this.getApplicationContext(), R.string.toast_first_select_audio, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the ffmpeg "time=" values of a log line and returns the progress in percent,
     * or the last known percent when the line carries no time.
     */
    public final int parseProgress(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        // Each time value becomes hours * 3600 + minutes * 60 + seconds, then a percent of
        // durationSeconds + 2. Example: time=00:00:31.00 with a 60 s video gives 31 * 100 / 62 =
        // 50. The +2 keeps the divisor nonzero for videos under a second; times past the end can
        // give more than 100.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String time = matcher.group();
                String[] parts = time.substring(time.lastIndexOf('=') + 1).split(":");
                // Each match is also posted through onSetProgress; with several matches the last
                // one sets the returned percent.
                float seconds = Float.parseFloat(parts[0]) * 3600 + Float.parseFloat(parts[1]) * 60 + Float.parseFloat(parts[2]);
                percent = (int) (100.0f * seconds / (durationSeconds + 2));
                onSetProgress(seconds);
            }
            lastPercent = percent;
            return percent;
        }
        return lastPercent;
    }

    /**
     * Computes the same percent as a double and posts it with the time to the main looper, since
     * parseProgress runs on the worker thread that reads ffmpeg output.
     */
    public final void onSetProgress(float time) {
        final double percent = (time * 100.0) / (durationSeconds + 2);
        new Handler(Looper.getMainLooper()).post(new MixerProgressPoster(this, percent, time));
    }

    /**
     * Loads a Facebook interstitial and opens SelectAudio with request 102 only once the ad is
     * dismissed or fails; a loaded ad is shown at once, so its dismissal is what leads to the
     * picker.
     */
    public final void setupInterstitialAd() {

        fbInterstitialAd = new InterstitialAd(this, StartActivity.adConfig.getFbInter());
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Intent i = new Intent(AudioVideoMixerActivity.this, SelectAudio.class);
                startActivityForResult(i, 102);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                new StringBuilder().append("Interstitial ad failed to load: ").append(adError.getErrorMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Intent i = new Intent(AudioVideoMixerActivity.this, SelectAudio.class);
                startActivityForResult(i, 102);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                fbInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        fbInterstitialAd.setAdListener(interstitialAdListener);
        fbInterstitialAd.loadAd();
    }

    /**
     * Sends a request only when initAds has set the field and no ad has loaded. showAdMob acts
     * only when one has.
     */
    public final void loadAdMob() {
        if (interstitialAdmob != null && !interstitialAdmob.isLoaded()) {
            this.interstitialAdmob.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Called after ShareActivity has been started; when no AdMob ad has loaded, nothing is shown.
     */
    public final void showAdMob() {
        if (interstitialAdmob != null && interstitialAdmob.isLoaded()) {
            this.interstitialAdmob.show();
        }
    }

    /**
     * Creates the AdMob interstitial with the unit id from StartActivity.adConfig; loading is left
     * to loadAdMob.
     */
    public final void initAds(Context context) {

        interstitialAdmob = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAdmob.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        // onAdClosed calls loadAdMob again.
        interstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdMob();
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
     * Steps run in order: onPreExecute shows the progress dialog on the main thread,
     * doInBackground builds the arguments and blocks in runProcess, and onPostExecute chooses
     * share or failure from the process result.
     */
    public class MixAudioTask extends AsyncTask<Void, Integer, Void> {
        public MixAudioTask() {
        }

        @Override
        public void onPreExecute() {
            // This dialog stays cancelable, unlike the one in MixVideoTask.
            setProcessDialog(new Dialog(activityContext));
            getProcessDialog().setContentView(R.layout.dialog_process);
            getProcessDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getProcessDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setProgressText((TextView) getProcessDialog().findViewById(R.id.txtper));
            setProgressBar((RoundedHorizontalProgressBar) getProcessDialog().findViewById(R.id.progress_bar));
            FrameLayout frameLayout = (FrameLayout) getProcessDialog().findViewById(R.id.native_ad);
            getProcessDialog().show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            setOutputDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            File file = new File(getOutputDirectory());
            if (!file.exists()) {
                file.mkdirs();
            }
            // Whole seconds of the video, used both for the final -t limit and as the progress
            // divisor.
            setDurationSeconds(videoView.getDuration() / 1000);
            // From here outputDirectory holds the full output file path, named by the current time
            // in ms so each run writes a new file.
            setOutputDirectory(file.getAbsolutePath() + "//AudioMix_" + System.currentTimeMillis() + ".mp4");
            // -ss and -t before the second -i trim the audio input to the slice; -map takes video
            // from input 0 and audio from input 1; -c:v copy keeps the picture stream as is; the
            // last -t cuts the output to the video's length.
            setFfmpegArgs(new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg", "-y", "-i", getVideoPath(), "-ss", "" + ProcessUtils.audioStartTime, "-t", "" + ProcessUtils.audioDuration, "-i", SelectedAudioState.audioPath, "-c:v", "copy", "-c:a", "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t", "" + getDurationSeconds(), getOutputDirectory()});
            runProcess();
            System.out.println("input = " + getFfmpegArgs());
            System.out.println("output = " + getOutputFilePath());

            return null;
        }


        @Override
        public void onPostExecute(Void v) {
            // A failed run only closes the dialog and shows a toast; no file is scanned or shared.
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog().dismiss();
                Toast.makeText(AudioVideoMixerActivity.this, "Mix failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Asks the media scanner to index the new file so gallery apps can list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputDirectory()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if (getProcessDialog() != null & getProcessDialog().isShowing()) {
                getProcessDialog().dismiss();
            }


            // The file path becomes outputFilePath and the data URI for ShareActivity; request 99
            // comes back to onActivityResult, which finishes this screen on RESULT_OK.
            setOutputFilePath(getOutputDirectory());
            setMediaUri(Uri.parse(getOutputFilePath()));
            startActivityForResult(new Intent(AudioVideoMixerActivity.this, ShareActivity.class).setData(getMediaUri()), 99);
            showAdMob();


        }
    }

    /**
     * Runs the same steps as MixAudioTask, but re-encodes the picture with libx264 so the logo can
     * be drawn onto it.
     */
    public class MixVideoTask extends AsyncTask<Void, Integer, Void> {
        public MixVideoTask() {
        }

        @Override
        public void onPreExecute() {
            setProcessDialog(new Dialog(activityContext));
            getProcessDialog().setContentView(R.layout.dialog_process);
            getProcessDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getProcessDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setProgressText((TextView) getProcessDialog().findViewById(R.id.txtper));
            // Not cancelable, so the dialog cannot be dismissed while ffmpeg runs.
            getProcessDialog().setCancelable(false);
            setProgressBar((RoundedHorizontalProgressBar)getProcessDialog().findViewById(R.id.progress_bar));
            FrameLayout nativeAdLayout = (FrameLayout) getProcessDialog().findViewById(R.id.native_ad);
            getProcessDialog().show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            setOutputDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name));
            File file = new File(getOutputDirectory());
            if (!file.exists()) {
                file.mkdirs();
            }


            setDurationSeconds(videoView.getDuration() / 1000);
            setOutputDirectory(file.getAbsolutePath() + "//AudioMix_" + System.currentTimeMillis() + ".mp4");
            // movie= loads the logo from watermarkPath, and overlay puts its top-left corner at
            // (video width - logo width, video height - logo height), the bottom-right corner; a
            // 1280 x 720 video with a 200 x 80 logo gives overlay=1080:640.
            setFfmpegArgs(new String[]{"/data/data/mymovie.trimmer.videomaker.videoeditor/ffmpeg",
                    "-y",
                    "-i",
                    getVideoPath(),
                    "-ss", "" + ProcessUtils.audioStartTime, "-t", "" + ProcessUtils.audioDuration,
                    "-i", SelectedAudioState.audioPath,
                    "-vf", " movie=" + watermarkPath + " [watermark]; [in][watermark] overlay=" + ((getVideoWidth() - getLogoWidth())) + ":" + ((getVideoHeight() - getLogoHeight())) + " [out]",
                    "-c:v", "libx264",
                    "-c:a", "aac", "-strict", "-2",
                    "-map", "0:v:0", "-map", "1:a:0",
                    "-t", "" + getDurationSeconds(), getOutputDirectory()});

            runProcess();
            System.out.println("input = " + getFfmpegArgs());
            System.out.println("output = " + getOutputFilePath());

            return null;
        }


        @Override
        public void onPostExecute(Void v) {
            // On failure the task stops here, before the media scan and ShareActivity.
            if (!ProcessUtils.succeeded(process)) {
                getProcessDialog().dismiss();
                Toast.makeText(AudioVideoMixerActivity.this, "Mix failed", Toast.LENGTH_SHORT).show();
                return;
            }

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getOutputDirectory()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if (getProcessDialog() != null & getProcessDialog().isShowing()) {
                getProcessDialog().dismiss();
            }


            setOutputFilePath(getOutputDirectory());
            setMediaUri(Uri.parse(getOutputFilePath()));
            startActivityForResult(new Intent(AudioVideoMixerActivity.this, ShareActivity.class).setData(getMediaUri()), 99);
            showAdMob();
        }

    }


    /**
     * Refreshes the slice bar's playback marker on the main thread. scheduleUpdate leaves at most
     * one message pending; handleMessage clears the flag, updates the marker and, while the video
     * plays, reposts through updateRunnable every 50 ms, so the loop ends by itself once the video
     * stops.
     */
    public class PlaybackHandler extends Handler {

        /**
         * True while a refresh message is queued, which blocks duplicate messages.
         */
        public boolean isScheduled = false;

        public Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                PlaybackHandler.this.scheduleUpdate();
            }
        };

        public final void scheduleUpdate() {
            if (!this.isScheduled) {
                this.isScheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            this.isScheduled = false;
            // The marker first takes the video position, then the audio player's position when
            // that player is playing, so the audio position wins.
            AudioVideoMixerActivity.this.audioSeekBar.setPlaybackMarker(AudioVideoMixerActivity.this.videoView.getCurrentPosition());
            if (AudioVideoMixerActivity.this.mediaPlayer != null && AudioVideoMixerActivity.this.mediaPlayer.isPlaying()) {
                AudioVideoMixerActivity.this.audioSeekBar.setPlaybackMarker(AudioVideoMixerActivity.this.mediaPlayer.getCurrentPosition());
            }
            if (AudioVideoMixerActivity.this.videoView.isPlaying()) {
                postDelayed(this.updateRunnable, 50);
            } else {
                if (AudioVideoMixerActivity.this.videoView.isPlaying()) {
                    AudioVideoMixerActivity.this.videoView.pause();
                    AudioVideoMixerActivity.this.playButton.setBackground(AudioVideoMixerActivity.this.getResources().getDrawable(R.drawable.ivplay));
                    AudioVideoMixerActivity.this.isVideoPlaying = false;
                }
                // Once the video has stopped, a playing audio preview is paused as well.
                if (AudioVideoMixerActivity.this.mediaPlayer != null && AudioVideoMixerActivity.this.mediaPlayer.isPlaying()) {
                    AudioVideoMixerActivity.this.mediaPlayer.pause();
                }
            }
        }
    }

}
