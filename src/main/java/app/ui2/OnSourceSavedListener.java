package app.ui2;

/**
 * Receives the EPG sources saved by the source editing dialog (the advanced EPG sources screen);
 * the dialog hands the saved source to the screen itself.
 */
public interface OnSourceSavedListener {
}
