/*
 * Carries a ListSelectionController and two integers so that a selection step can be posted to run
 * later. Mode 0 calls applyPendingSelection with the two integers; any other mode calls
 * resumePendingSelection with them plus a third argument of 0.
 */
package app.ui;

/**
 * Runnable posted on behalf of ListSelectionController. The integer tag selects
 * which action runs.
 */
public final class PendingActionRunnable implements Runnable {

    public final int mode;
    public final ListSelectionController target;
    public final int arg1;
    public final int arg2;

    public PendingActionRunnable(ListSelectionController target, int arg1, int arg2, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                target.applyPendingSelection(arg1, arg2);
                break;
            }
            default: {
                target.resumePendingSelection(arg1, arg2, 0);
                break;
            }
        }
    }
}
