package androidx.leanback.app;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listeners by kind. Kind 1: target is a grid's layout manager; once scrolling stops, the
 * listener removes itself and lays the grid out again (E0).
 */
public final class h_2 extends RecyclerView.OnScrollListener {
    private final Object target;
    private final int kind;

    public h_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (kind) {
            case 1:
            default:
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this);
                    ((androidx.leanback.widget.b0_2) target).E0();
                }
                break;
        }
    }
}
