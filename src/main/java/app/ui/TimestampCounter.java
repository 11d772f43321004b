/*
 * Mutable holder pairing an int count with a nullable boxed timestamp.
 */
package app.ui;

public final class TimestampCounter {
    public int count;
    public Long timestamp;
}
