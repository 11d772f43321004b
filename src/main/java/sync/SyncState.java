package sync;

import java.util.Map;
import java.util.Objects;

import app.util.ContentType;

/**
 * Snapshot of the content update for the UI: whether it runs, its status text and percentage,
 * the last error, and per content type whether it is selected, enabled, its count and its status.
 */
public final class SyncState {
    public boolean isRunning;
    public boolean isLoading;
    public String status;
    public int progress;
    public nb.UnknownError error;
    /** Whether trying the update again may help (a failed run, not a refused start). */
    public boolean retryable;
    public SyncStatus syncStatus = SyncStatus.IDLE;
    public long finishedAt;
    public Map<ContentType, Boolean> selected;
    public Map<ContentType, Boolean> enabledMap;
    public Map<ContentType, Integer> countMap;
    public Map<ContentType, String> statusMap;

    public SyncState() {
    }

    public SyncState(boolean isRunning, String status, int progress, nb.UnknownError error, SyncStatus syncStatus) {
        this.isRunning = isRunning;
        this.isLoading = isRunning;
        this.status = status;
        this.progress = progress;
        this.error = error;
        this.syncStatus = syncStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SyncState)) return false;
        SyncState other = (SyncState) o;
        return isRunning == other.isRunning && isLoading == other.isLoading && progress == other.progress
                && finishedAt == other.finishedAt && syncStatus == other.syncStatus
                && Objects.equals(status, other.status) && Objects.equals(error, other.error)
                && Objects.equals(selected, other.selected) && Objects.equals(enabledMap, other.enabledMap)
                && Objects.equals(countMap, other.countMap) && Objects.equals(statusMap, other.statusMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isRunning, status, progress, error, syncStatus, finishedAt);
    }

    /** Set once a screen has offered the result of this finished update, so it is offered once. */
    public boolean consumed;
}
