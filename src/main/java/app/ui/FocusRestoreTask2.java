package app.ui;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.internal.Ref;

/**
 * Focus step of the guide posted after a scroll. Kind 1: the EPG timeline was scrolled to the row
 * of channelId (index, found by TaskRunnable kind 3); that row takes the focus, else the focus is
 * restored the usual way.
 */
public final class FocusRestoreTask2 implements Runnable {
    public final EpgFragment fragment;
    public final Ref.IntRef index;
    public final String channelId;
    public final int kind;

    public FocusRestoreTask2(EpgFragment fragment, Ref.IntRef index, String channelId, int kind) {
        this.fragment = fragment;
        this.index = index;
        this.channelId = channelId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                EpgFragment fragment = this.fragment;
                // The fragment may have lost its view while the step waited in the queue.
                if (!fragment.isAdded() || fragment.getView() == null) return;
                int position = index.element;
                RecyclerView rows = fragment.getRowRecycler();
                RecyclerView.ViewHolder holder = rows != null && position >= 0 ? rows.findViewHolderForAdapterPosition(position) : null;
                if (holder != null && holder.itemView.requestFocus()) {
                    fragment.cachedPosition = position;
                    fragment.lastFocusedKey = channelId;
                    fragment.logFocusEvent("restoreFocusBasedOnCache:" + channelId, true);
                } else {
                    // The row is not laid out yet or refused the focus.
                    fragment.logFocusEvent("restoreFocusBasedOnCache:" + channelId, false);
                    fragment.restoreFocusIfNeeded();
                }
                return;
            }
            default:
                Log.w("FocusRestoreTask2", "focus step of kind " + kind + " has no handler");
        }
    }
}
