package app.ui;

/**
 * Reports that the item at index was selected.
 */
public interface IndexCallback {

    void onIndexSelected(int index);
}
