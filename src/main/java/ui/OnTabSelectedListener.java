package ui;

/** A settings screen with a row of tabs: told which tab the user picked. */
public interface OnTabSelectedListener extends app.ui.TabGroupListener {
    void onTabSelected(int position);

    /** A tab clicked in the tab row (SelectableListAdapter) is the tab picked. */
    @Override
    default void selectPosition(int position) {
        onTabSelected(position);
    }
}
