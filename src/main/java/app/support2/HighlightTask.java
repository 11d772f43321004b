package app.support2;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after scrolling the My Wave sections: the section row at position takes the focus once
 * it is laid out; until then the task posts itself again, up to 10 times (attempts[0] counts).
 * onDone, when given, runs once the focus moved.
 */
public final class HighlightTask implements Runnable {
    public final RecyclerView list;
    public final int position;
    public final Runnable onDone;
    public final int[] attempts;

    public HighlightTask(RecyclerView list, int position, Runnable onDone, int[] attempts) {
        this.list = list;
        this.position = position;
        this.onDone = onDone;
        this.attempts = attempts;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem) holder).focusItem();
            if (onDone != null) onDone.run();
            return;
        }
        if (holder != null) {
            holder.itemView.requestFocus();
            if (onDone != null) onDone.run();
            return;
        }
        if (attempts[0]++ < 10) list.postDelayed(this, 50L);
    }
}
