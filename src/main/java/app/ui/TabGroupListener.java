package app.ui;

/** A screen with a row of group tabs (SelectableListAdapter tab mode): a clicked tab is selected through it. */
public interface TabGroupListener extends SelectionOwner {
}
