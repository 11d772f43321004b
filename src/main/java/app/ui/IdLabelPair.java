/*
 * Immutable pair of a nullable boxed id and a label.
 */
package app.ui;

public final class IdLabelPair {
    public final Long   id;
    public final String label;

    public IdLabelPair(Long id, String label) {
        this.id    = id;
        this.label = label;
    }
}
