// Stand-in for Firebase Realtime Database's DatabaseReference (not served): a path in the
// in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(db, path.isEmpty() ? name : path + "/" + name);
    }

    public DatabaseReference push() {
        return child(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            List<ValueEventListener> list = db.listeners.get(path);
            if (list == null) {
                list = new ArrayList<>();
                db.listeners.put(path, list);
            }
            list.add(listener);
        }
        deliver(listener, snapshot());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            List<ValueEventListener> list = db.listeners.get(path);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The writer's side (the pairing web page). */
    public Task<Void> setValue(Object value) {
        write(value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        write(null);
        return Tasks.forResult(null);
    }

    private DataSnapshot snapshot() {
        synchronized (db) {
            Object node = db.root;
            for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            }
            return new DataSnapshot(node);
        }
    }

    @SuppressWarnings("unchecked")
    private void write(Object value) {
        List<Map.Entry<ValueEventListener, DatabaseReference>> notify = new ArrayList<>();
        synchronized (db) {
            String[] parts = path.split("/");
            Map<String, Object> node = db.root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = node.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(parts[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(parts[parts.length - 1]);
            } else {
                node.put(parts[parts.length - 1], value);
            }
            for (Map.Entry<String, List<ValueEventListener>> e : db.listeners.entrySet()) {
                String p = e.getKey();
                if (path.equals(p) || path.startsWith(p + "/") || p.startsWith(path + "/") || p.isEmpty()) {
                    for (ValueEventListener l : e.getValue()) {
                        notify.add(new java.util.AbstractMap.SimpleEntry<>(l, new DatabaseReference(db, p)));
                    }
                }
            }
        }
        for (Map.Entry<ValueEventListener, DatabaseReference> n : notify) {
            deliver(n.getKey(), n.getValue().snapshot());
        }
    }

    private static void deliver(ValueEventListener listener, DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
