/*
 * Mutable holder for an auto-push flag, a scheduled sync future and a set of triggers, which
 * starts empty.
 */
package app.sync;

import java.util.EnumSet;
import java.util.concurrent.ScheduledFuture;

public final class PendingSyncState {
    public boolean autoPushEnabled;
    public ScheduledFuture<?> pendingSync;
    public final EnumSet<SyncTrigger> triggers = EnumSet.noneOf(SyncTrigger.class);
}
