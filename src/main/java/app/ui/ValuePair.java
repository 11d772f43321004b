/*
 * Holds a mutable timestamp and index with no behaviour of its own.
 */
package app.ui;

public final class ValuePair {

    public long timestamp;
    public int index;
}
