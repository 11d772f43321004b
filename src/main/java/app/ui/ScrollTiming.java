/*
 * Value object: equals and hashCode use both fields, so equal timings compare and hash alike.
 */
package app.ui;

/**
 * Immutable pair of a scroll duration and a focus delay, both in milliseconds.
 */
public final class ScrollTiming {
    
    public final long scrollDurationMs;
    public final long focusDelayMs;

    public ScrollTiming(long scrollDurationMs, long focusDelayMs) {
        this.scrollDurationMs = scrollDurationMs;
        this.focusDelayMs = focusDelayMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ScrollTiming)) {
            return false;
        }
        app.ui.ScrollTiming other = (app.ui.ScrollTiming) o;
        // Both durations must match; a differing scroll duration returns false without checking
        // the delay.
        return scrollDurationMs != other.scrollDurationMs ? false : this.focusDelayMs == other.focusDelayMs;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; e.g. (1, 2) hashes to 1 * 31 + 2 = 33, since Long.hashCode of a
        // small non-negative long is the value itself.
        return Long.hashCode(this.scrollDurationMs) * 31 + Long.hashCode(this.focusDelayMs);
    }

    @Override
    public String toString() {
        return "ScrollTiming(scrollDurationMs=" + this.scrollDurationMs + ", focusDelayMs=" + this.focusDelayMs + ")";
    }
}
