package r5;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference (obfuscated r5.d_2) over the JSON
 * tree of g_2: a(String) = child(path), a(p_2) = add a value listener, which is answered once,
 * posted on the main looper, with the node's snapshot (a_2.a() false when the node is absent).
 */
public final class d_2 {
    private final Object node;

    d_2(Object node) {
        this.node = node;
    }

    public d_2 a(String path) {
        Object child = node;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            child = child instanceof JSONObject ? ((JSONObject) child).opt(key) : null;
        }
        return new d_2(child);
    }

    public p_2 a(final p_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a(new a_2(node));
            }
        });
        return listener;
    }
}
