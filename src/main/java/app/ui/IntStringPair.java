/*
 * Holds a fixed pairing of an integer code with a text label.
 */
package app.ui;

public final class IntStringPair {
    public final int code;
    public final String label;
    public IntStringPair(final int code, final String label) { this.code = code; this.label = label; }
}
