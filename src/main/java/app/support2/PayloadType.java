package app.support2;

/** Partial-bind payloads of the section-order list. */
public enum PayloadType {
    /** Only the highlighted (selected) row changed. */
    SELECTION
}
