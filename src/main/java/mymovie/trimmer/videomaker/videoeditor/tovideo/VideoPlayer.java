/*
 * Plays one video file whose path arrives as the "song" extra, with a seek bar, elapsed and total
 * time labels, share buttons and a native ad. onCreate wires the listeners. onPrepared sizes the
 * seek bar in milliseconds. The play button toggles isPlaying and starts or stops progressUpdater,
 * which polls the position every 200 ms on the main handler, while onCompletion rewinds and stops
 * polling. Dragging the bar seeks the view directly. onClick builds a share intent for the file
 * and aims it at one app, and leaving the screen deletes a temporary image folder before finishing
 * with RESULT_OK.
 */
package mymovie.trimmer.videomaker.videoeditor.tovideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.extra.activity.StartActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

@SuppressLint("WrongConstant")
public class VideoPlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Total length in milliseconds, set in onPrepared; it is the seek bar maximum and the end
     * value that progressUpdater compares against.
     */
    public int duration = 0;
    public Bundle extras;
    /**
     * Created on the activity's main thread, so posted runs of progressUpdater execute there and
     * may touch views.
     */
    public Handler handler = new Handler();
    public LinearLayout backLayout;
    public ImageView playButton;
    public SeekBar seekBar;
    public Intent shareIntent;
    public ImageView shareFacebook;
    public ImageView shareInstagram;
    public ImageView shareMore;
    public ImageView shareTwitter;
    public ImageView shareWhatsApp;
    public LinearLayout homeLayout;
    public VideoView videoView;
    /**
     * Tracks whether the play button last started playback; it is flipped by each play-button
     * click and by onCompletion.
     */
    public boolean isPlaying = false;
    public TextView leftPointer;
    public TextView rightPointer;
    public String videoPath = "";

    @SuppressLint({"NewApi"})
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Reached from the system back key, the back button and the home button. Each path deletes the
     * TMPIMG folder under external storage and returns RESULT_OK, and super.onBackPressed is not
     * called.
     */
    public void onBackPressed() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/");
        deleteRecursive(dir);
        setResult(RESULT_OK);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidplayer);
        this.extras = getIntent().getExtras();
        // Without extras, or with extras but no "song" key, videoPath stays "". Both cases skip
        // building the share intent in onClick.
        if (this.extras != null) {
            this.videoPath = this.extras.getString("song", "");
        }
        FrameLayout adMobView = (FrameLayout) findViewById(R.id.adMobView);

        // Starts the ad request early; the ad is placed into adMobView whenever it arrives.
        loadNativeAd(this, adMobView);

        // Any failure of the MediaStore lookup is swallowed so the player still opens.
        try {
            queryVideo(this, this.videoPath);
        } catch (Exception e) {
        }
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.leftPointer = (TextView) findViewById(R.id.left_pointer);
        this.rightPointer = (TextView) findViewById(R.id.right_pointer);
        this.playButton = (ImageView) findViewById(R.id.btnPlayVideo);
        this.videoView.setVideoPath(this.videoPath);
        // VideoView keeps a seek made before preparation and applies it once the player is
        // prepared, so the view opens at 100 ms rather than at 0.
        this.videoView.seekTo(100);
        this.homeLayout = (LinearLayout) findViewById(R.id.ichome);
        this.homeLayout.setOnClickListener(this);
        this.shareFacebook = (ImageView) findViewById(R.id.ivshare1);
        this.shareFacebook.setOnClickListener(this);
        this.shareWhatsApp = (ImageView) findViewById(R.id.ivshare2);
        this.shareWhatsApp.setOnClickListener(this);
        this.shareInstagram = (ImageView) findViewById(R.id.ivshare3);
        this.shareInstagram.setOnClickListener(this);
        this.shareTwitter = (ImageView) findViewById(R.id.ivshare4);
        this.shareTwitter.setOnClickListener(this);
        this.shareMore = (ImageView) findViewById(R.id.ivshare6);
        this.shareMore.setOnClickListener(this);
        this.backLayout = (LinearLayout) findViewById(R.id.btnback);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayer.this.onBackPressed();
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPlayer.this.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and MediaPlayer does not go on to call the completion listener.
                return true;
            }
        });
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Seek bar units are milliseconds, with max equal to the duration, which matches
                // seekTo(progress) and getCurrentPosition; a 90500 ms video shows 01:30 on the
                // right.
                VideoPlayer.this.duration = VideoPlayer.this.videoView.getDuration();
                VideoPlayer.this.seekBar.setMax(VideoPlayer.this.duration);
                VideoPlayer.this.leftPointer.setText("00:00");
                try {
                    VideoPlayer.this.rightPointer.setText(VideoPlayer.formatTime(VideoPlayer.this.duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                VideoPlayer.this.videoView.setVisibility(View.VISIBLE);
                VideoPlayer.this.playButton.setBackgroundResource(R.drawable.ivplay);
                // The view and the bar rewind together, so the next play click, which seeks to the
                // bar position, starts from 0.
                VideoPlayer.this.videoView.seekTo(0);
                VideoPlayer.this.seekBar.setProgress(0);
                VideoPlayer.this.leftPointer.setText("00:00");
                VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
                // Flipped rather than set to false. After a normal play click isPlaying is true,
                // so this returns it to false and the next click starts playback again.
                VideoPlayer.this.isPlaying = !VideoPlayer.this.isPlaying;
            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing removes any queued progressUpdater runs, so the bar stops where playback
                // stopped.
                if (VideoPlayer.this.isPlaying) {
                    try {
                        VideoPlayer.this.videoView.pause();
                        VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
                        VideoPlayer.this.playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Resumes from the bar position, so a drag made while paused decides where
                        // playback starts; the first poll comes 200 ms later.
                        VideoPlayer.this.videoView.seekTo(VideoPlayer.this.seekBar.getProgress());
                        VideoPlayer.this.videoView.start();
                        VideoPlayer.this.handler.postDelayed(VideoPlayer.this.progressUpdater, 200);
                        VideoPlayer.this.videoView.setVisibility(View.VISIBLE);
                        VideoPlayer.this.playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The flag flips after either branch, even when that branch threw and the
                // exception was caught.
                VideoPlayer.this.isPlaying = !VideoPlayer.this.isPlaying;
            }
        });
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the video. The updater's own setProgress calls arrive with fromUser
        // false, so they never seek the video onto its own position.
        if (fromUser) {
            this.videoView.seekTo(progress);
            try {
                this.leftPointer.setText(formatTime(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Re-posts itself every 200 ms while playing. If playback has stopped when it fires, the bar
     * is left at the position where it stopped and polling stops. A position exactly equal to
     * duration resets the bar to zero instead.
     */
    public Runnable progressUpdater = new Runnable() {
        public void run() {
            if (VideoPlayer.this.videoView.isPlaying()) {
                int time = VideoPlayer.this.videoView.getCurrentPosition();
                VideoPlayer.this.seekBar.setProgress(time);
                try {
                    VideoPlayer.this.leftPointer.setText(VideoPlayer.formatTime(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (time == VideoPlayer.this.duration) {
                    VideoPlayer.this.seekBar.setProgress(0);
                    VideoPlayer.this.leftPointer.setText("00:00");
                    VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
                    return;
                }
                VideoPlayer.this.handler.postDelayed(VideoPlayer.this.progressUpdater, 200);
                return;
            }
            VideoPlayer.this.seekBar.setProgress(VideoPlayer.this.videoView.getCurrentPosition());
            try {
                VideoPlayer.this.leftPointer.setText(VideoPlayer.formatTime(VideoPlayer.this.videoView.getCurrentPosition()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // This also clears any copy of this runnable still queued, so polling stops even if
            // another post was pending.
            VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
        }
    };

    /**
     * Looks up MediaStore video rows whose _data contains videoPath, newest _id first, and builds
     * the content Uri of the first match. The pattern wraps the path in %, so "/m/a.mp4" becomes
     * "%/m/a.mp4%", and an empty path gives "%%", which matches any non-null _data. Underscores in
     * the path also act as LIKE single-character wildcards.
     */
    public void queryVideo(Context context, String videoPath) {
        Cursor cur = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album"}, "_data  like ?", new String[]{"%" + videoPath + "%"}, " _id DESC");
        if (cur.moveToFirst()) {
            try {
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getCursorId(cur));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the row's _id as a decimal string, so 42 gives "42"; getColumnIndexOrThrow throws
     * IllegalArgumentException when the cursor has no _id column.
     */
    public static String getCursorId(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    public void onClick(View v) {
        // The share intent is rebuilt on every click, home included, but only when a path is
        // known. Without one the share buttons only say there is nothing to share.
        if (!(this.videoPath == null || this.videoPath.isEmpty())) {
            this.shareIntent = new Intent(Intent.ACTION_SEND);
            this.shareIntent.setType("video/*");
            this.shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
            // From API level M the file is shared through FileProvider, which needs a provider
            // declared with this authority whose paths cover the file, or getUriForFile throws
            // IllegalArgumentException. Older versions share a plain file Uri.
            Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, "mymovie.trimmer.videomaker.videoeditor.provider", new File(this.videoPath)) : Uri.fromFile(new File(this.videoPath));
            this.shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        }
        // Home skips this check, so it still leaves the screen when there is nothing to share.
        if (this.shareIntent == null && v.getId() != R.id.ichome) {
            Toast.makeText(this, "No video to share", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.ichome:
                onBackPressed();
                return;
            case R.id.ivshare1:
                try {
                    // setPackage limits the intent to that one app. If the app is missing,
                    // startActivity throws ActivityNotFoundException and the toast is shown. The
                    // package stays on the intent, but the next click rebuilds the intent first,
                    // so a later share or the chooser is not limited by it.
                    this.shareIntent.setPackage("com.facebook.katana");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare2:
                try {
                    this.shareIntent.setPackage("com.whatsapp");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare3:
                try {
                    this.shareIntent.setPackage("com.instagram.android");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare4:
                try {
                    this.shareIntent.setPackage("com.twitter.android");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare6:
                startActivity(Intent.createChooser(this.shareIntent, "Share Image using"));
                return;
            default:
                return;
        }
    }

    /**
     * Acts only on a directory, so a plain file or a missing path is left as it is. Children are
     * deleted first because File.delete removes only empty directories: nested folders are emptied
     * by recursion and then deleted, and the top folder goes last.
     */
    public final void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            int i = 0;
            String[] dirFiles = fileOrDirectory.list();
            while (i < dirFiles.length) {
                File myFile = new File(fileOrDirectory, dirFiles[i]);
                if (myFile.isDirectory()) {
                    deleteRecursive(myFile);
                    myFile.delete();
                } else {
                    myFile.delete();
                }
                i++;
            }
            fileOrDirectory.delete();
        }
    }

    public static void loadNativeAd(final Context context, final FrameLayout adLayout) {
        // The ad unit id comes from StartActivity.adConfig, which must already be set when this
        // runs.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, StartActivity.adConfig.getAdMobNative());
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // context must be an Activity, since its layout inflater is used, and each loaded
                // ad replaces whatever adLayout held.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.admob_native_medium, null);
                populateAdView(unifiedNativeAd, adView);
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder nativeadoptBuilder = new NativeAdOptions.Builder();
        nativeadoptBuilder.setVideoOptions(videoOptions);
        adLoaderBuilder.withNativeAdOptions(nativeadoptBuilder.build()
        );
        adLoaderBuilder.withAdListener(new AdListener() {
                              // Load failures are ignored, which leaves adLayout as it was.
                              public void onAdFailedToLoad(int errorCode) {
                              }
                          }
        );
        adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view by id and always fills the headline. Each optional asset's view is
     * hidden (8, View.GONE) when the ad has no value, and otherwise filled and shown (0,
     * View.VISIBLE). setNativeAd runs only after all views are registered and filled.
     */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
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
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(8);
        } else {
            adView.getBodyView().setVisibility(0);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(8);
        } else {
            adView.getCallToActionView().setVisibility(0);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(8);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(0);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(8);
        } else {
            adView.getPriceView().setVisibility(0);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(8);
        } else {
            adView.getStoreView().setVisibility(0);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(8);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(0);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(8);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(0);
        }
        adView.setNativeAd(nativeAd);
        // The lifecycle callback only calls super, so video ads get no extra handling.
        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }
}
