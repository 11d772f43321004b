package components;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Posted after a scroll of the integrated menu: the row at target takes the focus (kind 2 moving
 * up, kind 3 moving down). A row not laid out yet is skipped.
 */
public final class LayoutFocusTask implements Runnable {
    public final LinearLayoutManager layoutManager;
    public final int target;
    public final int kind;

    public LayoutFocusTask(LinearLayoutManager layoutManager, int target, int kind) {
        this.layoutManager = layoutManager;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        View view = layoutManager.findViewByPosition(target);
        if (view != null) view.requestFocus();
    }
}
