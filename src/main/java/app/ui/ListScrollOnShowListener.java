/*
 * When a dialog appears, posts a ScrollRestoreRunnable to the list so the saved positions are
 * reapplied after the view is laid out. Kind 0 passes restore mode 0, and any other kind passes
 * mode 1.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ListScrollOnShowListener implements DialogInterface.OnShowListener {
    public final RecyclerView recyclerView;
    public final int[] savedPositions;
    public final int kind;

    public ListScrollOnShowListener(int kind, RecyclerView recyclerView, int[] savedPositions) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.savedPositions = savedPositions;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                // Posting defers the restore until the RecyclerView has handled its pending
                // layout. Scrolling synchronously inside onShow could act on a list that is not
                // laid out yet.
                this.recyclerView.post(new ScrollRestoreRunnable(0, recyclerView, savedPositions));
                return;
            }
            default: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                this.recyclerView.post(new ScrollRestoreRunnable(1, recyclerView, savedPositions));
            }
        }
    }
}
