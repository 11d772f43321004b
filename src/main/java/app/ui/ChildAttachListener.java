package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ActorDetailsActivity;

/**
 * Children entering a list, by kind: 0 actor page credits (each card takes the list's current
 * "up" target, so D-pad up from any card goes where the list says), 1 a global search section row
 * (the card awaited by a pending focus request takes focus as soon as it is attached).
 */
public final class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final Object target;
    public final int kind;

    public ChildAttachListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (kind == 0) {
            ActorDetailsActivity activity = (ActorDetailsActivity) target;
            if (activity.creditsList != null) {
                view.setNextFocusUpId(activity.creditsList.getNextFocusUpId());
            }
            return;
        }
        GlobalSearchSectionViewHolder holder = (GlobalSearchSectionViewHolder) target;
        int pending = holder.pendingPosition;
        if (pending < 0) return;
        if (holder.itemsView.getChildAdapterPosition(view) == pending && view.isFocusable()) {
            holder.pendingPosition = -1;
            view.requestFocus();
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
