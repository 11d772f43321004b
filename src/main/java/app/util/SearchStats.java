/*
 * Holds hit and miss counters as atomic longs, plus a shared atomic slot for a current instance.
 */
package app.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Compteurs de statistiques.
 */
public final class SearchStats {
    public static final AtomicReference<SearchStats> current = new AtomicReference<>();


    public final AtomicLong hits = new AtomicLong();
    public final AtomicLong misses = new AtomicLong();
}
