package app.ui;

/**
 * Reports that the item at index of a list was selected.
 */
public interface ItemSelectionCallback {

    void onIndexSelected(int index);
}
