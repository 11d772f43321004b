/*
 * Callback receiving the position of an item chosen in a list.
 */
package app.playlist.ui;

public interface ItemSelectionListener {
    void onItemSelected(int position);
}
