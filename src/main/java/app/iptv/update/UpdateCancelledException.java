/*
 * Unchecked, so it can leave methods without a throws clause; its message is fixed.
 */
package app.iptv.update;

public final class UpdateCancelledException extends RuntimeException {
    public UpdateCancelledException() {
        super("Update cancelled");
    }
}
