package ui;

import app.ui.TabGroupListener;

/**
 * A settings screen with a row of tabs: told which tab the user picked. Its tab row
 * (SelectableListAdapter in tab mode) selects a clicked tab through it, the same as a picked one.
 */
public interface OnTabSelectedListener extends TabGroupListener {
    void onTabSelected(int position);

    @Override
    default void selectPosition(int position) {
        onTabSelected(position);
    }
}
