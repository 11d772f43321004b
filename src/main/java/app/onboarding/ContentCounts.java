package app.onboarding;

/** Counts of imported content by type. */
public final class ContentCounts {
    /**
     * Zero means none of that type. ContentSummaryTask reads these values to show rows and to
     * choose the next screen.
     */
    public int films;
    public int series;
    public int channels;
}
