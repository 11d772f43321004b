// Stands for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase in this folder).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        String clean = child.replaceAll("^/+|/+$", "");
        return new DatabaseReference(db, path.isEmpty() ? clean : path + "/" + clean);
    }

    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        // Writes the in-memory tree at once and returns a finished task; Firebase finishes it only
        // once the server accepts the write.
        db.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Attaches the listener; it first gets the current value, then every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
        }
        db.post(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            if (db.listeners.containsKey(path)) {
                db.listeners.get(path).remove(listener);
            }
        }
    }
}
