// Stands for Firebase Realtime Database (com.google.firebase:firebase-database, not served): an in-memory
// tree per database URL, shared in the process, so a test (the phone side of QR pairing) can write a node
// the app listens to.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    final Map<String, Object> values = new TreeMap<>();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long pushCounter;

    public static FirebaseDatabase getInstance() {
        return getInstance("default");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase db = INSTANCES.get(url);
        if (db == null) {
            db = new FirebaseDatabase();
            INSTANCES.put(url, db);
        }
        return db;
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    public void goOnline() {
    }

    public void goOffline() {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized String nextPushKey() {
        return String.format("-P%012d%04d", System.currentTimeMillis(), pushCounter++);
    }

    /** Value at a path: a stored leaf, or a map built from the leaves below it; null if none. */
    synchronized Object valueAt(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        String prefix = path.isEmpty() ? "" : path + "/";
        Map<String, Object> children = new HashMap<>();
        for (String key : values.keySet()) {
            if (key.startsWith(prefix)) {
                String rest = key.substring(prefix.length());
                String first = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
                children.put(first, valueAt(prefix + first));
            }
        }
        return children.isEmpty() ? null : children;
    }

    synchronized void write(String path, Object value) {
        String prefix = path + "/";
        values.keySet().removeIf(k -> k.equals(path) || k.startsWith(prefix));
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                write(prefix + e.getKey(), e.getValue());
            }
        } else if (value != null) {
            values.put(path, value);
        }
        notifyFrom(path);
    }

    /** Listeners on the changed path and on every node above it get the new value, on the main thread. */
    private void notifyFrom(String path) {
        for (Map.Entry<String, List<ValueEventListener>> e : listeners.entrySet()) {
            String p = e.getKey();
            if (p.equals(path) || p.isEmpty() || path.startsWith(p + "/")) {
                for (ValueEventListener l : new ArrayList<>(e.getValue())) {
                    post(p, l);
                }
            }
        }
    }

    void post(String path, ValueEventListener listener) {
        mainHandler.post(() -> {
            boolean stillAttached;
            synchronized (this) {
                List<ValueEventListener> list = listeners.get(path);
                stillAttached = list != null && list.contains(listener);
            }
            if (stillAttached) {
                listener.onDataChange(new DataSnapshot(path, valueAt(path)));
            }
        });
    }
}
