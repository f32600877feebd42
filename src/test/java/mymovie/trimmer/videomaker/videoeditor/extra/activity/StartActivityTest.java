/*
 * Tests the splash screen's three routes to the home screen: online with a user record, online
 * with an empty database, and offline. In the first route the record's fields are copied into the
 * "admodel" preferences. Each test builds the activity and advances the main looper's clock, then
 * expects SecondStartActivity to have been started and the splash to be finishing.
 */
package mymovie.trimmer.videomaker.videoeditor.extra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.FirebaseDatabase;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Idling the main looper for wait runs every posted task due within that much simulated time,
     * including delayed navigation.
     */
    private StartActivity splashFor(Duration wait) {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        return splash;
    }

    private static void assertHomeStarted(StartActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Compares class names, because the started intent carries only a ComponentName.
        assertEquals(SecondStartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineSavesTheUserSnapshotAndGoesHome() throws Exception {
        StartActivity splash = splashFor(Duration.ofSeconds(4));

        assertHomeStarted(splash);
        JSONObject user;
        // The expected fields come from the database.json resource on the test classpath, read
        // whole with the \A delimiter. The check therefore follows whatever the resource holds
        // rather than a fixed list.
        try (InputStream in = StartActivity.class.getResourceAsStream("/com/google/firebase/database/database.json")) {
            user = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("user");
        }
        SharedPreferences prefs = splash.getSharedPreferences("admodel", Context.MODE_PRIVATE);
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every key under "user" must be stored with the same string value; the key serves as
            // the assertion message, so a failure names the field.
            assertTrue(key, prefs.contains(key));
            assertEquals(key, user.getString(key), prefs.getString(key, null));
        }
    }

    @Test
    public void onlineWithNoUserNodeGoesHomeAfterThreeSeconds() throws Exception {
        // The database answers with an empty tree, so the "user" snapshot carries no data.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        // Reflection replaces the static instance with one built from an empty JSONObject, through
        // a declared constructor made accessible here.
        instance.setAccessible(true);
        Constructor<FirebaseDatabase> database = FirebaseDatabase.class.getDeclaredConstructor(JSONObject.class);
        database.setAccessible(true);
        instance.set(null, database.newInstance(new JSONObject()));
        try {
            assertHomeStarted(splashFor(Duration.ofMillis(3000)));
        } finally {
            // Resetting the static instance to null in finally keeps the empty database from
            // leaking into later tests that run in the same JVM.
            instance.set(null, null);
        }
    }

    @Test
    public void offlineGoesHomeAfterThreeSeconds() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity sees no connection and takes the offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertHomeStarted(splashFor(Duration.ofMillis(3000)));
    }
}
