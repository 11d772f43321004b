package app.ui2;

/** Told when a dialog of the screen was dismissed. */
public interface DialogDismissListener {

    void onDismiss();
}
