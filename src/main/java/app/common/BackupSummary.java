package app.common;

/** Outcome of AppUtils.restoreBackup: the active user and playlist saved in the backup, and counts. */
public final class BackupSummary {
    public final long userId;
    public final long playlistId;
    public final int tableCount;
    public final int rowCount;

    public BackupSummary(long userId, long playlistId, int tableCount, int rowCount) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.tableCount = tableCount;
        this.rowCount = rowCount;
    }
}
