package app.ui;

import app.lookup.ChannelSettings;

/**
 * A proposed EPG assignment of the automatic group assignment screen, and whether it is ticked.
 * The screen itself keeps its proposals as SelectionState3 (same fields).
 */
public final class AssignmentGroupState {
    public final ChannelSettings item;
    public boolean selected;

    public AssignmentGroupState(ChannelSettings item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }
}
