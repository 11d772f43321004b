/*
 * Forwards a Boolean to a GroupViewHolder's setVisibilityState, dropping it when the holder
 * reports adapter position -1.
 */
package app.ui;

import java.util.function.Consumer;

public final class BooleanConsumer implements Consumer {
    /**
     * mode picks a switch branch, but every branch runs the same position check and call.
     */
    public final int mode;
    public final GroupViewHolder holder;

    public BooleanConsumer(GroupViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        int mode = this.mode;
        // The value must be a Boolean; anything else fails this cast with ClassCastException.
        Boolean visible = (Boolean) value;
        switch (mode) {
            case 0: {
                GroupViewHolder holder = this.holder;
                if (holder.getAdapterPosition() != -1) {
                    holder.setVisibilityState(visible);
                    return;
                }
                return;
            }
            case 1: {
                GroupViewHolder holder = this.holder;
                if (holder.getAdapterPosition() != -1) {
                    holder.setVisibilityState(visible);
                    return;
                }
                return;
            }
            default: {
                GroupViewHolder holder = this.holder;
                if (holder.getAdapterPosition() != -1) {
                    holder.setVisibilityState(visible);
                    return;
                }
                return;
            }
        }
    }
}
