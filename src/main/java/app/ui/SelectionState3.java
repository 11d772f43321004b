package app.ui;

import app.lookup.ChannelSettings;

/**
 * Élément ChannelSettings associé à un état de sélection.
 */

public final class SelectionState3 {
    /**
     * item is fixed at construction, while selected can be changed afterwards.
     */
    public final ChannelSettings item;
    public boolean selected;
    public SelectionState3(ChannelSettings item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }
}
