package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;

public final class ScrollRunnable implements Runnable {

    public final int kind;
    public final CachedRate host;
    public final int position;
    /** Target of the two-argument form: a global search section row or the My Wave fragment. */
    public final Object target;

    public ScrollRunnable(CachedRate host, int position, int kind) {
        this.kind = kind;
        this.host = host;
        this.position = position;
        this.target = null;
    }

    /**
     * For a GlobalSearchSectionViewHolder: kind 0 aligns the row to the top of the outer list
     * (deferred while a layout is running), kind 1 turns the row's sticky scrolling back on after
     * a smooth move. For MyWaveFragment (kind 0): the remembered section item is scrolled to and
     * focused.
     */
    public ScrollRunnable(Object target, int kind) {
        this.kind = kind;
        this.host = null;
        this.position = -1;
        this.target = target;
    }

    @Override
    public final void run() {
        if (target instanceof GlobalSearchSectionViewHolder) {
            GlobalSearchSectionViewHolder holder = (GlobalSearchSectionViewHolder) target;
            if (kind == 1) {
                holder.layoutManager.stickyEnabled = true;
            } else {
                holder.alignToParentTop();
            }
            return;
        }
        if (target instanceof MyWaveFragment) {
            MyWaveFragment fragment = (MyWaveFragment) target;
            if (fragment.sectionsAdapter != null && fragment.sectionsList != null
                    && fragment.selectedSection >= 0 && fragment.selectedItem >= 0) {
                fragment.sectionsAdapter.scrollToSection(fragment.sectionsList, fragment.selectedSection, fragment.selectedItem);
            }
            return;
        }
        switch (kind) {
            case 0: {
                // Kind 0 keeps the current focusedIndex as the second argument, while other kinds
                // pass -1. host.target must be a ListItemState or the cast throws.
                ListItemState itemState = (ListItemState) this.host.target;
                int focusState = itemState.focusedIndex;
                itemState.updateFocus(this.position, focusState);
                return;
            }
            default: {
                ((ListItemState) this.host.target).updateFocus(this.position, -1);
                return;
            }
        }
    }
}
