package app.ui;

import android.view.View;

/**
 * Focus of a row of the player's channel navigator. Kind 0: the title marquees while focused and
 * the focused row is centred in the list.
 */
public final class ChannelFocusChangeListener implements View.OnFocusChangeListener {
    private final ChannelNavigatorAdapter adapter;
    private final ChannelViewHolder holder;
    private final int kind;

    public ChannelFocusChangeListener(ChannelNavigatorAdapter adapter, ChannelViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
            default:
                if (holder.titleView != null) {
                    holder.titleView.setSelected(hasFocus);
                }
                if (hasFocus) {
                    adapter.scrollToHolder(holder);
                }
                break;
        }
    }
}
