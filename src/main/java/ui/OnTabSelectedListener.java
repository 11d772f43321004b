package ui;

/** A settings screen with a row of tabs: told which tab the user picked. */
public interface OnTabSelectedListener {
    void onTabSelected(int position);
}
