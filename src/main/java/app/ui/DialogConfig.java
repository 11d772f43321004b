/*
 * Plain mutable holder of a dialog's icon, texts and button actions; cancelable starts as true.
 */
package app.ui;

/**
 * What a warning/confirmation dialog shows (android.support.v4.media.session.h_2.showDialog).
 */
public final class DialogConfig {
    public int icon;
    public String title;
    public String message;
    public String positiveText;
    public Runnable positiveAction;
    public String negativeText;
    public Runnable negativeAction;
    public boolean cancelable = true;
}
