package com.google.firebase.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase. Instead of a server it serves the
 * JSON tree in stubs/sdk/com/google/firebase/database/database.json (on the class path as
 * /com/google/firebase/database/database.json).
 */
public final class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final JSONObject root;

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    /**
     * The bundled JSON is read once and no server is ever contacted, so every reader sees the same
     * fixed tree, unlike Firebase.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(readTree());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root);
    }

    private static JSONObject readTree() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/com/google/firebase/database/database.json")) {
            // A missing file gives an empty tree.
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
            throw new IllegalStateException("database.json", e);
        }
    }
}
