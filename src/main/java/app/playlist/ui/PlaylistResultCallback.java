package app.playlist.ui;

/** Result of a profile-lock row: true when a PIN is already set and has to be verified. */
public interface PlaylistResultCallback {
    void onResult(boolean granted);
}
