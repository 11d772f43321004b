package androidx.recyclerview.widget;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Data observer of an app list; kind picks the owner. Kind 2 (films screen): any change of the
 * grid's data re-checks whether the empty message shows.
 */
public final class o1_2 extends RecyclerView.AdapterDataObserver {
    public final Object target;
    public final int kind;

    public o1_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    private void update() {
        switch (kind) {
            default:
                ((FilmsActivity) target).checkEmptyState();
                break;
        }
    }

    @Override
    public void onChanged() {
        update();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        update();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        update();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        update();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        update();
    }
}
