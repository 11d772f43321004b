/*
 * Callback that receives the ItemState of an item once it is selected.
 */
package app.ui;

public interface ChannelSelectionCallback {
    void onSelected(ItemState itemState);
}
