/*
 * Click listener that flips the wrapped Switch on every click. Every mode value, including values
 * outside 0 to 11, runs the same toggle, so the stored mode does not change the behaviour.
 */
package app.ui;

import android.view.View;
import android.widget.Switch;

/**
 * Click listener that toggles a {@link android.widget.Switch}.
 */
public final class ToggleClickListener2 implements View.OnClickListener {
    /**
     * Toggling inverts the checked state through the Switch itself, so any checked-change listener
     * set on it fires on each click.
     */
    public final Switch switchView;
    public final int mode;

    public ToggleClickListener2(Switch switchView, int mode) {
        this.mode = mode;
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                switchView.toggle();
            }
            case 1 -> {
                switchView.toggle();
            }
            case 2 -> {
                switchView.toggle();
            }
            case 3 -> {
                switchView.toggle();
            }
            case 4 -> {
                switchView.toggle();
            }
            case 5 -> {
                switchView.toggle();
            }
            case 6 -> {
                switchView.toggle();
            }
            case 7 -> {
                switchView.toggle();
            }
            case 8 -> {
                switchView.toggle();
            }
            case 9 -> {
                switchView.toggle();
            }
            case 10 -> {
                switchView.toggle();
            }
            case 11 -> {
                switchView.toggle();
            }
            default -> {
                switchView.toggle();
            }
        }
    }
}
