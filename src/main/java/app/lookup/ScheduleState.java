package app.lookup;

import app.epg.EpgLookupMaps;

import java.util.HashMap;

/**
 * Mutable holder; extras is a raw HashMap with no type parameters.
 */
public final class ScheduleState {
    public long startedAt;
    public long pausedAt;
    public long lastUpdate;
    public HashMap extras;
    public EpgLookupMaps state;
}
