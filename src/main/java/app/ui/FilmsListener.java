package app.ui;

/**
 * Marks the screen that adapters and dialogs report to (FilmsActivity); they cast it back to the
 * activity to call it.
 */
public interface FilmsListener {
}
