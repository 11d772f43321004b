package app.ui;

/** Selection state handed to a ChannelSelectionCallback; a locked selection does not move. */
public final class ItemState {
    public boolean selectionLocked;
}
