/*
 * Copies focus into the selected state of a view, except for the view whose index equals the
 * shared selection[0], which keeps its selected state. Both mode branches do the same thing.
 */
package app.ui;

import android.view.View;

public final class FocusSelectListener implements View.OnFocusChangeListener {
    public final int mode;
    public final int index;
    /**
     * A one-element holder read at each focus change, so changes the caller makes after
     * construction take effect.
     */
    public final int[] selection;

    public FocusSelectListener(int index, int[] selection, int mode) {
        this.mode = mode;
        this.index = index;
        this.selection = selection;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                if (this.index != this.selection[0]) {
                    v.setSelected(hasFocus);
                }
                break;
            default:
                if (this.index != this.selection[0]) {
                    v.setSelected(hasFocus);
                }
                break;
        }
    }
}
