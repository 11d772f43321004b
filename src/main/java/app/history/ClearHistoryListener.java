package app.history;

/** Click on the history's "clear all" entry. */
public interface ClearHistoryListener {

    void onClearHistory();
}
