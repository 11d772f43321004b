package app.sync;

/** Answer of a cloud-sync export; the screen only needs to know it succeeded. */
public final class ExportResult {
}
