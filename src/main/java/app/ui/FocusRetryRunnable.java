package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * A posted focus retry for a view not ready yet, chosen by kind: 0 ActorDetailsActivity's credit
 * grid (or, built with a list and position, SerieDetailsActivity's next item attempt), 1-6 a dialog
 * button that should still hold the focus, 16-18 the first row of a dialog list, 19 a search result
 * inside a GlobalSearchAdapter section row once that row is laid out.
 */
public final class FocusRetryRunnable implements Runnable {
    /** Frames a search section row may take to be laid out before the retry gives up. */
    private static final int MAX_FRAMES = 10;

    public final Object target;
    public final int kind;
    public final RecyclerView recyclerView;
    public final int position;
    public final int attempt;
    public final int[] frames;

    public FocusRetryRunnable(Object target, int kind) {
        this(target, kind, null, 0, 0, null);
    }

    /** Kind 19: focus result resultIndex of section itemIndex; frames counts the tries. */
    public FocusRetryRunnable(Object adapter, RecyclerView recyclerView, int itemIndex, int resultIndex, int[] frames) {
        this(adapter, 19, recyclerView, itemIndex, resultIndex, frames);
    }

    /** SerieDetailsActivity: the next attempt at focusing position in recyclerView. */
    public FocusRetryRunnable(Object activity, RecyclerView recyclerView, int position, int attempt, int kind) {
        this(activity, kind, recyclerView, position, attempt, null);
    }

    private FocusRetryRunnable(Object target, int kind, RecyclerView recyclerView, int position, int attempt, int[] frames) {
        this.target = target;
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.position = position;
        this.attempt = attempt;
        this.frames = frames;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (recyclerView != null) {
                    ((SerieDetailsActivity) target).focusItemWithRetry(recyclerView, position, attempt + 1);
                } else {
                    ((ActorDetailsActivity) target).retryFocus();
                }
                return;
            case 16:
            case 17:
            case 18: {
                RecyclerView list = (RecyclerView) target;
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                if (first != null) {
                    first.itemView.requestFocus();
                } else {
                    list.requestFocus();
                }
                return;
            }
            case 19: {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof GlobalSearchSectionViewHolder) {
                    ((GlobalSearchSectionViewHolder) holder).selectItem(attempt);
                } else if (++frames[0] < MAX_FRAMES) {
                    recyclerView.post(this);
                }
                return;
            }
            default: {
                // A dialog button: focus goes back to it unless it already has it or is hidden.
                View button = (View) target;
                if (!button.hasFocus() && button.getVisibility() == View.VISIBLE) {
                    button.requestFocus();
                }
            }
        }
    }
}
