/*
 * Pairs a threshold with a scroll duration as a value object. Equality and hashing use both
 * numbers, so equal stages are interchangeable in sets or as map keys.
 */
package app.ui;

// Étape : seuil (ms) et durée de défilement (ms). Valeur immuable.

public final class Stage {
    public final long thresholdMs;
    public final long scrollDurationMs;

    public Stage(long thresholdMs, long scrollDurationMs) {
        this.thresholdMs         = thresholdMs;
        this.scrollDurationMs   = scrollDurationMs;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Stage)) return false;
        Stage s = (Stage) o;
        return this.thresholdMs == s.thresholdMs
                && this.scrollDurationMs == s.scrollDurationMs;
    }

    @Override public int hashCode() {
        // For Stage(5, 2), Long.hashCode(5) is 5, so the result is 31 * 5 + 2 = 157.
        int result = Long.hashCode(thresholdMs);
        result = 31 * result + Long.hashCode(scrollDurationMs);
        return result;
    }

    @Override public String toString() {
        return "Stage(thresholdMs=" + thresholdMs
                + ", scrollDurationMs=" + scrollDurationMs + ")";
    }
}
