/*
 * Moves focus to one card inside one row of a vertical list of horizontal rows, after the outer
 * list was asked to scroll. Each run looks up the row and card holders, and while either is not
 * bound yet it scrolls the inner row and reposts itself with attempt one higher, giving up
 * silently after the limit.
 */
package app.support2;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Focuses card item of row section of the My Wave list once both are laid out, retrying on the
 * next frames (at most 20).
 */
public final class SectionFocusTask implements Runnable {
    public static final int MAX_ATTEMPTS = 20;

    public final RecyclerView list;
    public final int section;
    public final int item;
    public final int attempt;

    public SectionFocusTask(RecyclerView list, int section, int item, int attempt) {
        this.list = list;
        this.section = section;
        this.item = item;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(section);
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem row = (ViewHolderItem) holder;
            int count = row.bucket != null ? row.bucket.getItemCount() : 0;
            if (count > 0) {
                // Clamps item into the row: with 5 cards, item 9 targets 4 and item -2 targets 0.
                int target = Math.max(0, Math.min(item, count - 1));
                RecyclerView.ViewHolder card = row.recyclerView.findViewHolderForAdapterPosition(target);
                if (card != null) {
                    card.itemView.requestFocus();
                    return;
                }
                // The card is not bound yet, so scrolling the row lets a later attempt find it.
                row.recyclerView.scrollToPosition(target);
            }
        }
        // Counting from attempt 0, at most 21 runs happen in all, each retry on the next animation
        // frame.
        if (attempt < MAX_ATTEMPTS) {
            list.postOnAnimation(new SectionFocusTask(list, section, item, attempt + 1));
        }
    }
}
