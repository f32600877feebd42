/*
 * Serves as the tool menu: each of 18 image buttons opens VideoListActivity with an int "position"
 * extra from 0 to 17. Each tap also advances a four-step counter that tries to show a shared
 * interstitial ad on two of every four taps. onCreate asks for storage permission and sets up the
 * interstitial and a native ad, both using unit ids from StartActivity.adConfig as it stands at
 * that moment. It then hands off to AdManager or app.prepare, binds the buttons and deletes the
 * TMPIMG folder tree. Each onResume clears the editing state held on MyApplication, both on its
 * instance and in its static fields, then removes leftover images from MediaStorage.tempDir.
 */
package mymovie.trimmer.videomaker.videoeditor.extra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.activity.VideoListActivity;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.AnimationActivity1;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import ads.AdManager;
import data.MediaStorage;
import editor.EditState;
import utils.ProcessUtils;
import transition.TransitionType;

public class SecondStartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both entries are passed together to requestPermissions, but requestStoragePermission checks
     * only the write permission to decide whether to ask.
     */
    public static String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Holds the index of the last tool tapped, from 0 for trim up to 17 for vtoi, and is the value
     * sent as the "position" extra.
     */
    public int selectedPosition;
    /**
     * The button fields stay null until bindViews runs in onCreate, after setContentView.
     */
    public ImageView trimButton;
    public ImageView watermarkButton;
    public ImageView mirrorButton;
    public ImageView convertButton;
    public ImageView reverseButton;
    public ImageView filterButton;
    public ImageView collageButton;
    public ImageView cropButton;
    public ImageView muteButton;
    public ImageView motionButton;
    public ImageView splitterButton;
    public ImageView gifButton;
    public ImageView mergeButton;
    public ImageView compressButton;
    public ImageView avmButton;
    public ImageView vtomp3Button;
    public ImageView itovButton;
    public ImageView vtoiButton;
    /**
     * Created once per activity by createInterstitial. The show and load methods both check for
     * null, so calls made before creation do nothing.
     */
    public InterstitialAd interstitialAd;
    /**
     * Steps 0, 1, 2, 3, then back to 0, and no other value is ever set. A new activity instance
     * starts again at 0, so its first tap tries to show an ad.
     */
    public int adTickCount = 0;
    public AdManager adManager;
    public MyApplication app;

    /**
     * Static bridge used by the close callback in createInterstitial. It defers to
     * loadInterstitial, which skips the request when an ad is already loaded.
     */
    public static void reloadInterstitial(SecondStartActivity home) {
        home.loadInterstitial();
    }

    // Shows the interstitial on every other click.
    public final void tickAdCounter() {
        // Five taps from a fresh screen give show, skip, show, skip, show. Steps 0 and 2 both
        // show, so the four states amount to a two-state toggle.
        if (adTickCount == 0) {
            showInterstitialAd();
            adTickCount = 1;
        } else if (adTickCount == 1) {
            adTickCount = 2;
        } else if (adTickCount == 2) {
            showInterstitialAd();
            adTickCount = 3;
        } else if (adTickCount == 3) {
            adTickCount = 0;
        }
    }

    /**
     * Shows only when the ad object exists and has loaded. Otherwise nothing happens, but
     * the counter has still moved, so a skipped ad is not retried on the next tap.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Every case runs the same four steps: set the index, build an intent to
        // VideoListActivity, start it, then tick the counter. A view id not listed here does
        // nothing and leaves the counter unchanged.
        switch (view.getId()) {
            case R.id.img_trim:
                selectedPosition = 0;
                Intent trimIntent = new Intent(this, VideoListActivity.class);
                // The intent carries only this int, so the chosen tool is told apart by its number
                // alone. Reordering the cases or their numbers changes which tool each button
                // opens.
                trimIntent.putExtra("position", selectedPosition);
                startActivity(trimIntent);
                // The counter ticks after startActivity, so any interstitial is shown once the
                // next screen has already been requested.
                tickAdCounter();
                break;
            case R.id.img_watermark:
                selectedPosition = 1;
                Intent watermarkIntent = new Intent(this, VideoListActivity.class);
                watermarkIntent.putExtra("position", selectedPosition);
                startActivity(watermarkIntent);
                tickAdCounter();
                break;
            case R.id.img_mirror:
                selectedPosition = 2;
                Intent mirrorIntent = new Intent(this, VideoListActivity.class);
                mirrorIntent.putExtra("position", selectedPosition);
                startActivity(mirrorIntent);
                tickAdCounter();
                break;
            case R.id.img_convert:
                selectedPosition = 3;
                Intent convertIntent = new Intent(this, VideoListActivity.class);
                convertIntent.putExtra("position", selectedPosition);
                startActivity(convertIntent);
                tickAdCounter();
                break;
            case R.id.img_reverse:
                selectedPosition = 4;
                Intent reverseIntent = new Intent(this, VideoListActivity.class);
                reverseIntent.putExtra("position", selectedPosition);
                startActivity(reverseIntent);
                tickAdCounter();
                break;
            case R.id.img_filter:
                selectedPosition = 5;
                Intent filterIntent = new Intent(this, VideoListActivity.class);
                filterIntent.putExtra("position", selectedPosition);
                startActivity(filterIntent);
                tickAdCounter();
                break;
            case R.id.img_collage:
                selectedPosition = 6;
                Intent collageIntent = new Intent(this, VideoListActivity.class);
                collageIntent.putExtra("position", selectedPosition);
                startActivity(collageIntent);
                tickAdCounter();
                break;
            case R.id.img_crop:
                selectedPosition = 7;
                Intent cropIntent = new Intent(this, VideoListActivity.class);
                cropIntent.putExtra("position", selectedPosition);
                startActivity(cropIntent);
                tickAdCounter();
                break;
            case R.id.img_mute:
                selectedPosition = 8;
                Intent muteIntent = new Intent(this, VideoListActivity.class);
                muteIntent.putExtra("position", selectedPosition);
                startActivity(muteIntent);
                tickAdCounter();
                break;
            case R.id.img_motion:
                selectedPosition = 9;
                Intent motionIntent = new Intent(this, VideoListActivity.class);
                motionIntent.putExtra("position", selectedPosition);
                startActivity(motionIntent);
                tickAdCounter();
                break;
            // R.id.img_spitter is the id used both here and in bindViews, so renaming it means
            // changing both places and the layout.
            case R.id.img_spitter:
                selectedPosition = 10;
                Intent splitterIntent = new Intent(this, VideoListActivity.class);
                splitterIntent.putExtra("position", selectedPosition);
                startActivity(splitterIntent);
                tickAdCounter();
                break;
            case R.id.img_gif:
                selectedPosition = 11;
                Intent gifIntent = new Intent(this, VideoListActivity.class);
                gifIntent.putExtra("position", selectedPosition);
                startActivity(gifIntent);
                tickAdCounter();
                break;
            case R.id.img_merge:
                selectedPosition = 12;
                Intent mergeIntent = new Intent(this, VideoListActivity.class);
                mergeIntent.putExtra("position", selectedPosition);
                startActivity(mergeIntent);
                tickAdCounter();
                break;
            case R.id.img_compress:
                selectedPosition = 13;
                Intent compressIntent = new Intent(this, VideoListActivity.class);
                compressIntent.putExtra("position", selectedPosition);
                startActivity(compressIntent);
                tickAdCounter();
                break;
            case R.id.img_avm:
                selectedPosition = 14;
                Intent avmIntent = new Intent(this, VideoListActivity.class);
                avmIntent.putExtra("position", selectedPosition);
                startActivity(avmIntent);
                tickAdCounter();
                break;
            case R.id.img_vtomp3:
                selectedPosition = 15;
                Intent vtomp3Intent = new Intent(this, VideoListActivity.class);
                vtomp3Intent.putExtra("position", selectedPosition);
                startActivity(vtomp3Intent);
                tickAdCounter();
                break;
            case R.id.img_itov:
                selectedPosition = 16;
                Intent itovIntent = new Intent(this, VideoListActivity.class);
                itovIntent.putExtra("position", selectedPosition);
                startActivity(itovIntent);
                tickAdCounter();
                break;
            case R.id.img_vtoi:
                selectedPosition = 17;
                Intent vtoiIntent = new Intent(this, VideoListActivity.class);
                vtoiIntent.putExtra("position", selectedPosition);
                startActivity(vtoiIntent);
                tickAdCounter();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including those in
        // loadNativeAd and bindViews.
        this.setContentView(R.layout.activity_second_start);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A result other than PERMISSION_GRANTED starts a request for both storage permissions. The
        // code does not wait for the answer, so the directory deletion below can run before
        // permission is granted.
        requestStoragePermission(this);
        // permitAll lifts every thread-policy check for the main thread from here on, so disk or
        // network work done on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Creation must come first: loadInterstitial does nothing while interstitialAd is null.
        createInterstitial(this);
        loadInterstitial();

        // The frame is filled only when the native ad arrives. Until then it shows whatever the
        // layout placed in it.
        loadNativeAd(this, (FrameLayout) findViewById(R.id.admob_native));
        app = MyApplication.getInstance();
        adManager = new AdManager(this);
        // Exactly one branch runs on each creation: the manager shows, or the application is
        // prepared with the application context.
        if (adManager.shouldShow()) {
            adManager.show();
        } else {
            app.prepare(this.getApplicationContext());
        }

        // Buttons respond only after this call sets this activity as their listener.
        this.bindViews();

        ProcessUtils.apply(ProcessUtils.folderName);

        // The path is built from the external storage root. The whole TMPIMG tree is removed,
        // including the folder itself, and nothing here creates it again.
        final String tmpDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        final File dir = new File(tmpDirPath);

        deleteDirectory(dir);
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so each tool starts from a blank editing state. Any
        // new editing field on MyApplication must be reset here as well, or its value carries over
        // into the next tool.
        super.onResume();

        // app is assigned in onCreate, which the activity lifecycle always runs before the first
        // onResume.
        this.app.getSelectedImages().clear();
        this.app.isEditing = false;
        this.app.isPreviewed = false;
        this.app.setMediaItem(null);
        MyApplication.isImageChanged = false;
        MyApplication.frameIndex = -1;
        MyApplication.isFrameSelected = false;
        MyApplication.frameImage = null;
        // Default per-image duration of 2.0 seconds, with Shuffle as the default transition and -1
        // meaning no music or frame is chosen.
        MyApplication.duration = 2.0F;
        MyApplication.transition = TransitionType.Shuffle;
        MyApplication.musicIndex = -1;
        MyApplication.musicPath = "";
        MyApplication.musicName = "";
        // A new list is assigned rather than the old one cleared, so any code still holding the
        // old reference keeps its contents.
        MyApplication.imageList = new ArrayList<>();
        this.app.isModified = false;
        this.app.startIndex = 0;
        this.app.endIndex = 0;
        this.app.mode = EditState.Mode.NONE;
        AnimationActivity1.isAnimating = false;

        // Runs after the state reset, so temp images from the previous session are removed every
        // time the screen comes back.
        this.cleanTempFolder();
    }

    /**
     * All 18 buttons share one listener, so onClick tells them apart by view id. An id missing
     * from the layout makes findViewById return null, and the setOnClickListener call below then
     * throws.
     */
    public final void bindViews() {
        trimButton = findViewById(R.id.img_trim);
        watermarkButton = findViewById(R.id.img_watermark);
        mirrorButton = findViewById(R.id.img_mirror);
        convertButton = findViewById(R.id.img_convert);
        reverseButton = findViewById(R.id.img_reverse);
        filterButton = findViewById(R.id.img_filter);
        collageButton = findViewById(R.id.img_collage);
        cropButton = findViewById(R.id.img_crop);
        muteButton = findViewById(R.id.img_mute);
        motionButton = findViewById(R.id.img_motion);
        splitterButton = findViewById(R.id.img_spitter);
        gifButton = findViewById(R.id.img_gif);
        mergeButton = findViewById(R.id.img_merge);
        compressButton = findViewById(R.id.img_compress);
        avmButton = findViewById(R.id.img_avm);
        vtomp3Button = findViewById(R.id.img_vtomp3);
        itovButton = findViewById(R.id.img_itov);
        vtoiButton = findViewById(R.id.img_vtoi);

        trimButton.setOnClickListener(this);
        watermarkButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        motionButton.setOnClickListener(this);
        splitterButton.setOnClickListener(this);
        gifButton.setOnClickListener(this);
        mergeButton.setOnClickListener(this);
        compressButton.setOnClickListener(this);
        avmButton.setOnClickListener(this);
        vtomp3Button.setOnClickListener(this);
        itovButton.setOnClickListener(this);
        vtoiButton.setOnClickListener(this);
    }

    // Deletes images larger than 1 KB left in the temp folder.
    public final void cleanTempFolder() {
        // listFiles returns null when the path is not a directory or cannot be read. That case
        // only prints "Empty Folder".
        if (MediaStorage.tempDir.exists()) {
            File[] files = MediaStorage.tempDir.listFiles();
            if (files != null) {
                // Walks the array from the end. The order does not change which files get deleted.
                for (int i = files.length - 1; i >= 0; i--) {
                    File file = files[i];
                    Log.d(file.length() + "", file.length() + "");
                    // Only files over 1024 bytes are candidates. A 500-byte .png is kept and only
                    // logged, a 2048-byte photo.jpg is deleted, and a 2048-byte clip.mp4 is kept.
                    if (file.length() > 1024) {
                        // The match uses contains on the full path and is case-sensitive. So
                        // "a.jpg.bak" matches, while "A.JPG" does not.
                        if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                            file.delete();
                        }
                    } else {
                        Log.i("Invalid Video", "Delete Video");
                    }
                    System.out.println(file);
                }
            } else {
                System.out.println("Empty Folder");
            }
        }
    }

    /**
     * Requests a new ad only when the object exists and has not loaded one, so a pending ad is not
     * replaced by a second load.
     */
    public final void loadInterstitial() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Static so that any Activity can call it. Both permissions in the array are requested with
     * request code 1, and the call returns at once without waiting for the user's answer.
     */
    public static void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that is not empty. Return
     * values are ignored, so a child that cannot be deleted silently leaves its parents in place.
     * A plain file or missing path is left untouched. An empty or unreadable listing still tries
     * to delete the directory itself.
     */
    public final void deleteDirectory(File directory) {
        if (directory.isDirectory()) {
            String[] names = directory.list();
            if (!(names == null || names.length <= 0)) {
                for (int i = 0; i < names.length; i++) {
                    File file = new File(directory, names[i]);
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                        file.delete();
                    } else {
                        file.delete();
                    }
                }
            }
            directory.delete();
        }
    }

    public static void loadNativeAd(final Context context, final FrameLayout frameLayout) {
        // The native unit id is read from StartActivity.adConfig on every call.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, StartActivity.adConfig.getAdMobNative());
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The context is cast to Activity to reach its layout inflater, so the caller must
                // pass an Activity and not some other Context.
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.admob_native_ss, null);
                SecondStartActivity.populateNativeAdView(nativeAd, unifiedNativeAdView);
                // Removing the children first means each delivered ad replaces the frame's
                // contents, so only the newest ad stays visible.
                frameLayout.removeAllViews();
                frameLayout.addView(unifiedNativeAdView);
            }
        });
        // Default video options are applied to native ads that contain video.
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);

        NativeAdOptions nativeAdOptions = nativeAdOptionsBuilder.build();
        adLoaderBuilder.withNativeAdOptions(nativeAdOptions);
        // A failed load leaves the frame as it was, and no retry is made.
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        // One request is sent for each call, and the result arrives later on the callback above.
        adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view is registered with the ad view before it is filled. The casts below assume
     * the layout uses a TextView, Button, ImageView and RatingBar for the matching ids. Optional
     * assets that are null get their view hidden as GONE.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The headline above is set without a null check. Body, call to action, icon, price,
        // store, rating and advertiser each toggle their view's visibility.
        if (nativeAd.getBody() == null) {
            unifiedNativeAdView.getBodyView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
        }
        // The rating comes as a Double and is narrowed to float for the RatingBar, so 4.5 becomes
        // 4.5f.
        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is attached only after every asset view has been registered and filled.
        unifiedNativeAdView.setNativeAd(nativeAd);
        VideoController videoController = nativeAd.getVideoController();
        // The listener is added only when the ad has video content. Its callback only calls super,
        // so it adds no behaviour.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * The unit id is read from StartActivity.adConfig at creation time, so later changes to that
     * config are not picked up. Each onAdClosed callback on the listener requests a new ad on the
     * same object.
     */
    public final void createInterstitial(Context context) {
        // Each call builds a new object and replaces the field, and the listener is tied to this
        // activity instance.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(StartActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            // In this class, a failed load is not retried. loadInterstitial runs again only after
            // an ad is closed or when the activity is created again.
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            // Reloading on close means an ad can be ready by the next showing step of the counter.
            public void onAdClosed() {
                SecondStartActivity.reloadInterstitial(SecondStartActivity.this);
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }
        });
    }
}
