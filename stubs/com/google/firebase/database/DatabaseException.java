// Stands for Firebase Realtime Database's DatabaseException (see FirebaseDatabase in this folder).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
