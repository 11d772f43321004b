package app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * Gives the focus back to a list row after a rebind. Kind 2: the profile list; viewId is the
 * child of the row that had the focus (-1: the row itself).
 */
public final class ScrollFocusRunnable implements Runnable {
    public final int position;
    public final int viewId;
    public final int kind;
    public final Object target;

    public ScrollFocusRunnable(int position, int viewId, int kind, Object target) {
        this.position = position;
        this.viewId = viewId;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ProfileSelectionActivity activity = (ProfileSelectionActivity) target;
        RecyclerView list = activity.profilesRecycler;
        if (list == null || activity.isFinishing()) return;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Not laid out yet: bring the row in, the next layout pass restores nothing more.
            list.scrollToPosition(position);
            return;
        }
        View focus = viewId != View.NO_ID ? holder.itemView.findViewById(viewId) : null;
        (focus != null ? focus : holder.itemView).requestFocus();
    }
}
