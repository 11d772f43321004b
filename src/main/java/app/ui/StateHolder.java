/*
 * Mutable holder grouping two flags, a count, a label and a timestamp.
 */
package app.ui;

public final class StateHolder {
    public boolean enabled;
    public boolean selected;
    public int count;
    public String label;
    public long timestamp;
}
