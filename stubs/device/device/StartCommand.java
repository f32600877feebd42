/*
 * Drives the app as a phone would under Robolectric. It copies the given videos into storage,
 * starts the launcher activity and every activity the app asks for, and makes the given taps.
 * After each step it lets the looper, AsyncTasks, services and child processes go quiet, then
 * writes the screen as a PNG.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * The README's start command: the phone, played by Robolectric. It puts the given videos on the
 * device (-Dvideos=a.mp4,b.mp4, copied to external storage's Movies folder, oldest first), starts
 * the app's launcher activity, follows every activity the app starts, and writes each screen it
 * reaches as a PNG under target/screens/ (the -DbuildDir folder's, or -Dscreens=dir). Then it
 * makes the taps given as -Dtaps=one,two,... on the screen in front: a view id name, or the text
 * of a list item (such as a video's file name), or "back", or id=text to type into a text field
 * (or to set a seek bar), or id@n for the n-th view of that id; after each it lets the app's
 * background work finish (ffmpeg runs, AsyncTasks, services, the looper) and writes the screen. It
 * prints the activity in front and each file the app hands on (the data or "song" of the next
 * screen) and copies it beside the screens, as it does at the end with all the app wrote to
 * storage. Storage permissions are granted when the app asks, as a user would. Run:
 *   mvn -q test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false -Dvideos=... -Dtaps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = PhoneMediaPlayer.class)
public class StartCommand {
    private static final long STEP_TIMEOUT_MS = 600_000;

    /** One started activity; requestCode is -1 when it was not started for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final Set<Object> answered = new HashSet<>();
    private final Set<VideoView> prepared = new HashSet<>();
    private final List<Service> services = new ArrayList<>();
    private final Map<String, Long> written = new HashMap<>();
    private File screens;
    private int shots;
    private Activity shot;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screens = new File(System.getProperty("screens", System.getProperty("buildDir", "target") + "/screens"));
        screens.mkdirs();
        MediaStoreProvider.install();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        long time = System.currentTimeMillis() - 3_600_000;
        for (String video : list(System.getProperty("videos"))) {
            File copy = new File(movies, new File(video).getName());
            Files.copy(new File(video).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copy.setLastModified(time += 60_000);
            DeviceMedia.register(copy);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, -1);
        settle();
        if (front() != shot) {
            shoot();
        }
        try {
            for (String tap : list(System.getProperty("taps"))) {
                System.out.println("tap: " + tap);
                tap(tap);
                try {
                    settle();
                } catch (RuntimeException crash) {
                    System.out.println("the app stopped: " + crash);
                    throw crash;
                }
                // the screen in front once the work is done (a screen started meanwhile was shot as it opened)
                shoot();
            }
        } finally {
            // what the app wrote (also what it hands to no screen, such as pieces or images) stays beside the screens
            Path storage = Environment.getExternalStorageDirectory().toPath();
            try (Stream<Path> files = Files.walk(storage)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path copy = screens.toPath().resolve("storage").resolve(storage.relativize(file).toString());
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.out.println("storage copied: " + new File(screens, "storage"));
        }
    }

    private static List<String> list(String value) {
        return value == null || value.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private Activity front() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            // The old screen is paused and stopped before the new one is created; on a phone it is
            // stopped only after the new screen has resumed.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode);
        stack.add(screen);
        screen.controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        shoot();
    }

    /** Runs the looper and waits for background work until the app is quiet, following the screens. */
    private void settle() throws Exception {
        long deadline = System.currentTimeMillis() + STEP_TIMEOUT_MS;
        int quiet = 0;
        long idleMs = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            boolean busy = backgroundBusy() || !services.isEmpty();
            // the screen goes on once ffmpeg has ended, and reads what it wrote, as a phone does
            if (ffmpegRunning()) {
                Thread.sleep(50);
                quiet = 0;
                continue;
            }
            registerWritten(Environment.getExternalStorageDirectory());
            if (ffmpegRunning()) {
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = follow();
            idleMs = busy || changed ? 0 : idleMs + 100;
            // a screen's timer may repeat for ever: after 5 s without news the step is over
            boolean looperDone = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero() || idleMs >= 5000;
            quiet = busy || changed || !looperDone ? 0 : quiet + 1;
            if (busy) {
                Thread.sleep(50);
            }
        }
    }

    private static boolean ffmpegRunning() {
        return ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive);
    }

    /** A phone's media framework reads any file: each media file the app has written becomes known. */
    private void registerWritten(File dir) {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            long stamp = file.length() * 31 + file.lastModified();
            if (file.isDirectory()) {
                registerWritten(file);
            } else if (file.getName().matches(".*\\.(mp4|mkv|avi|3gp|mov|wmv|flv|mpeg|mp3|m4a|aac|wav|ogg)")
                    && !Long.valueOf(stamp).equals(written.put(file.getPath(), stamp))) {
                try {
                    // the app often spells its paths folder + "//" + name; the phone reads either spelling
                    DeviceMedia.register(file.getParent() + "//" + file.getName());
                } catch (RuntimeException unreadable) {
                    System.out.println("not media: " + file);
                }
            }
        }
    }

    private static boolean backgroundBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || ffmpegRunning();
    }

    /** Starts what the app started, answers permission requests, prepares videos, and closes finished screens. */
    private boolean follow() throws Exception {
        boolean changed = false;
        Activity top = front();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            System.out.println("granted: " + String.join(", ", request.requestedPermissions));
        }
        prepareVideos(top.getWindow().getDecorView());
        // a started service runs, and the phone lists it as running until it stops itself
        Intent service;
        int running = services.size();
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("starts service: " + service.getComponent().getClassName());
            // Every start gets flags 0 and start id 1 and builds a new service instance; a phone
            // counts start ids up and delivers a repeated start to the running instance.
            services.add(Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1).get());
        }
        services.removeIf(started -> shadowOf(started).isStoppedBySelf());
        if (running != services.size()) {
            List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
            for (Service started : services) {
                // Only the service field is filled; a phone's RunningServiceInfo also carries the
                // process, pid, start time and more.
                infos.add(new ActivityManager.RunningServiceInfo());
                infos.get(infos.size() - 1).service = new ComponentName(started, started.getClass());
            }
            shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue;
            }
            handOn(intent);
            // Intents without a component, such as share or chooser intents, are only printed; a
            // phone would resolve them to another app's activity.
            if (intent.getComponent() != null) {
                // the ffmpeg run behind onPostExecute has ended: the phone knows all it wrote before the screen opens
                registerWritten(Environment.getExternalStorageDirectory());
                start(intent, started.requestCode);
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) {
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
            stack.remove(i);
            changed = true;
            if (stack.isEmpty()) {
                throw new IllegalStateException("the app closed its last screen");
            }
            if (i > 0 && wasTop) {
                ActivityController<? extends Activity> below = stack.get(i - 1).controller;
                below.restart();
                if (screen.requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(screen.requestCode,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                below.resume();
            }
        }
        return changed;
    }

    private void handOn(Intent intent) throws Exception {
        Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent shown = shared != null ? shared : intent;
        Object file = shown.getData() != null ? shown.getData()
                : shown.hasExtra("song") ? shown.getStringExtra("song") : shown.hasExtra("videourl") ? shown.getStringExtra("videourl")
                : shown.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("starts: " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                + (file != null ? "  file: " + file : ""));
        // the app's storage is deleted when the run ends: a copy beside the screens stays to be played
        File handed = file != null ? new File(Uri.parse(file.toString()).getPath()) : null;
        if (handed != null && handed.isFile()) {
            File copy = new File(screens, handed.getName());
            Files.copy(handed.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("copied: " + copy.getPath());
        }
    }

    /** A phone's VideoView reads the file's facts and calls onPrepared once the screen set a video. */
    private void prepareVideos(View view) throws Exception {
        if (view instanceof VideoView) {
            VideoView video = (VideoView) view;
            boolean hasSource = shadowOf(video).getVideoPath() != null || shadowOf(video).getVideoURIString() != null;
            if (hasSource && prepared.add(video)) {
                try {
                    DeviceMedia.prepare(video);
                } catch (RuntimeException unreadable) {
                    System.out.println("video not prepared: " + unreadable.getMessage());
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                prepareVideos(group.getChildAt(i));
            }
        }
    }

    private void tap(String what) {
        Activity activity = front();
        if (what.equals("back")) {
            // Back goes to the activity even while a dialog shows; on a phone the showing dialog
            // would take it and close.
            activity.onBackPressed();
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        // "edtSecond=1" types 1 into the text field edtSecond
        String typed = what.contains("=") ? what.substring(what.indexOf('=') + 1) : null;
        what = typed != null ? what.substring(0, what.indexOf('=')) : what;
        // "clickableView@2" taps the third view of that id (a cell of a list or grid)
        int nth = what.contains("@") ? Integer.parseInt(what.substring(what.indexOf('@') + 1)) : 0;
        what = what.contains("@") ? what.substring(0, what.indexOf('@')) : what;
        int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
        for (View root : roots) {
            View view = id != 0 ? findId(root, id, new int[]{nth}) : null;
            if (view instanceof SeekBar && typed != null) {
                // "speed_seek=30": the finger puts the bar at progress 30
                SeekBar bar = (SeekBar) view;
                float x = bar.getPaddingLeft() + (Integer.parseInt(typed) - bar.getMin()) * (float) (bar.getWidth()
                        - bar.getPaddingLeft() - bar.getPaddingRight()) / (bar.getMax() - bar.getMin());
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    bar.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, action, x, bar.getHeight() / 2f, 0));
                }
                System.out.println("progress: " + bar.getProgress());
                return;
            }
            if (view instanceof TextView && typed != null) {
                ((TextView) view).setText(typed);
                return;
            }
            if (view == null) {
                view = findText(root, what);
            }
            if (view != null) {
                click(view);
                return;
            }
        }
        throw new IllegalArgumentException("no view \"" + what + "\" on " + activity.getClass().getName());
    }

    private static View findId(View view, int id, int[] skip) {
        if (view.getId() == id && skip[0]-- == 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findId(((ViewGroup) view).getChildAt(i), id, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the clickable view or list item that holds it. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Writes the screen in front, with a showing dialog drawn over it, as the next PNG. */
    private void shoot() throws Exception {
        Activity activity = front();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is drawn centered at its own size over the dimmed screen, ignoring any
            // gravity or offset its window asks for.
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f, (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            canvas.drawColor(0x80000000);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        shot = activity;
        File png = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("front: " + activity.getClass().getName() + "  screen: " + png.getPath());
    }
}
