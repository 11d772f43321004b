package ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Kind 2: focus for a list position whose row was not laid out yet; posted after scrolling to it,
 * the row is focused once the layout manager has it.
 */
public final class FocusRetryTask implements Runnable {
    public final RecyclerView.LayoutManager layoutManager;
    public final int position;
    public final int kind;

    public FocusRetryTask(RecyclerView.LayoutManager layoutManager, int position, int kind) {
        this.layoutManager = layoutManager;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            default: {
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    view.requestFocus();
                }
                break;
            }
        }
    }
}
