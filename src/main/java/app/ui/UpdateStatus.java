/*
 * Mutable holder for an update's progress, status text and message.
 */
package app.ui;

public final class UpdateStatus {
    public int progress;
    public String status;
    public String message;
}
