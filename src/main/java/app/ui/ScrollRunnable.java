package app.ui;

public final class ScrollRunnable implements Runnable {

    public final int kind;
    public final CachedRate host;
    public final int position;

    public ScrollRunnable(CachedRate host, int position, int kind) {
        this.kind = kind;
        this.host = host;
        this.position = position;
    }

    @Override
    public final void run() {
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
