package app.support2;

/**
 * The built-in My Wave sections, in the order their titles are looked up by ordinal.
 */
public enum SectionType {
    LAST_ADDED,
    RECENT_RELEASES,
    TRENDING,
    POPULAR,
    TOP_RATED,
    UPCOMING
}
