/*
 * A mutable record of a code, a label, an enabled flag and two integers, with no behavior.
 */
package app.ui;

public final class EntryData {
    public int code;
    public String label;
    public boolean enabled;
    public int first;
    public int second;
}
