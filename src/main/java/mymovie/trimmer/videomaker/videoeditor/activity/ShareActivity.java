/*
 * Plays back a finished video with a play/pause icon, two time labels and a seek bar, and shares
 * the file through an intent aimed at one app or at a system chooser. The video URI comes in as
 * the launching intent's data. onCreate wires the views, loads a native ad into a frame, prepares
 * the player and clears a temporary image folder. Playback state lives in the completed flag,
 * seekPosition and a Runnable that re-posts itself on a Handler; the play/pause callbacks, the
 * seek bar and the completion listener start and stop that Runnable. Back and home both delete the
 * same folder and finish with RESULT_OK.
 */
package mymovie.trimmer.videomaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;
import mymovie.trimmer.videomaker.videoeditor.tovideo.MyVideoView;

/**
 * The activity is itself the click, play/pause and seek listener, so one onClick switch handles
 * every tappable view and the player callbacks drive the icon and the progress ticks.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener, MyVideoView.OnPlayPauseListener, SeekBar.OnSeekBarChangeListener {

    public ImageView shareFacebook;

    public ImageView shareMore;
    public ImageView shareTwitter;
    public ImageView shareWhatsApp;
    /**
     * Rebuilt on each click while videoPath is non-empty, so every share case sends the current
     * file; it stays null until the first such click.
     */
    public Intent shareIntent;
    public String videoPath;
    public ImageView playPauseIcon;
    public LinearLayout backButton;
    public Uri videoUri ,intentUri;
    public MyVideoView videoView;
    public TextView currentTimeView, totalTimeView;
    /**
     * Set by the completion listener and cleared whenever playback is started from a click; while
     * true, progressRunnable stops re-posting itself.
     */
    public boolean completed;
    public SeekBar seekBar;
    /**
     * Playback position in milliseconds, refreshed on every progress tick and written to the seek
     * bar as its progress.
     */
    public int seekPosition;
    /**
     * Created while the activity is being constructed, so its posted Runnables run on that
     * thread's looper, which is where the views may be touched.
     */
    public Handler handler = new Handler();
    /**
     * Grows by 100 on each progress tick, counting the milliseconds of ticks that have run.
     */
    public Long elapsedTime = 0L;
    public LinearLayout homeButton;
    public ImageView shareInstagram;

    // Refreshes the time labels and the seek bar every 100 ms until playback completes.
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked first, so a tick still queued when playback ends does nothing
            // and does not re-post, and the chain ends there.
            if (!isCompleted(ShareActivity.this)) {
                seekPosition = videoView.getCurrentPosition();
                elapsedTime += 100;
                currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                totalTimeView.setText(formatTime(videoView.getDuration()));
                seekBar.setProgress(seekPosition);
                // Re-posting itself is what keeps the ticks going; removeCallbacks on this
                // Runnable is the only way the chain stops before completion.
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onVideoPause() {
        // Ticks stop so the labels and seek bar hold the paused position instead of moving on.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        // Fades the icon from transparent to opaque over 500 ms; setFillAfter keeps the final
        // opacity once the animation ends.
        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        playPauseIcon.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getPlayPauseIcon(ShareActivity.this).setVisibility(View.VISIBLE);
                // Making the icon visible at animation start matters because onPlay leaves it
                // INVISIBLE, and a fade on a hidden view would not show.
                getPlayPauseIcon(ShareActivity.this).setImageResource(R.drawable.ivpause);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onPlay() {
        // Ticks restart on every play, including after a seek or after completion once completed
        // has been cleared.
        startProgressUpdates();
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        playPauseIcon.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getPlayPauseIcon(ShareActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the icon INVISIBLE once the fade-out ends keeps it hidden during
                // playback while it still holds its layout space.
                getPlayPauseIcon(ShareActivity.this).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears the same temporary folder that onCreate clears, then reports RESULT_OK to the
        // caller; the home and back buttons both route here.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        deleteRecursive(file);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The share intent is built before the switch, so it is rebuilt even for play/pause
        // clicks; with an empty path, any earlier intent is left as it was.
        if (!(this.videoPath == null || this.videoPath.isEmpty())) {
            this.shareIntent = new Intent(Intent.ACTION_SEND);
            this.shareIntent.setType("video/*");
            // Attaches a text line made of the app name and a store link built from this package's
            // name.
            this.shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            Uri contentUri;
            // Below API 23 a plain file URI is sent; from 23 on a FileProvider content URI is
            // used, whose authority string must match a provider declared for this app.
            if (Build.VERSION.SDK_INT < 23) {
                contentUri = Uri.fromFile(new File(this.videoPath));
            } else {
                contentUri = FileProvider.getUriForFile(this, "mymovie.trimmer.videomaker.videoeditor.provider", new File(this.videoPath));
            }
            this.shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }
        switch (v.getId()) {
            case R.id.ichome:
                onBackPressed();
                break;

            // The overlay, the icon and the video view all toggle the same way; starting clears
            // completed so that progress ticks keep re-posting.
            case R.id.list_item_video_clicker:
            case R.id.ivPlayPause:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                    completed = false;
                }
                break;
            case R.id.ivshare1:
                try {
                    // setPackage limits the intent to one app, so if that app is not installed
                    // startActivity throws ActivityNotFoundException, which is caught here and
                    // shown as a toast; the same pattern repeats for the next three share buttons.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.videoView:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                    completed = false;
                }
                break;
            case R.id.ivshare2:

                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivshare3:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivshare4:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivshare6:

                startActivity(Intent.createChooser(this.shareIntent, "Share Video using"));

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);


        // This view and the ichome view both lead to onBackPressed.
        backButton = findViewById(R.id.iv_home);
        // The ad loads asynchronously and fills the frame later, so the rest of the setup does not
        // wait for it.
        loadNativeAd(this, (FrameLayout) findViewById(R.id.native_ad));

        if (getSupportActionBar() != null) {

            getSupportActionBar().hide();

        }

        intentUri = getIntent().getData();
        videoUri = intentUri;
        // The string form of the intent's data URI is what the metadata retriever and the share
        // intent's File are built from.
        videoPath = videoUri + "";
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        videoView = (MyVideoView) findViewById(R.id.videoView);
        currentTimeView = (TextView) findViewById(R.id.tvDuration1);
        totalTimeView = (TextView) findViewById(R.id.tvDuration);
        homeButton = (LinearLayout) findViewById(R.id.ichome);

        playPauseIcon = (ImageView) findViewById(R.id.ivPlayPause);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        shareFacebook = (ImageView) findViewById(R.id.ivshare1);
        shareFacebook.setOnClickListener(this);
        shareWhatsApp = (ImageView) findViewById(R.id.ivshare2);
        shareWhatsApp.setOnClickListener(this);
        shareInstagram = (ImageView) findViewById(R.id.ivshare3);
        shareInstagram.setOnClickListener(this);
        shareTwitter = (ImageView) findViewById(R.id.ivshare4);
        shareTwitter.setOnClickListener(this);
        shareMore = (ImageView) findViewById(R.id.ivshare6);
        shareMore.setOnClickListener(this);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Any failure reading metadata is swallowed, so a path the retriever cannot open does not
        // stop the screen from opening.
        try {
            mediaMetadataRetriever.setDataSource(this.videoPath);
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        } catch (Exception e) {
        }
        try { mediaMetadataRetriever.release(); } catch (IOException e) { }

        // Must run after the views above are found, because its listeners use seekBar, the time
        // labels and the play/pause icon.
        setupVideoPlayer();
        homeButton.setOnClickListener(this);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        deleteRecursive(file);
    }

    @Override
    public void onDestroy() {
        // Stopping playback and removing the pending tick keeps the Runnable from touching views
        // after the activity is gone.
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on leave does not go through the play/pause listener path used for clicks, so
        // the icon is set here directly.
        this.videoView.pause();
        this.playPauseIcon.setImageResource(R.drawable.ivpause);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks stop while the user drags, otherwise each tick would snap the thumb back to the
        // playback position.
        this.handler.removeCallbacks(this.progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        seekPosition = calculateSeekPosition(seekBar.getProgress(), videoView.getDuration());
        // The seek bar max is set in milliseconds when the player is prepared, so progress is
        // passed straight to seekTo as a time; ticks resume only if the video is still playing.
        videoView.seekTo(seekBar.getProgress());
        if (videoView.isPlaying()) {
            startProgressUpdates();
        }
    }

    /**
     * Hooks the player to the video URI and registers the prepared, click, seek and completion
     * listeners; onPrepared fills the labels once the duration is known.
     */
    public final void setupVideoPlayer() {
        videoView.setVideoURI(videoUri);
        videoView.setOnPlayPauseListner(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                try {
                    // Moves 100 ms into the clip and caps the bar 500 ms short of the end, e.g. a
                    // 10000 ms video gives a max of 9500; an IllegalStateException from the player
                    // is only logged.
                    mp.seekTo(100);
                    seekBar.setMax(mp.getDuration() - 500);
                    calculateSeekPosition(mp.getDuration(), mp.getDuration());
                    currentTimeView.setText(formatTime(mp.getCurrentPosition()));
                    totalTimeView.setText(formatTime(mp.getDuration()));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        videoView.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Marks playback done so any queued tick ends, then shows the full duration in
                // both labels and fades the icon back in.
                completed = true;
                handler.removeCallbacks(progressRunnable);
                currentTimeView.setText(formatTime(mediaPlayer.getDuration()));
                totalTimeView.setText(formatTime(mediaPlayer.getDuration()));

                if (handler != null && progressRunnable != null) {
                    handler.removeCallbacks(progressRunnable);
                }
                final Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                getPlayPauseIcon(ShareActivity.this).startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        getPlayPauseIcon(ShareActivity.this).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

        });
    }

    public void startProgressUpdates() {
        try {
            // Removing any pending tick first keeps a single chain running; two chains would
            // refresh twice as often and double the elapsedTime increments.
            handler.removeCallbacks(progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Static accessors taking the activity as an argument; the listeners above use
     * getPlayPauseIcon and isCompleted to reach its fields.
     */
    public static int setSeekPosition(ShareActivity activity, int seekPosition) {
        activity.seekPosition = seekPosition;
        return seekPosition;
    }

    public static Long setElapsedTime(ShareActivity activity, Long elapsedTime) {
        activity.elapsedTime = elapsedTime;
        return elapsedTime;
    }

    public static boolean setCompleted(ShareActivity activity, boolean completed) {
        activity.completed = completed;
        return completed;
    }

    public static boolean isCompleted(ShareActivity activity) {
        return activity.completed;
    }

    public static MyVideoView getVideoView(ShareActivity activity) {
        return activity.videoView;
    }

    public static int getSeekPosition(ShareActivity activity) {
        return activity.seekPosition;
    }

    public static Handler getHandler(ShareActivity activity) {
        return activity.handler;
    }

    public static Runnable getProgressRunnable(ShareActivity activity) {
        return activity.progressRunnable;
    }

    public static TextView getCurrentTimeView(ShareActivity activity) {
        return activity.currentTimeView;
    }

    public static Long getElapsedTime(ShareActivity activity) {
        return activity.elapsedTime;
    }

    public static ImageView getPlayPauseIcon(ShareActivity activity) {
        return activity.playPauseIcon;
    }

    public static TextView getTotalTimeView(ShareActivity activity) {
        return activity.totalTimeView;
    }

    public static SeekBar getSeekBar(ShareActivity activity) {
        return activity.seekBar;
    }

    public final void deleteRecursive(File fileOrDirectory) {
        // Does nothing when the path is not a directory, including when it does not exist; files
        // are deleted, subdirectories are emptied recursively and then deleted, and the directory
        // itself goes last.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File f = new File(fileOrDirectory, children[i]);
                if (!f.isDirectory()) {
                    f.delete();
                } else {
                    deleteRecursive(f);
                    f.delete();
                }
            }
            fileOrDirectory.delete();
        }
    }

    // Treats progress as a percentage of the duration, rounded down to whole seconds (in ms).
    public int calculateSeekPosition(int progress, int videoDuration) {
        // Example: progress 50 and a duration of 125000 ms give 125 whole seconds, 0.5 × 125 =
        // 62.5, truncated to 62, so the result is 62000.
        int seconds = (int) ((progress / 100.0d) * (videoDuration / 1000));
        return seconds * 1000;
    }

    @SuppressLint({"DefaultLocale"})
    public String formatTime(long millis) {
        // Any value under one second, zero and negatives included, shows as 00:00.
        if (millis < 1000) {
            return String.format("%02d:%02d", 0, 0);
        }
        long seconds = millis / 1000;
        long min = (seconds % 3600) / 60;
        long hour = seconds / 3600;
        // Seconds left after whole hours and minutes; e.g. 3725000 ms gives 3725 s, hour 1, min
        // (125 / 60) = 2, sec 3725 − (3600 + 120) = 5, shown as 01:02:05, while 65000 ms gives
        // 01:05 because the hour is zero.
        long sec = seconds - (((hour * 60) * 60) + (((seconds - ((hour * 60) * 60)) / 60) * 60));
        if (hour == 0) {
            return String.format("%02d:%02d", min, sec);
        }
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    public static void loadNativeAd(final Context context, final FrameLayout adContainerView) {

        // The ad unit id is read from StartActivity's shared adConfig, which must be set before
        // this runs.
        AdLoader.Builder builder = new AdLoader.Builder(context, StartActivity.adConfig.getAdMobNative());

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The context is cast to Activity to get its layout inflater, so callers must pass
                // an Activity.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.admob_native_medium, null);

                populateNativeAdView(unifiedNativeAd, adView);
                // Existing children are removed before the new ad view is added, so a later load
                // replaces the ad rather than stacking it.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);
            }
        });


        VideoOptions videoOptions = new VideoOptions
                .Builder()
                .build();


        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // A load failure does nothing, leaving the container as it was.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Each asset view is registered with the ad view first, so the SDK knows which child shows
        // which asset and which ones take clicks.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Each optional asset is shown with its value when present and hidden with GONE when null,
        // so the layout collapses around missing parts; only the headline is set without a check.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binding the ad comes after every asset is filled, so the views are complete when the ad
        // is attached to them.
        adView.setNativeAd(nativeAd);


        VideoController vc = nativeAd.getVideoController();


        // Lifecycle callbacks are set only when the ad carries video; the end callback just defers
        // to the default behaviour.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

    }
}
