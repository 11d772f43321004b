/*
 * Adapts a Runnable to ActionCallback so that firing the action runs it.
 */
package app.ui;

import app.ui2.ActionCallback;

public final class RunnableCallback implements ActionCallback {
    public final int mode;

    @Override
    public final void onAction() {
        // Both modes behave the same way: the runnable is run if present, and a null runnable
        // makes onAction do nothing.
        switch (this.mode) {
            case 0:
                Runnable runnable = this.runnable;
                if (runnable != null) {
                    runnable.run();
                }
                break;
            default:
                Runnable runnable2 = this.runnable;
                if (runnable2 != null) {
                    runnable2.run();
                }
                break;
        }
    }

    public RunnableCallback(Runnable runnable, int i) {
        this.mode = i;
        this.runnable = runnable;
    }

    public final Runnable runnable;
}
