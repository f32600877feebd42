package mymovie.trimmer.videomaker.videoeditor.phototovideo.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import data.ImageItem;
import data.MediaStorage;
import data.MusicData;
import editor.EditState;
import media.DurationItem;
import media.MediaItem;
import mymovie.trimmer.videomaker.videoeditor.R;
import transition.TransitionType;
import util.OnProgressListener;

/**
 * The app's Application. It keeps what the images-to-video screens share: the picture albums found
 * on the device, the picked pictures, the theme, the slide duration, the music, the frame and the
 * sticker of the slideshow being made, and the frames generated for it.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** Paths of the generated frames, in playing order. */
    public static ArrayList<String> videoImages = new ArrayList<>();
    public static boolean isImageChanged;
    public static int frameLimit = Integer.MAX_VALUE;
    public static volatile boolean isBreak;
    public static volatile int updatedImageIndex = Integer.MAX_VALUE;
    /** The theme, under the names its users read it by; setCurrentTheme keeps them equal. */
    public static TransitionType currentTheme = TransitionType.Shuffle;
    public static TransitionType selectedTheme = TransitionType.Shuffle;
    public static TransitionType selectedTransition = TransitionType.Shuffle;
    public static TransitionType transition = TransitionType.Shuffle;
    /** The video size; square and even, as the preview and yuv420p need. */
    public static int videoWidth = 720;
    public static int videoHeight = 720;
    /** Seconds per slide; the home screen resets it as duration. */
    public static float slideDuration = 2.0f;
    public static float duration = 2.0f;
    public static MusicData selectedMusic;
    public static boolean isMusicSelected;
    public static int audioMode;
    public static String audioName, audioPath;
    public static int musicIndex = -1;
    public static String musicPath, musicName;
    public static Bitmap textBitmap;
    /** Picture albums on the device: album name to its pictures. */
    public static HashMap<String, ArrayList<ImageItem>> folderImages = new HashMap<>();
    public static String selectedFolderName;
    public static ArrayList<ImageItem> selectedImageList = new ArrayList<>();
    public static ArrayList<ImageItem> imageList = selectedImageList;
    public static int minChangedPosition = Integer.MAX_VALUE;
    public static boolean imagesChanged;
    public static int frameIndex = -1;
    public static boolean isFrameSelected;
    public static Bitmap frameImage;
    private static int selectedGif = -1;

    public boolean isFilterApplied, hasSticker, pendingResult, stickerAdded;
    public volatile boolean isEditModeEnable;
    public boolean isFrameEnabled;
    public float rotationAngle;
    public boolean isEditing, isPreviewed, isModified;
    public int startIndex, endIndex;
    public EditState.Mode mode = EditState.Mode.NONE;
    public MediaItem mediaItem;
    public MusicData musicData;
    public int selectedIndex;
    public String stickerPath = "";
    public OnProgressListener onProgressListener;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MediaStorage.init(Environment.getExternalStorageDirectory());
        utils.ProcessUtils.apply(utils.ProcessUtils.folderName);
    }

    public static boolean isServiceRunning(Context context, Class<?> cls) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a view that is not on screen: it is measured at its own wanted size and laid out first.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Cuts the fully transparent margin off a picture of text; a picture with nothing in it stays.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static String getCursorId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("_id"));
    }

    /**
     * The banner ad of a tool screen. Ads are not served here, so the frame stays empty.
     */
    public static void loadBannerAd(Activity activity, FrameLayout frameLayout) {
    }

    public static void loadBanner(Activity activity, FrameLayout frameLayout) {
        loadBannerAd(activity, frameLayout);
    }

    /**
     * Finds the pictures on the device through MediaStore and groups them by album. Entries whose
     * file is gone are left out.
     */
    public void prepare(Context context) {
        HashMap<String, ArrayList<ImageItem>> folders = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String folder = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                if (folder == null) {
                    folder = new File(path).getParentFile().getName();
                }
                if (!folders.containsKey(folder)) {
                    folders.put(folder, new ArrayList<ImageItem>());
                }
                folders.get(folder).add(new ImageItem(path, folder));
            }
            cursor.close();
        }
        folderImages.clear();
        folderImages.putAll(folders);
    }

    /**
     * Starts a new slideshow session with the theme and slide duration the home screen left.
     */
    public void initSession() {
        isBreak = false;
        isEditModeEnable = false;
        updatedImageIndex = Integer.MAX_VALUE;
        slideDuration = duration;
        setCurrentTheme(this, transition.toString());
    }

    /**
     * Makes sure the frame folders can be written.
     */
    public void prepareImages() {
        MediaStorage.imageDir.mkdirs();
        MediaStorage.tempDir.mkdirs();
    }

    public String getCurrentTheme(Context context) {
        return context.getSharedPreferences("theme", Context.MODE_PRIVATE).getString("current_theme", TransitionType.Shuffle.toString());
    }

    public void setCurrentTheme(Context context, String theme) {
        context.getSharedPreferences("theme", Context.MODE_PRIVATE).edit().putString("current_theme", theme).commit();
        currentTheme = selectedTheme = selectedTransition = transition = TransitionType.valueOf(theme);
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImageList;
    }

    public void addSelectedImage(ImageItem item) {
        selectedImageList.add(item);
        item.selectedCount++;
    }

    public void clearSelection(Context context) {
        for (ArrayList<ImageItem> images : folderImages.values()) {
            for (ImageItem image : images) {
                image.selectedCount = 0;
            }
        }
        selectedImageList.clear();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getSelectedFolder() {
        return selectedFolderName;
    }

    public void setSelectedFolder(String folder) {
        selectedFolderName = folder;
    }

    public ArrayList<ImageItem> getImagesByFolder(String folder) {
        ArrayList<ImageItem> images = folderImages.get(folder);
        return images != null ? images : new ArrayList<ImageItem>();
    }

    public MusicData getMusicData() {
        return musicData;
    }

    /**
     * The soundtrack the preview plays and the export mixes in (null for none).
     */
    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
        selectedMusic = musicData;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        if (mediaItem == null) {
            setMusicData(null);
            isMusicSelected = false;
        }
    }

    public float getSecondsPerSlide() {
        return slideDuration;
    }

    public float getDuration() {
        return slideDuration;
    }

    public void setDuration(float seconds) {
        slideDuration = seconds;
        duration = seconds;
    }

    /**
     * The slide durations a user can pick: cell p is p + 1 seconds.
     */
    public ArrayList<DurationItem> getDurationList() {
        ArrayList<DurationItem> durations = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            durations.add(new DurationItem(R.drawable.ic_duration, i + " Sec"));
        }
        return durations;
    }

    public int getSelectedGif() {
        return selectedGif;
    }

    public void setSelectedGif(int gif) {
        selectedGif = gif;
    }

    /**
     * The decorative frame's drawable, or -1 for none.
     */
    public int getFrameRes() {
        return selectedGif;
    }

    /**
     * 0: every slide is cropped to fill the video.
     */
    public int getFrameMode() {
        return 0;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }
}
