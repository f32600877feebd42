/*
 * Renders slideshow transition frames on an IntentService worker thread. For each adjacent pair of
 * selected slides, createImages builds a full-size composite of both slides, picks the theme's
 * transition for that pair, draws a series of frames, saves each as a JPEG in the pair's folder
 * and appends its path to the static MyApplication.videoImages list. Work goes on only while the
 * theme given in the intent is still current and MyApplication.isBreak is unset. Other code steers
 * it through static fields: an edit mode that pauses rendering, an updated slide index that trims
 * the path list, and the cancelled flag set when a run ends.
 */
package mymovie.trimmer.videomaker.videoeditor.phototovideo.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import app.imageutil.BitmapUtils;

import mymovie.trimmer.videomaker.videoeditor.R;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.AnimationActivity1;
import mymovie.trimmer.videomaker.videoeditor.phototovideo.model.MyApplication;

import data.ImageItem;
import data.MediaStorage;

import frames.FrameProvider;
import overlay.FrameOverlay;
import transition.ImageTransition;

import loader.ImageLoader;

/**
 * The framework creates the service through the no-argument constructor and delivers each start
 * intent to onHandleIntent on the IntentService worker thread, which handles queued intents one at
 * a time. All rendering state lives in instance fields, so two counters, shift2 and incrementer,
 * carry over from one pair to the next and from one run to the next within the same service
 * instance.
 */
public class ImageCreatorService extends IntentService {

    /**
     * Static, so other components can read it without a reference to the service. onHandleIntent
     * sets it to false just before rendering starts. It becomes true again when createImages ends,
     * whether the pairs ran out, the theme changed or isBreak stopped the loops, and also when a
     * cancel arrives during an edit wait. Nothing else in this class resets it.
     */
    public static boolean cancelled = false;
    /**
     * Per-frame alpha values for the SQUARE_OUT and X_FADE effects. Each such pair sets its
     * starting values before its frame loop and steps them after every frame, so values left over
     * from one pair never reach the next. X_FADE uses only alphaValue; paintAlpha is read only by
     * SQUARE_OUT.
     */
    public int alphaValue, paintAlpha;
    public int scalePercent;
    public MyApplication application;
    public Rect dstRect;
    /**
     * Pixel offsets for the mask-based effects. Each such pair starts them at 110 and -110 and
     * moves each 5 pixels toward zero after every frame. From frame 21 on they are set to 0 before
     * drawing, so every frame from 21 onward draws the incoming image at rest.
     */
    public float offsetX, offsetY;
    public int rightBound;

    /**
     * Rebuilt on each frame of the first mask direction so that it covers the whole frame canvas,
     * from (0, 0) to the canvas width and height.
     */
    public Rect srcRect;

    /**
     * Draw offsets shared by SLIDE_ANIM and X_FADE. start3 begins positive and counts down, end3
     * begins negative and counts up, and the direction counter picks which one, and which axis,
     * moves the incoming image. From frame 21 on both are set to 0 before drawing.
     */
    public float start3;
    public float end3;
    /**
     * Direction counter shared by SLIDE_ANIM and X_FADE. Each such pair increments it before its
     * frame loop, so it runs 1, 2, 3, 4, and after a pair that used 4 it drops back to 0. Because
     * both effects advance the same counter, the direction a pair gets depends on how many slide
     * or fade pairs came before it, in either effect.
     */
    public int shift2;

    /**
     * Direction counter for the mask-based effects, kept apart from shift2. It is incremented at
     * the start of each mask pair and selects one of four frame loops; after the fourth it is
     * reset to 0, so five mask pairs in a row use directions 1, 2, 3, 4 and then 1 again.
     */
    public int incrementer;
    /**
     * Theme named by the intent that started this run. isActive compares it with the application's
     * current theme, so choosing another theme elsewhere makes the pair and frame loops of this
     * run stop at their next check.
     */
    public String selectedTheme;

    /**
     * The class name becomes the name of the IntentService worker thread.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    /**
     * Starts both direction counters at 0, so the first slide or fade pair and the first mask pair
     * seen by this instance each raise their counter to 1 and use direction 1.
     */
    public ImageCreatorService(String name) {
        super(name);
        scalePercent = 80;
        incrementer = 0;
        shift2 = 0;
    }

    /**
     * Caches the application singleton. The framework calls onCreate before any intent reaches
     * onHandleIntent, so createImages can read rotation, frame mode, frame overlay and edit
     * settings from this field.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = MyApplication.getInstance();
        Log.e("print", "onCreate: " + application.rotationAngle);
    }

    /**
     * Returning null means the service cannot be bound; it does work only when started with an
     * intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread for each start intent. The theme has to be recorded first, because
     * every isActive call in createImages compares against it. The slides are fetched and
     * prepareImages is called before cancelled is cleared, and createImages then runs the whole
     * render synchronously on this thread.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        selectedTheme = intent.getStringExtra("selected_theme");
        // Keeps whatever list getSelectedImages returns; createImages reads it by index, pairing
        // entry i with entry i + 1 and decoding each entry's imagePath.
        slides = this.application.getSelectedImages();
        this.application.prepareImages();
        // Cleared here and nowhere else, right before rendering begins, so a reader sees false
        // only while this run is in progress.
        cancelled = false;
        createImages();
    }

    /**
     * Only forwards to IntentService, which queues the intent for onHandleIntent.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * True while the theme this run was started for is still the application's current theme.
     * selectedTheme comes from the intent's selected_theme extra; when that extra is absent it is
     * null and this call throws a NullPointerException, so any code starting the service must
     * supply the extra.
     */
    public final boolean isActive() {
        return selectedTheme.equals(application.getCurrentTheme(this));
    }

    /**
     * Returns a new bitmap rotated by the given angle with filtering, or the source object itself
     * when the angle is exactly 0. Bitmap.createBitmap sizes the result to the rotated bounds, so
     * a 400x300 image turned by 90 degrees comes back 300x400. The source is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        // No copy is made at 0, so the caller gets back the very object it passed in; recycling
        // the result would then recycle the source too.
        if (angle == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Walks the slides pair by pair, writes each pair's frames into its own folder and appends
     * their paths to MyApplication.videoImages in the order they are drawn. The two halves below
     * differ in how each slide composite is built and in small ordering details; their effect
     * branches follow the same plan. The method ends by clearing the image loader's memory cache,
     * setting cancelled and stopping the service, except when a cancel during an edit wait returns
     * early.
     */
    public final void createImages() {
        // Frame mode 0 passes each slide together with its cropToFill copy at video size to
        // drawOverBlurredBackground; any other mode passes the decoded slide twice to
        // drawOverBlurredBackgroundArgb4444 without a cropped copy.
        if (application.getFrameMode() == 0) {
            // Second composite of the last pair, handed on so that slide i need not be decoded
            // again when it is the first slide of the next pair. It is null before the first pair.
            Bitmap previousImage = null;

            // Runs slides.size() - 1 times in the normal case, once per adjacent pair: four slides
            // give pairs (0, 1), (1, 2) and (2, 3). With fewer than two slides the body never runs
            // and the method goes straight to its cleanup. An edit can reassign i inside the body,
            // and the ++i here then moves on from the reassigned value.
            for (int i = 0; i < this.slides.size() - 1 && isActive() && !MyApplication.isBreak; ++i) {
                // Each pair gets its own directory from the theme name and pair index, while frame
                // files inside are named by frame number only, so rendering the same pair again
                // for the same theme replaces its earlier frames.
                File imagesFolder = MediaStorage.getImageDirectory(MyApplication.currentTheme.toString(), i);
                // Snapshot of i taken before any edit can reassign it; after the effect it is
                // compared with i to decide whether bottomBlurred may be handed to the next pair.
                final int pairIndex = i;
                Bitmap top;
                Bitmap blurredBg;
                // The first pair has nothing earlier to reuse, so its first slide is decoded here.
                if (i == 0) {
                    top = BitmapUtils.decodeRotatedBitmap(this.slides.get(i).imagePath);
                    // The application's rotation applies to every slide alike; at 0 the decoded
                    // bitmap is used unchanged.
                    if (this.application.rotationAngle != 0) {
                        top = rotateBitmap(top, this.application.rotationAngle);
                    }
                    // The cropped copy is made at the video size, and it and the decoded bitmap
                    // both feed the composite below. Both are recycled straight after, so the
                    // composite must hold pixels of its own.
                    final Bitmap topResized = BitmapUtils.cropToFill(top,
                            MyApplication.videoWidth,
                            MyApplication.videoHeight);
                    // This composite is the outgoing image for the pair: every effect loop draws
                    // it at (0, 0) onto canvases of videoWidth by videoHeight.
                    blurredBg = BitmapUtils.drawOverBlurredBackground(top,
                            topResized,
                            MyApplication.videoWidth,
                            MyApplication.videoHeight, this);
                    // Recycling releases the pixel memory of the two intermediates as soon as the
                    // composite exists, before the frame loop allocates its per-frame bitmaps.
                    topResized.recycle();
                    top.recycle();
                    // Only a request to the VM to collect garbage; nothing below depends on it.
                    System.gc();
                } else {
                    // A fresh decode happens only when there is no handed-on composite or it has
                    // been recycled; the isRecycled check keeps a recycled bitmap from reaching
                    // the drawing calls.
                    if (previousImage == null || previousImage.isRecycled()) {
                        top = BitmapUtils.decodeRotatedBitmap(this.slides.get(i).imagePath);
                        if (this.application.rotationAngle != 0) {
                            top = rotateBitmap(top, this.application.rotationAngle);
                        }
                        final Bitmap topResized = BitmapUtils.cropToFill(top,
                                MyApplication.videoWidth,
                                MyApplication.videoHeight);
                        blurredBg = BitmapUtils.drawOverBlurredBackground(top, topResized,
                                MyApplication.videoWidth,
                                MyApplication.videoHeight, this);
                        topResized.recycle();
                        top.recycle();
                    } else {
                        // No decode here: the previous pair's incoming composite shows slide i,
                        // which is this pair's outgoing slide.
                        blurredBg = previousImage;
                    }
                }
                // The second slide of the pair is always decoded fresh, rotated and composited the
                // same way as the first.
                Bitmap bottom = BitmapUtils.decodeRotatedBitmap(this.slides.get(i + 1).imagePath);
                if (this.application.rotationAngle != 0) {
                    bottom = rotateBitmap(bottom, this.application.rotationAngle);
                }
                Bitmap bottomResized = BitmapUtils.cropToFill(bottom,
                        MyApplication.videoWidth,
                        MyApplication.videoHeight);
                Bitmap bottomBlurred = BitmapUtils.drawOverBlurredBackground(
                        bottom, bottomResized, MyApplication.videoWidth,
                        MyApplication.videoHeight, this);
                // The intermediates are recycled, but bottomBlurred stays alive because this
                // pair's frame loop draws from it and the next pair may take it over as its
                // outgoing image.
                bottomResized.recycle();
                bottom.recycle();
                System.gc();
                // Called once per pair before the effect is chosen and given its images.
                ImageTransition.prepare();
                // Effects repeat in the theme's order by pair index: with three transitions, pair
                // 4 uses index 4 % 3 = 1. An empty transition list makes the modulo divide by zero
                // and throws ArithmeticException.
                ImageTransition.TransitionEffect transitionEffect = (ImageTransition.TransitionEffect) MyApplication.currentTheme
                        .getTransitions().get(i % MyApplication.currentTheme.getTransitions().size());
                ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                // Gives the chosen effect both composites; the Roll2D branch also passes them
                // again to getTransitionFrame on every frame.
                transitionEffect.setImages(blurredBg, bottomBlurred);

                // SQUARE_OUT fades the outgoing composite while a copy of the incoming one,
                // squeezed into a square, grows, becomes more opaque and moves toward the top-left
                // corner on each frame.
                if (transitionEffect == ImageTransition.TransitionEffect.SQUARE_OUT) {

                    // The square side ss, its position f and both alphas are local to this pair
                    // and set here, so every SQUARE_OUT pair plays the same sequence regardless of
                    // what came before.
                    int ss = 59;
                    alphaValue = 200;
                    paintAlpha = 105;
                    float f = 200;

                    // Stops early once the theme changes or isBreak is set; frames already written
                    // and listed stay in the list.
                    for (int j = 0; j < ImageTransition.frameCount && isActive() && !MyApplication.isBreak; ++j) {

                        // Fresh transparent layer for each frame that holds only the scaled
                        // square; it is laid onto the output canvas further down.
                        Bitmap resultBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Paint paint2 = new Paint();
                        paint2.setAlpha(paintAlpha);
                        Canvas canvas = new Canvas(resultBitmap);
                        // The incoming composite is scaled to an ss by ss square regardless of its
                        // aspect and drawn at (f, f) with alpha paintAlpha. Frame 0 draws a
                        // 59-pixel square at (200, 200) with alpha 105.
                        canvas.drawBitmap(Bitmap.createScaledBitmap(bottomBlurred, ss, ss, false), f, f, paint2);

                        // Output frame for this step: the faded outgoing composite with the square
                        // layer laid over it.
                        Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);

                        Canvas canvas2 = new Canvas(canvasBitmap);
                        Paint paint3 = new Paint();
                        paint3.setAlpha(alphaValue);
                        Log.e("print", "createImages: " + alphaValue);

                        // The outgoing composite is drawn onto a transparent canvas with alpha
                        // alphaValue: 200 on frame 0 and 5 lower on each frame after, down to 95
                        // on frame 21.
                        canvas2.drawBitmap(blurredBg, 0, 0, paint3);

                        // The side grows by 21 per frame, so frame j draws 59 + 21j: 59, 80, 101
                        // and so on, reaching 500 on frame 21. After that frame it restarts at 59,
                        // so frame 22 draws a 59-pixel square again.
                        if (ss >= 500) ss = 59;
                        else ss += 21;

                        // The position falls by 9.52 per frame: frame 20 draws at 200 - 190.4 =
                        // 9.6, frame 21 at about 0.08 and frame 22 at about -9.44. That last value
                        // is not above 0, so frame 23 is back at 200.
                        if (f <= 0) f = 200;
                        else f -= 9.52f;
                        Paint paint4 = new Paint();
                        paint4.setAlpha(alphaValue);

                        // Before frame 21 alphaValue falls by 5 and paintAlpha rises by 7 per
                        // frame, so frame 20 uses 100 and 245 and frame 21 uses 95 and 252. From
                        // frame 21 on both are set back to 200 and 105 and then stepped once, so
                        // every later frame draws with 195 and 112.
                        if (j >= 21) {
                            alphaValue = 200;
                            paintAlpha = 105;
                        } else {
                            if (alphaValue <= 0) {
                                alphaValue = 0;
                            }
                        }
                        // Default Paint draws the square layer at full opacity here, because the
                        // square's own alpha was already applied when it was drawn onto that
                        // layer.
                        canvas2.drawBitmap(resultBitmap, 0, 0, new Paint());

                        alphaValue -= 5;
                        paintAlpha += 7;
                        // With frames enabled, the selected frame decoration is composited over
                        // the output and the result replaces canvasBitmap. A new FrameOverlay and
                        // frame bitmap are fetched on every frame. In this branch the decoration
                        // runs before the isActive check, so a frame that is then dropped is still
                        // decorated.
                        if (this.application.isFrameEnabled) {
                            FrameOverlay decorationGenerator = new FrameOverlay(this);
                            Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                            decorationGenerator.setFrame(decoration);
                            decorationGenerator.setImage(canvasBitmap);
                            canvasBitmap = decorationGenerator.getResult();
                        }
                        // Frames are written and listed only while the theme is still current; a
                        // frame rendered after a theme switch is dropped, and the loop condition
                        // then ends the pair.
                        if (isActive()) {
                            // %02d pads to at least two digits: frame 3 is img03.jpg, frame 12 is
                            // img12.jpg and frame 100 would be img100.jpg.
                            File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                            try {
                                // Any earlier frame of the same name is deleted, then the output
                                // is written as JPEG at quality 100. On a failed open or write the
                                // exception is only printed and execution continues, so the path
                                // is still listed below.
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                OutputStream out = new FileOutputStream(imageFile);
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Wait while the user edits; an edited slide index restarts creation from there
                            boolean newImageIsReady = false;
                            // Polls without pausing until isEditModeEnable turns false, rereading
                            // the static fields on each pass; if updatedImageIndex changes more
                            // than once while waiting, the last value read wins. The wait comes
                            // after the current frame is saved but before its path is listed.
                            while (this.application.isEditModeEnable) {
                                int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                // Integer.MAX_VALUE means no update; any other value is written
                                // straight into the pair counter i, which the truncation below and
                                // the outer loop's ++i then use.
                                if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                    i = cacheUpdatedIndex;
                                    newImageIsReady = true;
                                }
                                // A cancel during the wait returns at once after setting cancelled
                                // and stopping the service, so the cleanup at the end of
                                // createImages, including the image loader's clearMemory call,
                                // does not run on this path.
                                if (MyApplication.isBreak) {
                                    ImageCreatorService.cancelled = true;
                                    stopSelf();
                                    return;
                                }
                            }

                            // After an edit of slide i, the path list keeps only the pairs before
                            // pair i - 1, the first pair that shows that slide (30 entries a pair).
                            if (newImageIsReady) {
                                ArrayList<String> newCache = new ArrayList<String>();
                                newCache.addAll(MyApplication.videoImages);
                                MyApplication.videoImages.clear();
                                // With i = 4 after an edit, 3 * 30 = 90 paths are kept; i of 0 or
                                // 1 keeps none. min caps the count at the list's size, so a list
                                // shorter than the computed count is kept whole.
                                int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                for (int j2 = 0; j2 < k2; ++j2) {
                                    MyApplication.videoImages.add(newCache.get(j2));
                                }
                                // Restoring the sentinel makes later waits ignore this edit until
                                // another index is reported.
                                MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                            }
                            // Checked again after the wait, since the theme or isBreak may have
                            // changed during editing; the frame just saved is then left out of the
                            // list.
                            if (!isActive() || MyApplication.isBreak) {
                                break;
                            }
                            // Appended in drawing order, so the list holds each pair's frames in
                            // sequence after those of earlier pairs.
                            MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            // The last frame of a pair is listed 8 more times, so it fills 9
                            // entries and a complete pair adds frameCount + 8 paths. The repeat
                            // loop itself also stops early on a theme change or isBreak.
                            if (j == ImageTransition.frameCount - 1) {
                                for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                    MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                }
                            }
                        }
                    }

                } else if (transitionEffect == ImageTransition.TransitionEffect.SLIDE_ANIM) {
                    start3 = 500;
                    end3 = -500;
                    // Advanced before the loop, so the first slide or fade pair of this instance
                    // uses direction 1.
                    ++shift2;
                    for (int j = 0; j < ImageTransition.frameCount && isActive() && !MyApplication.isBreak; ++j) {
                        // Each frame starts from a fresh copy of the outgoing composite drawn at
                        // (0, 0).
                        Bitmap topLayerBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Paint paintTopLayer = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paintTopLayer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas canvasTopLayer = new Canvas(topLayerBitmap);
                        canvasTopLayer.drawBitmap(blurredBg, 0, 0, null);

                        Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);

                        Canvas canvas2 = new Canvas(canvasBitmap);
                        canvas2.drawBitmap(topLayerBitmap, 0, 0, null);

                        Paint paint3 = new Paint();
                        paint3.setAlpha(0);
                        // Before frame 21 the offset on frame j is 500 - 22.75j for start3 and
                        // -500 + 22.75j for end3, so frame 20 draws 45 pixels from rest. From
                        // frame 21 both are zeroed before drawing and the incoming image covers
                        // the outgoing one in place.
                        if (j >= 21) {
                            start3 = 0;
                            end3 = 0;
                        }
                        // Direction 1 brings the incoming image in from the left (x = end3), 2
                        // from above (y = end3), 3 from the right (x = start3) and 4 from below (y
                        // = start3).
                        if (shift2 == 1) {
                            canvas2.drawBitmap(bottomBlurred, end3, 0, new Paint());
                        } else if (shift2 == 2) {
                            canvas2.drawBitmap(bottomBlurred, 0, end3, new Paint());
                        } else if (shift2 == 3) {
                            canvas2.drawBitmap(bottomBlurred, start3, 0, new Paint());
                        } else if (shift2 == 4) {
                            canvas2.drawBitmap(bottomBlurred, 0, start3, new Paint());
                        }
                        // Stepped after drawing, so frame j uses the value reached after j steps.
                        start3 -= 22.75;
                        end3 += 22.75;

                        if (this.application.isFrameEnabled) {
                            FrameOverlay decorationGenerator = new FrameOverlay(this);
                            Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                            decorationGenerator.setFrame(decoration);
                            decorationGenerator.setImage(canvasBitmap);
                            canvasBitmap = decorationGenerator.getResult();
                        }
                        // Only the write and listing depend on this check; the decoration above
                        // has already run for the frame.
                        if (isActive()) {
                            File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                            try {
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                OutputStream out = new FileOutputStream(imageFile);
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            boolean newImageIsReady = false;
                            while (this.application.isEditModeEnable) {
                                int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                    i = cacheUpdatedIndex;
                                    newImageIsReady = true;
                                }
                                if (MyApplication.isBreak) {
                                    ImageCreatorService.cancelled = true;
                                    stopSelf();
                                    return;
                                }
                            }

                            if (newImageIsReady) {
                                ArrayList<String> newCache = new ArrayList<String>();
                                newCache.addAll(MyApplication.videoImages);
                                MyApplication.videoImages.clear();
                                int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                for (int j2 = 0; j2 < k2; ++j2) {
                                    MyApplication.videoImages.add(newCache.get(j2));
                                }
                                MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                            }
                            if (!isActive() || MyApplication.isBreak) {
                                break;
                            }
                            MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            if (j == ImageTransition.frameCount - 1) {
                                for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                    MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Reset only after a pair that used direction 4, so the next slide or fade
                    // pair starts again at 1.
                    if (shift2 >= 4) {
                        shift2 = 0;
                    }
                } else if (transitionEffect == ImageTransition.TransitionEffect.X_FADE) {
                    start3 = 100;
                    end3 = -100;
                    ++shift2;
                    // Sets only alphaValue; paintAlpha is not used by this effect.
                    alphaValue = 103;

                    for (int j = 0; j < ImageTransition.frameCount && isActive() && !MyApplication.isBreak; ++j) {
                        Bitmap topLayerBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Paint paintTopLayer = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paintTopLayer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas canvasTopLayer = new Canvas(topLayerBitmap);
                        canvasTopLayer.drawBitmap(blurredBg, 0, 0, null);
                        Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(canvasBitmap);
                        canvas2.drawBitmap(topLayerBitmap, 0, 0, null);
                        Paint paint3 = new Paint();
                        // The paint takes alphaValue before the frame-21 reset, so frames 0 to 21
                        // use 103 + 7j (103, 110 and so on up to 250), and every later frame uses
                        // 110, the reset value plus one step.
                        paint3.setAlpha(alphaValue);
                        // Before frame 21 the offsets on frame j are 100 - 4.75j and -100 + 4.75j,
                        // so frame 20 sits 5 pixels from rest; from frame 21 both are held at 0.
                        if (j >= 21) {
                            start3 = 0;
                            end3 = 0;
                            alphaValue = 103;
                        }
                        // Same direction mapping as SLIDE_ANIM, but drawn with paint3, so the
                        // incoming image stays partly see-through with an alpha that never goes
                        // above 250.
                        if (shift2 == 1) {
                            canvas2.drawBitmap(bottomBlurred, end3, 0, paint3);
                        } else if (shift2 == 2) {
                            canvas2.drawBitmap(bottomBlurred, 0, end3, paint3);
                        } else if (shift2 == 3) {
                            canvas2.drawBitmap(bottomBlurred, start3, 0, paint3);
                        } else if (shift2 == 4) {
                            canvas2.drawBitmap(bottomBlurred, 0, start3, paint3);
                        }
                        start3 -= 4.75;
                        end3 += 4.75;
                        alphaValue += 7;

                        // Here the decoration is applied inside the isActive check, so a frame
                        // dropped after a theme switch is not decorated.
                        if (isActive()) {
                            if (this.application.isFrameEnabled) {
                                FrameOverlay decorationGenerator = new FrameOverlay(this);
                                Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                decorationGenerator.setFrame(decoration);
                                decorationGenerator.setImage(canvasBitmap);
                                canvasBitmap = decorationGenerator.getResult();
                            }
                            File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                            try {
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                OutputStream out = new FileOutputStream(imageFile);
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            boolean newImageIsReady = false;
                            while (this.application.isEditModeEnable) {
                                int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                    i = cacheUpdatedIndex;
                                    newImageIsReady = true;
                                }
                                if (MyApplication.isBreak) {
                                    ImageCreatorService.cancelled = true;
                                    stopSelf();
                                    return;
                                }
                            }

                            if (newImageIsReady) {
                                ArrayList<String> newCache = new ArrayList<String>();
                                newCache.addAll(MyApplication.videoImages);
                                MyApplication.videoImages.clear();
                                int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                for (int j2 = 0; j2 < k2; ++j2) {
                                    MyApplication.videoImages.add(newCache.get(j2));
                                }
                                MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                            }
                            if (!isActive() || MyApplication.isBreak) {
                                break;
                            }
                            MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            if (j == ImageTransition.frameCount - 1) {
                                for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                    MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    if (shift2 >= 4) {
                        shift2 = 0;
                    }

                } else if (transitionEffect == ImageTransition.TransitionEffect.Roll2D_RL ||
                        transitionEffect == ImageTransition.TransitionEffect.Roll2D_LR ||
                        transitionEffect == ImageTransition.TransitionEffect.Roll2D_BT ||
                        transitionEffect == ImageTransition.TransitionEffect.Roll2D_TB) {

                    for (int j = 0; j < ImageTransition.frameCount; ++j) {
                        // This loop tests isActive and isBreak inside its body rather than in its
                        // condition, logging the theme before it breaks.
                        if (!isActive() || MyApplication.isBreak) {
                            Log.e("ImageCreatorService", selectedTheme + " break");
                            break;
                        }
                        Bitmap effectBitmap = transitionEffect.getTransitionFrame(blurredBg, bottomBlurred, j);
                        // Rechecked after the frame is built; a theme change here drops the frame
                        // before it is written, while isBreak alone is caught only by the check
                        // after the wait.
                        if (!isActive()) {
                            break;
                        }

                        if (this.application.isFrameEnabled) {
                            FrameOverlay decorationGenerator = new FrameOverlay(this);
                            Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                            decorationGenerator.setFrame(decoration);
                            decorationGenerator.setImage(effectBitmap);
                            effectBitmap = decorationGenerator.getResult();
                        }
                        // No isActive check wraps the write in this branch; the frame is saved
                        // whenever the two checks above have passed.
                        File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                        try {
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            OutputStream out = new FileOutputStream(imageFile);
                            effectBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        boolean newImageIsReady = false;
                        // Same wait as in the other branches, except that it logs on every pass
                        // while edit mode lasts.
                        while (this.application.isEditModeEnable) {
                            Log.e("ImageCreatorService", "application.isEditModeEnable :");

                            int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                            if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                i = cacheUpdatedIndex;
                                newImageIsReady = true;
                            }
                            if (MyApplication.isBreak) {
                                Log.e("ImageCreatorService", "application.isEditModeEnable Break:");

                                ImageCreatorService.cancelled = true;
                                stopSelf();
                                return;
                            }
                        }

                        if (newImageIsReady) {
                            ArrayList<String> newCache = new ArrayList<String>();
                            newCache.addAll(MyApplication.videoImages);
                            MyApplication.videoImages.clear();
                            int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                            for (int j2 = 0; j2 < k2; ++j2) {
                                MyApplication.videoImages.add(newCache.get(j2));
                            }
                            MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                        }
                        if (!isActive() || MyApplication.isBreak) {
                            Log.i("ImageCreatorService", (selectedTheme + " :"));
                            break;
                        }
                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                        if (j == ImageTransition.frameCount - 1) {
                            for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            }
                        }
                    }
                } else {
                    // Direction 1 shifts the incoming image along x by offsetX, 2 along x by
                    // offsetY, 3 along y by offsetX and 4 along y by offsetY.
                    ++incrementer;
                    offsetX = 110;
                    offsetY = -110;

                    if (incrementer == 1) {
                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {
                            // DST_OUT keeps destination pixels only where the mask is transparent,
                            // so the mask's opaque areas become holes in the outgoing layer.
                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);
                            // The output frame gets the shifted incoming composite first and the
                            // holed outgoing layer over it.
                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            // Before frame 21 offsetX is 110 - 5j and offsetY is -110 + 5j, so
                            // frame 20 uses 10 and -10; from frame 21 both are 0 and the incoming
                            // image is drawn in place.
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 1 draws the incoming image 110 pixels right of rest on
                            // frame 0 and moves it left by 5 pixels per frame.
                            canvas2.drawBitmap(bottomBlurred, offsetX, 0, null);

                            Math.floor(canvasBitmap.getWidth() * scalePercent / 100.0);
                            // Built only in this first direction. Because the frame canvas has the
                            // video size, dstRect.top and dstRect.left both come to 0 and
                            // dstRect.bottom to the canvas height.
                            srcRect = new Rect();
                            srcRect.top = 0;
                            srcRect.bottom = canvasBitmap.getHeight();
                            srcRect.left = 0;
                            srcRect.right = canvasBitmap.getWidth();
                            dstRect = new Rect();
                            dstRect.top = MyApplication.videoHeight / 2 - canvasBitmap.getHeight() / 2;
                            dstRect.bottom = dstRect.top + (this.srcRect.bottom - srcRect.top);
                            dstRect.left = MyApplication.videoWidth / 2 - canvasBitmap.getWidth() / 2;
                            dstRect.right = rightBound;
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;
                            // Drawing the holed outgoing layer last keeps it on top; swapping the
                            // two draws would put the incoming image over the outgoing one.
                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);
                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }

                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (incrementer == 2) {
                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {
                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);
                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 2 uses offsetY for x: on frame 0 the incoming image sits
                            // 110 pixels left of rest and moves right.
                            canvas2.drawBitmap(bottomBlurred, offsetY, 0, null);
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;
                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);
                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }

                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (incrementer == 3) {
                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {

                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                            Canvas canvas = new Canvas(canvasBitmap);

                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);
                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 3 uses offsetX for y: on frame 0 the incoming image sits
                            // 110 pixels below rest and moves up.
                            canvas2.drawBitmap(bottomBlurred, 0, offsetX, null);
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;

                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);
                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (incrementer == 4) {

                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {
                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);

                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 4 uses offsetY for y: on frame 0 the incoming image sits
                            // 110 pixels above rest and moves down.
                            canvas2.drawBitmap(bottomBlurred, 0, offsetY, null);
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;
                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);

                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                    // Reset only after direction 4, so the next mask pair begins again at
                    // direction 1.
                    if (incrementer >= 4) {
                        incrementer = 0;
                    }
                }

                // Hands this pair's second composite to the next pair, even when the frame loop
                // stopped early. It is not recycled here because the next pair draws from it. An
                // edit that moved i to another slide hands nothing on: the next pair decodes its
                // first slide anew.
                previousImage = i == pairIndex ? bottomBlurred : null;
            }
        } else {
            // Same pairing, handing on and edit handling as mode 0; only the way each composite is
            // built differs.
            Bitmap previousImage = null;
            for (int i = 0; i < this.slides.size() - 1 && isActive() && !MyApplication.isBreak; ++i) {
                File imagesFolder = MediaStorage.getImageDirectory(MyApplication.currentTheme.toString(), i);
                final int pairIndex = i;
                Bitmap top;
                Bitmap blurredBg;
                if (i == 0) {
                    top = BitmapUtils.decodeRotatedBitmap(this.slides.get(i).imagePath);
                    if (this.application.rotationAngle != 0) {
                        top = rotateBitmap(top, this.application.rotationAngle);
                    }
                    // This mode passes the decoded slide as both image arguments of the ARGB_4444
                    // composite and makes no cropped copy first.
                    blurredBg = BitmapUtils.drawOverBlurredBackgroundArgb4444(top, top,
                            MyApplication.videoWidth,
                            MyApplication.videoHeight, this);
                    // The decoded bitmap is recycled as soon as the composite exists, so the
                    // composite must hold pixels of its own.
                    top.recycle();
                    top.recycle();
                    System.gc();
                } else {
                    // Same reuse rule as mode 0: decode only when the previous composite is
                    // missing or recycled.
                    if (previousImage == null || previousImage.isRecycled()) {
                        top = BitmapUtils.decodeRotatedBitmap(this.slides.get(i).imagePath);
                        if (this.application.rotationAngle != 0) {
                            top = rotateBitmap(top, this.application.rotationAngle);
                        }
                        blurredBg = BitmapUtils.drawOverBlurredBackgroundArgb4444(top, top,
                                MyApplication.videoWidth,
                                MyApplication.videoHeight, this);
                        top.recycle();
                        top.recycle();
                    } else {
                        blurredBg = previousImage;
                    }
                }
                Bitmap bottom = BitmapUtils.decodeRotatedBitmap(this.slides.get(i + 1).imagePath);
                if (this.application.rotationAngle != 0) {
                    bottom = rotateBitmap(bottom, this.application.rotationAngle);
                }
                // The incoming slide goes through the same ARGB_4444 path; its composite is kept
                // for this pair's frame loop and for reuse by the next pair.
                Bitmap bottomBlurred = BitmapUtils.drawOverBlurredBackgroundArgb4444(
                        bottom, bottom, MyApplication.videoWidth,
                        MyApplication.videoHeight, this);
                bottom.recycle();
                bottom.recycle();
                System.gc();
                ImageTransition.prepare();
                // The effect is chosen by pair index as in mode 0, cycling through the theme's
                // transition list.
                ImageTransition.TransitionEffect transitionEffect = (ImageTransition.TransitionEffect) MyApplication.currentTheme
                        .getTransitions().get(i % MyApplication.currentTheme.getTransitions().size());
                ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                transitionEffect.setImages(blurredBg, bottomBlurred);

                // Same SQUARE_OUT sequence as mode 0, except that the frame decoration is applied
                // inside the isActive check.
                if (transitionEffect == ImageTransition.TransitionEffect.SQUARE_OUT) {
                    int ss = 59;
                    alphaValue = 200;
                    paintAlpha = 105;
                    float f = 200;
                    for (int j = 0; j < ImageTransition.frameCount && isActive() && !MyApplication.isBreak; ++j) {
                        Bitmap resultBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Paint paint2 = new Paint();
                        paint2.setAlpha(paintAlpha);
                        Canvas canvas = new Canvas(resultBitmap);
                        canvas.drawBitmap(Bitmap.createScaledBitmap(bottomBlurred, ss, ss, false), f, f, paint2);
                        Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(canvasBitmap);
                        Paint paint3 = new Paint();
                        paint3.setAlpha(alphaValue);
                        Log.e("print", "createImages: " + alphaValue);
                        canvas2.drawBitmap(blurredBg, 0, 0, paint3);
                        // Square side on frame j is 59 + 21j, reaching 500 on frame 21, then back
                        // to 59.
                        if (ss >= 500) ss = 59;
                        else ss += 21;
                        // Position is about 0.08 on frame 21 and -9.44 on frame 22, then 200 again
                        // from frame 23.
                        if (f <= 0) f = 200;
                        else f -= 9.52f;
                        Paint paint4 = new Paint();
                        paint4.setAlpha(alphaValue);
                        // Frames 0 to 21 use alphas 200 - 5j and 105 + 7j; each later frame uses
                        // 195 and 112.
                        if (j >= 21) {
                            alphaValue = 200;
                            paintAlpha = 105;
                        } else {
                            if (alphaValue <= 0) {
                                alphaValue = 0;
                            }
                        }
                        canvas2.drawBitmap(resultBitmap, 0, 0, new Paint());
                        alphaValue -= 5;
                        paintAlpha += 7;

                        if (isActive()) {
                            if (this.application.isFrameEnabled) {
                                FrameOverlay decorationGenerator = new FrameOverlay(this);
                                Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                decorationGenerator.setFrame(decoration);
                                decorationGenerator.setImage(canvasBitmap);
                                canvasBitmap = decorationGenerator.getResult();
                            }
                            File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                            try {
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                OutputStream out = new FileOutputStream(imageFile);
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Pauses for editing exactly as in mode 0, with the same truncation of
                            // the path list afterwards.
                            boolean newImageIsReady = false;
                            while (this.application.isEditModeEnable) {
                                int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                    i = cacheUpdatedIndex;
                                    newImageIsReady = true;
                                }
                                if (MyApplication.isBreak) {
                                    ImageCreatorService.cancelled = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (newImageIsReady) {
                                ArrayList<String> newCache = new ArrayList<String>();
                                newCache.addAll(MyApplication.videoImages);
                                MyApplication.videoImages.clear();
                                // With i = 2, 1 * 30 = 30 paths are kept; if only 20 are listed,
                                // min keeps all 20.
                                int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                for (int j2 = 0; j2 < k2; ++j2) {
                                    MyApplication.videoImages.add(newCache.get(j2));
                                }
                                MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                            }
                            if (!isActive() || MyApplication.isBreak) {
                                break;
                            }
                            MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            // As in mode 0, the last frame fills 9 entries in all.
                            if (j == ImageTransition.frameCount - 1) {
                                for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                    MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                } else if (transitionEffect == ImageTransition.TransitionEffect.SLIDE_ANIM) {
                    start3 = 500;
                    end3 = -500;
                    ++shift2;
                    for (int j = 0; j < ImageTransition.frameCount && isActive() && !MyApplication.isBreak; ++j) {
                        Bitmap topLayerBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Paint paintTopLayer = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paintTopLayer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas canvasTopLayer = new Canvas(topLayerBitmap);
                        canvasTopLayer.drawBitmap(blurredBg, 0, 0, null);
                        Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(canvasBitmap);
                        canvas2.drawBitmap(topLayerBitmap, 0, 0, null);
                        Paint paint3 = new Paint();
                        paint3.setAlpha(0);
                        // Before frame 21, frame j draws 500 - 22.75j or -500 + 22.75j pixels from
                        // rest; from frame 21 the offset is 0.
                        if (j >= 21) {
                            start3 = 0;
                            end3 = 0;
                        }
                        // Directions 1 to 4 bring the incoming image in from the left, above,
                        // right and below.
                        if (shift2 == 1) {
                            canvas2.drawBitmap(bottomBlurred, end3, 0, new Paint());
                        } else if (shift2 == 2) {
                            canvas2.drawBitmap(bottomBlurred, 0, end3, new Paint());
                        } else if (shift2 == 3) {
                            canvas2.drawBitmap(bottomBlurred, start3, 0, new Paint());
                        } else if (shift2 == 4) {
                            canvas2.drawBitmap(bottomBlurred, 0, start3, new Paint());
                        }
                        start3 -= 22.75;
                        end3 += 22.75;
                        if (isActive()) {
                            if (this.application.isFrameEnabled) {
                                FrameOverlay decorationGenerator = new FrameOverlay(this);
                                Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                decorationGenerator.setFrame(decoration);
                                decorationGenerator.setImage(canvasBitmap);
                                canvasBitmap = decorationGenerator.getResult();
                            }
                            File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                            try {
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                OutputStream out = new FileOutputStream(imageFile);
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            boolean newImageIsReady = false;
                            while (this.application.isEditModeEnable) {
                                int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                    i = cacheUpdatedIndex;
                                    newImageIsReady = true;
                                }
                                if (MyApplication.isBreak) {
                                    ImageCreatorService.cancelled = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (newImageIsReady) {
                                ArrayList<String> newCache = new ArrayList<String>();
                                newCache.addAll(MyApplication.videoImages);
                                MyApplication.videoImages.clear();
                                int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                for (int j2 = 0; j2 < k2; ++j2) {
                                    MyApplication.videoImages.add(newCache.get(j2));
                                }
                                MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                            }
                            if (!isActive() || MyApplication.isBreak) {
                                break;
                            }
                            MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            if (j == ImageTransition.frameCount - 1) {
                                for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                    MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Back to 0 after direction 4, as in mode 0.
                    if (shift2 >= 4) {
                        shift2 = 0;
                    }
                } else if (transitionEffect == ImageTransition.TransitionEffect.X_FADE) {
                    start3 = 100;
                    end3 = -100;
                    ++shift2;
                    alphaValue = 103;
                    for (int j = 0; j < ImageTransition.frameCount && isActive() && !MyApplication.isBreak; ++j) {
                        Bitmap topLayerBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Paint paintTopLayer = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paintTopLayer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas canvasTopLayer = new Canvas(topLayerBitmap);
                        canvasTopLayer.drawBitmap(blurredBg, 0, 0, null);
                        Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(canvasBitmap);
                        canvas2.drawBitmap(topLayerBitmap, 0, 0, null);
                        Paint paint3 = new Paint();
                        paint3.setAlpha(alphaValue);

                        if (j >= 21) {
                            start3 = 0;
                            end3 = 0;
                            alphaValue = 103;
                        }
                        // Drawn with the rising alpha, in the same four directions as SLIDE_ANIM.
                        if (shift2 == 1) {
                            canvas2.drawBitmap(bottomBlurred, end3, 0, paint3);
                        } else if (shift2 == 2) {
                            canvas2.drawBitmap(bottomBlurred, 0, end3, paint3);
                        } else if (shift2 == 3) {
                            canvas2.drawBitmap(bottomBlurred, start3, 0, paint3);
                        } else if (shift2 == 4) {
                            canvas2.drawBitmap(bottomBlurred, 0, start3, paint3);
                        }
                        start3 -= 4.75;
                        end3 += 4.75;
                        alphaValue += 7;

                        if (isActive()) {
                            if (this.application.isFrameEnabled) {
                                FrameOverlay decorationGenerator = new FrameOverlay(this);
                                Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                decorationGenerator.setFrame(decoration);
                                decorationGenerator.setImage(canvasBitmap);
                                canvasBitmap = decorationGenerator.getResult();
                            }
                            File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                            try {
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                OutputStream out = new FileOutputStream(imageFile);
                                canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            boolean newImageIsReady = false;
                            while (this.application.isEditModeEnable) {
                                int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                    i = cacheUpdatedIndex;
                                    newImageIsReady = true;
                                }
                                if (MyApplication.isBreak) {
                                    ImageCreatorService.cancelled = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (newImageIsReady) {
                                ArrayList<String> newCache = new ArrayList<String>();
                                newCache.addAll(MyApplication.videoImages);
                                MyApplication.videoImages.clear();
                                int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                for (int j2 = 0; j2 < k2; ++j2) {
                                    MyApplication.videoImages.add(newCache.get(j2));
                                }
                                MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                            }
                            if (!isActive() || MyApplication.isBreak) {
                                break;
                            }
                            MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            if (j == ImageTransition.frameCount - 1) {
                                for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                    MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    if (shift2 >= 4) {
                        shift2 = 0;
                    }
                } else if (transitionEffect == ImageTransition.TransitionEffect.Roll2D_RL ||
                        transitionEffect == ImageTransition.TransitionEffect.Roll2D_LR ||
                        transitionEffect == ImageTransition.TransitionEffect.Roll2D_BT ||
                        transitionEffect == ImageTransition.TransitionEffect.Roll2D_TB) {

                    for (int j = 0; j < ImageTransition.frameCount; ++j) {
                        if (!isActive() || MyApplication.isBreak) {
                            Log.e("ImageCreatorService", selectedTheme + " break");
                            break;
                        }
                        // Both composites here come from the ARGB_4444 path rather than from
                        // cropToFill.
                        Bitmap effectBitmap = transitionEffect.getTransitionFrame(blurredBg, bottomBlurred, j);
                        if (!isActive()) {
                            break;
                        }

                        if (this.application.isFrameEnabled) {
                            FrameOverlay decorationGenerator = new FrameOverlay(this);
                            Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                            decorationGenerator.setFrame(decoration);
                            decorationGenerator.setImage(effectBitmap);
                            effectBitmap = decorationGenerator.getResult();
                        }
                        File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                        try {
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            OutputStream out = new FileOutputStream(imageFile);
                            effectBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Same logging wait as the mode 0 Roll2D branch.
                        boolean newImageIsReady = false;
                        while (this.application.isEditModeEnable) {
                            Log.e("ImageCreatorService", "application.isEditModeEnable :");

                            int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                            if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                i = cacheUpdatedIndex;
                                newImageIsReady = true;
                            }
                            if (MyApplication.isBreak) {
                                Log.e("ImageCreatorService", "application.isEditModeEnable Break:");

                                ImageCreatorService.cancelled = true;
                                stopSelf();
                                return;
                            }
                        }

                        if (newImageIsReady) {
                            ArrayList<String> newCache = new ArrayList<String>();
                            newCache.addAll(MyApplication.videoImages);
                            MyApplication.videoImages.clear();
                            int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                            for (int j2 = 0; j2 < k2; ++j2) {
                                MyApplication.videoImages.add(newCache.get(j2));
                            }
                            MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                        }
                        if (!isActive() || MyApplication.isBreak) {
                            Log.i("ImageCreatorService", (selectedTheme + " :"));
                            break;
                        }
                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                        if (j == ImageTransition.frameCount - 1) {
                            for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                            }
                        }
                    }
                } else {
                    ++incrementer;
                    offsetX = 110;
                    offsetY = -110;
                    if (incrementer == 1) {
                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {
                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            // Opaque areas of this frame's mask become holes in the outgoing
                            // layer.
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);
                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 1: 110 pixels right of rest on frame 0, 0 from frame 21.
                            canvas2.drawBitmap(bottomBlurred, offsetX, 0, null);
                            Math.floor(canvasBitmap.getWidth() * scalePercent / 100.0);
                            srcRect = new Rect();
                            srcRect.top = 0;
                            srcRect.bottom = canvasBitmap.getHeight();
                            srcRect.left = 0;
                            srcRect.right = canvasBitmap.getWidth();
                            dstRect = new Rect();
                            dstRect.top = MyApplication.videoHeight / 2 - canvasBitmap.getHeight() / 2;
                            dstRect.bottom = dstRect.top + (this.srcRect.bottom - srcRect.top);
                            dstRect.left = MyApplication.videoWidth / 2 - canvasBitmap.getWidth() / 2;
                            dstRect.right = rightBound;
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;
                            // The holed outgoing layer goes on top, so the incoming image shows
                            // only through the holes.
                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);
                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (incrementer == 2) {
                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {
                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);
                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 2: 110 pixels left of rest on frame 0, moving right.
                            canvas2.drawBitmap(bottomBlurred, offsetY, 0, null);
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;
                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);
                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (incrementer == 3) {
                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {

                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                            Canvas canvas = new Canvas(canvasBitmap);

                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);
                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 3: 110 pixels below rest on frame 0, moving up.
                            canvas2.drawBitmap(bottomBlurred, 0, offsetX, null);
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;

                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);
                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (incrementer == 4) {

                        for (int j = 0; j < ImageTransition.frameCount && isActive()
                                && !MyApplication.isBreak; ++j) {
                            Bitmap canvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawBitmap(blurredBg, 0, 0, null);
                            canvas.drawBitmap(transitionEffect.getMask(MyApplication.videoWidth, MyApplication.videoHeight, j), 0, 0, maskPaint);

                            Bitmap secondCanvasBitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(secondCanvasBitmap);
                            if (j >= 21) {
                                offsetX = 0;
                                offsetY = 0;
                            }
                            // Direction 4: 110 pixels above rest on frame 0, moving down.
                            canvas2.drawBitmap(bottomBlurred, 0, offsetY, null);
                            Paint paint5 = new Paint();
                            offsetX -= 5;
                            offsetY += 5;
                            canvas2.drawBitmap(canvasBitmap, 0, 0, paint5);

                            if (isActive()) {
                                if (this.application.isFrameEnabled) {
                                    FrameOverlay decorationGenerator = new FrameOverlay(this);
                                    Bitmap decoration = FrameProvider.getFrameBitmap(this, AnimationActivity1.selectedFrame);
                                    decorationGenerator.setFrame(decoration);
                                    decorationGenerator.setImage(secondCanvasBitmap);
                                    secondCanvasBitmap = decorationGenerator.getResult();
                                }
                                File imageFile = new File(imagesFolder, String.format("img%02d.jpg", j));
                                try {
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    OutputStream out = new FileOutputStream(imageFile);
                                    secondCanvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                boolean newImageIsReady = false;
                                while (this.application.isEditModeEnable) {
                                    int cacheUpdatedIndex = MyApplication.updatedImageIndex;
                                    if (cacheUpdatedIndex != Integer.MAX_VALUE) {
                                        i = cacheUpdatedIndex;
                                        newImageIsReady = true;
                                    }
                                    if (MyApplication.isBreak) {
                                        ImageCreatorService.cancelled = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (newImageIsReady) {
                                    ArrayList<String> newCache = new ArrayList<String>();
                                    newCache.addAll(MyApplication.videoImages);
                                    MyApplication.videoImages.clear();
                                    int k2 = Math.min(newCache.size(), Math.max(0, i - 1) * 30);
                                    for (int j3 = 0; j3 < k2; ++j3) {
                                        MyApplication.videoImages.add(newCache.get(j3));
                                    }
                                    MyApplication.updatedImageIndex = Integer.MAX_VALUE;
                                }
                                if (!isActive() || MyApplication.isBreak) {
                                    break;
                                }
                                MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                if (j == ImageTransition.frameCount - 1) {
                                    for (int k = 0; k < 8 && isActive() && !MyApplication.isBreak; ++k) {
                                        MyApplication.videoImages.add(imageFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                    // Back to 0 after direction 4, so the next mask pair starts at 1.
                    if (incrementer >= 4) {
                        incrementer = 0;
                    }
                }

                // The next pair takes this composite as its first image, unless an edit moved i.
                previousImage = i == pairIndex ? bottomBlurred : null;
            }
        }
        // Reached when the pair loop ends, whether it ran out of pairs, the theme changed or
        // isBreak was set; a cancel during an edit wait returns before this point.
        ImageLoader.getInstance(this).clearMemory();
        // Set on normal completion as well, so true marks that the run has ended, not only that it
        // was cancelled.
        ImageCreatorService.cancelled = true;
        // Asks the service to stop once this run returns.
        stopSelf();
        isActive();

    }

    /**
     * Slides for the current run, replaced by each onHandleIntent; each adjacent pair of entries
     * yields one transition.
     */
    public ArrayList<ImageItem> slides;


}
