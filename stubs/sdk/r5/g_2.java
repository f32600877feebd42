package r5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (obfuscated r5.g_2): c() =
 * getInstance, b() = getReference. Instead of a server it serves the JSON tree in
 * stubs/sdk/r5/database.json (on the class path as /r5/database.json).
 */
public final class g_2 {
    private static g_2 instance;
    private final JSONObject root;

    private g_2(JSONObject root) {
        this.root = root;
    }

    public static synchronized g_2 c() {
        if (instance == null) {
            instance = new g_2(readTree());
        }
        return instance;
    }

    public d_2 b() {
        return new d_2(root);
    }

    private static JSONObject readTree() {
        try (InputStream in = g_2.class.getResourceAsStream("/r5/database.json")) {
            if (in == null) {
                return new JSONObject();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("r5/database.json", e);
        }
    }
}
