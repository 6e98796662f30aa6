// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the JSON tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Arrays;

public class DatabaseReference {
    private final JSONObject root;
    private final String[] path;

    DatabaseReference(JSONObject root, String[] path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] more = pathString.split("/");
        String[] childPath = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, childPath, path.length, more.length);
        return new DatabaseReference(root, childPath);
    }

    /** Answers once, on the main thread, with the value now at this path (null when there is none). */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object value = root;
        for (String key : path) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(value == JSONObject.NULL ? null : value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
