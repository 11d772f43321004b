package app.imagesource;

/** Where a loaded image came from. */
public enum LoadSource {
    MEMORY_CACHE,
    DISK_CACHE,
    REMOTE
}
