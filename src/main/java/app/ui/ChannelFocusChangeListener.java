package app.ui;

import android.view.View;

/**
 * Focus of a row of the player's channel navigator. Kind 0: the title marquees while focused and
 * the focused row is centred in the list. Built from a guide GRID-mode channel card instead, the
 * card shows its focus state and its programme becomes the guide's highlighted entry.
 */
public final class ChannelFocusChangeListener implements View.OnFocusChangeListener {
    private final ChannelNavigatorAdapter adapter;
    private final ChannelViewHolder holder;
    private final int kind;

    private ChannelViewHolder4 cardHolder;
    private ProgramEntry program;
    private EpgGridAdapter gridAdapter;

    public ChannelFocusChangeListener(ChannelNavigatorAdapter adapter, ChannelViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    public ChannelFocusChangeListener(ChannelViewHolder4 cardHolder, int position, ProgramEntry program, EpgGridAdapter gridAdapter) {
        this(null, null, 0);
        this.cardHolder = cardHolder;
        this.program = program;
        this.gridAdapter = gridAdapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (cardHolder != null) {
            cardHolder.applyFocusState(hasFocus);
            if (hasFocus) {
                gridAdapter.getFragment().activeFocusView = v;
                gridAdapter.getFragment().selectedEntry = program;
            }
            return;
        }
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
