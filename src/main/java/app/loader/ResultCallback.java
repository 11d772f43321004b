package app.loader;

/** Told when reading a resource failed. */
public interface ResultCallback {
    void onError();
}
