package app.ui;

import android.view.View;

/**
 * Variant 0 posts a restore task of kind 1 and other variants kind 2. Posting defers the restore
 * until the focus change has finished.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {

    public final int variant;
    public final ListSelectionController panel;
    /** Guide row of variant 11. */
    public final ProgramGuideChannelViewHolder row;

    public FocusChangeHandler(ListSelectionController panel, int variant) {
        this.variant = variant;
        this.panel = panel;
        this.row = null;
    }

    public FocusChangeHandler(ProgramGuideChannelViewHolder row, int variant) {
        this.variant = variant;
        this.panel = null;
        this.row = row;
    }

    /** Variant 2 on a channel-history popup: losing the focus closes the adapter's popup. */
    public ChannelHistoryAdapter historyAdapter;

    public FocusChangeHandler(ChannelHistoryAdapter historyAdapter, int variant) {
        this.variant = variant;
        this.panel = null;
        this.row = null;
        this.historyAdapter = historyAdapter;
    }

    /** Variant 7: a tab of a group tab row (no panel or guide row). */
    public FocusChangeHandler(int variant) {
        this.variant = variant;
        this.panel = null;
        this.row = null;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (variant) {
            case 7:
                // The focused tab's label runs its marquee.
                v.setSelected(hasFocus);
                break;
            case 11:
                // The channel cell of a guide row: focus highlights it and runs the name's marquee.
                row.setFocused(hasFocus);
                row.getChannelName().setSelected(!row.getSelected() && (row.getFocused() || row.getHovered()));
                row.updateBackground();
                break;
            case 0:
                ListSelectionController controller = panel;
                if (hasFocus) {
                    SelectionRestoreTask task = new SelectionRestoreTask(controller, 1);
                    controller.listView.post(task);
                }
                break;
            case 2:
                if (historyAdapter != null) {
                    if (!hasFocus) historyAdapter.onFocusLost();
                    break;
                }
                // no history popup: a list panel, handled below
            default:
                controller = panel;
                if (hasFocus) {
                    SelectionRestoreTask task = new SelectionRestoreTask(controller, 2);
                    controller.listView.post(task);
                }
                break;
        }
    }
}
