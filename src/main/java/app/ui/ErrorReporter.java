package app.ui;

import androidx.fragment.app.Fragment;

/**
 * Main-thread step of a background load that reports back to a screen, selected by kind. Kind 10:
 * the step (a result or an error) runs only while the fragment is still added with a view, so a
 * late result cannot touch a closed screen.
 */
public final class ErrorReporter implements Runnable {
    public final Object owner;
    public final Runnable action;
    public final int kind;

    public ErrorReporter(Object owner, Runnable action, int kind) {
        this.owner = owner;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 10) {
            Fragment fragment = (Fragment) owner;
            if (fragment.isAdded() && fragment.getView() != null) {
                action.run();
            }
        }
    }
}
