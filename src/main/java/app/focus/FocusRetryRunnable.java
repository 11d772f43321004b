package app.focus;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.GlobalSearchAdapter;
import app.ui.GlobalSearchSectionViewHolder;

/**
 * Selects a result in a section row of the global search once that row is laid out: each frame
 * it looks for the row's holder and, while it is missing, posts itself again (at most 30 frames).
 */
public final class FocusRetryRunnable implements Runnable {
    public static final int MAX_FRAMES = 30;

    public final GlobalSearchAdapter adapter;
    public final RecyclerView parent;
    public final int sectionIndex;
    public final int resultIndex;
    public final int[] frames;

    public FocusRetryRunnable(GlobalSearchAdapter adapter, RecyclerView parent, int sectionIndex, int resultIndex, int[] frames) {
        this.adapter = adapter;
        this.parent = parent;
        this.sectionIndex = sectionIndex;
        this.resultIndex = resultIndex;
        this.frames = frames;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(sectionIndex);
        if (holder instanceof GlobalSearchSectionViewHolder) {
            ((GlobalSearchSectionViewHolder) holder).selectItem(resultIndex);
            return;
        }
        if (++frames[0] < MAX_FRAMES) {
            parent.postOnAnimation(this);
        }
    }
}
