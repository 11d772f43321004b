// Stands for Firebase Realtime Database's ValueEventListener (see FirebaseDatabase in this folder).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
