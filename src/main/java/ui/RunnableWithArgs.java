package ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Kind 1: after the profile lock list was rebound, focus goes back to the row at position, on the
 * child view with viewId when it is still there, else on the row itself.
 */
public final class RunnableWithArgs implements Runnable {
    public final int position;
    public final int viewId;
    public final int kind;
    public final PreferencesFragment fragment;

    public RunnableWithArgs(int position, int viewId, int kind, PreferencesFragment fragment) {
        this.position = position;
        this.viewId = viewId;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RecyclerView list = fragment.profileLocksList;
        if (list == null || !fragment.isAdded()) {
            return;
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        View target = viewId != View.NO_ID ? holder.itemView.findViewById(viewId) : null;
        if (target == null) {
            target = holder.itemView;
        }
        target.requestFocus();
    }
}
