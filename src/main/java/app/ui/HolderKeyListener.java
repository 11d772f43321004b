package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keys on a row of the player's channel navigator. Kind 1: up on the first row and down on the
 * last row are consumed so focus stays in the list; a confirm key's press (not its repeats) clicks the row.
 */
public final class HolderKeyListener implements View.OnKeyListener {
    private final ChannelNavigatorAdapter adapter;
    private final ChannelViewHolder holder;
    private final int kind;

    public HolderKeyListener(ChannelNavigatorAdapter adapter, ChannelViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return pos == 0;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return pos == adapter.getItemCount() - 1;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (event.getRepeatCount() == 0) {
                    v.performClick(); // a held key's repeats (the OK that opened the list) pick nothing
                }
                return true;
            default:
                return false;
        }
    }
}
