/*
 * Mutable holder of a count, a nullable timestamp and a nullable group id.
 */
package app.ui;

public final class ValueTimestamp {
    public int count;
    public Long timestamp;
    public Long groupId;
}
