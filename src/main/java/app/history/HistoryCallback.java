package app.history;

/** Told when the details of a history entry have been loaded and its details screen opened. */
public interface HistoryCallback {
    void onDetailsLoaded(Object item);
}
