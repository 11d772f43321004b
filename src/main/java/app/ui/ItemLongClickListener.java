/*
 * Forwards a long press on a row to the holder's longClickCallback, passing the bound item; both
 * kind values act the same.
 */
package app.ui;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final ChannelDataOwner holder;
    public final Object item;

    public ItemLongClickListener(ChannelDataOwner holder, Object item, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0: {
                ItemClickCallback callback = this.holder.longClickCallback;
                // The callback is read at press time. Without one, false is returned, so the long
                // press is not consumed.
                if (callback != null) {
                    return callback.onItemLongClick(this.item);
                }
                return false;
            }
            default: {
                ItemClickCallback callback = this.holder.longClickCallback;
                if (callback != null) {
                    return callback.onItemLongClick(this.item);
                }
                return false;
            }
        }
    }
}
