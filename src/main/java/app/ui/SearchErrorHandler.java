/*
 * Error callback for a search. It ignores the Throwable's contents and posts a UiRunnable for the
 * stored playlist to the activity's UI thread. That runnable gets kind 0 when this handler's kind
 * is 0, and kind 1 for any other kind.
 */
package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.Function;

public final class SearchErrorHandler implements Function {

    public final int kind;
    public final GlobalSearchActivity activity;
    public final long playlistId;

    public SearchErrorHandler(GlobalSearchActivity activity, long playlistId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.playlistId = playlistId;
    }

    @Override
    public final Object apply(Object obj) {
        long capturedPlaylistId = this.playlistId;
        GlobalSearchActivity self = this.activity;
        int currentKind = this.kind;
        // The argument must be a Throwable, or the cast throws.
        Throwable error = (Throwable) obj;
        int initialValue = GlobalSearchActivity.INITIAL_VALUE;
        switch (currentKind) {
            case 0: {
                self.runOnUiThread(new UiRunnable(self, capturedPlaylistId, 0));
            }
            break;
            default: {
                self.runOnUiThread(new UiRunnable(self, capturedPlaylistId, 1));
            }
            break;
        }
        // The function always yields null.
        return null;
    }
}
