package app.history;

/** Click on a film or series row of the watch history. */
public interface HistoryItemClickListener {

    void onHistoryItemClick(Object item);
}
