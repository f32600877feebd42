package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference over the JSON tree of
 * FirebaseDatabase: the listener is answered once, posted on the main looper, with the node's
 * snapshot (exists() false when the node is absent).
 */
public final class DatabaseReference {
    private final Object node;

    DatabaseReference(Object node) {
        this.node = node;
    }

    public DatabaseReference child(String path) {
        Object child = node;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            child = child instanceof JSONObject ? ((JSONObject) child).opt(key) : null;
        }
        return new DatabaseReference(child);
    }

    /**
     * This never calls onCancelled, unlike Firebase, which does so when a read is denied.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onDataChange(new DataSnapshot(node));
            }
        });
    }
}
