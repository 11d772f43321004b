/*
 * Callback that an update polls for cancellation and sends overall progress, section results and
 * item counts.
 */
package app.iptv.update;

public interface ProgressListener {
    boolean isCancelled();
    void reportProgress(int progress, String message);
    void onSectionDone(String sectionId, boolean success);
    default void onItem(String sectionId, int done, int total, String title, int percent) {}
}
