/*
 * Click handler that expands or collapses a LinearLayout section and turns its arrow to match. The
 * open state is read from the container's visibility on every click. The listener therefore keeps
 * no state of its own and stays correct if the section is shown or hidden elsewhere.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class ToggleClickListener implements View.OnClickListener {
    /**
     * mode selects a switch branch, but all six branches run the same toggle.
     */
    public final int mode;
    public final LinearLayout container;
    /**
     * Indicator rotated to 180 degrees when the section is open and to 0 when closed.
     */
    public final View arrow;

    public ToggleClickListener(LinearLayout linearLayout, View view, int mode) {
        this.mode = mode;
        this.container = linearLayout;
        this.arrow = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                LinearLayout container = this.container;
                // Only VISIBLE (0) counts as open, so INVISIBLE (4) and GONE (8) both lead to
                // showing.
                if (container.getVisibility() == 0) {
                    // Collapsing uses GONE, so the section gives up its layout space.
                    container.setVisibility(8);
                    this.arrow.setRotation(0.0f);
                    return;
                } else {
                    container.setVisibility(0);
                    this.arrow.setRotation(180.0f);
                    return;
                }
            }
            // Modes 1 through 4 repeat mode 0's toggle exactly.
            case 1: {
                LinearLayout container = this.container;
                if (container.getVisibility() == 0) {
                    container.setVisibility(8);
                    this.arrow.setRotation(0.0f);
                    return;
                } else {
                    container.setVisibility(0);
                    this.arrow.setRotation(180.0f);
                    return;
                }
            }
            case 2: {
                LinearLayout container = this.container;
                if (container.getVisibility() == 0) {
                    container.setVisibility(8);
                    this.arrow.setRotation(0.0f);
                    return;
                } else {
                    container.setVisibility(0);
                    this.arrow.setRotation(180.0f);
                    return;
                }
            }
            case 3: {
                LinearLayout container = this.container;
                if (container.getVisibility() == 0) {
                    container.setVisibility(8);
                    this.arrow.setRotation(0.0f);
                    return;
                } else {
                    container.setVisibility(0);
                    this.arrow.setRotation(180.0f);
                    return;
                }
            }
            case 4: {
                LinearLayout container = this.container;
                if (container.getVisibility() == 0) {
                    container.setVisibility(8);
                    this.arrow.setRotation(0.0f);
                    return;
                } else {
                    container.setVisibility(0);
                    this.arrow.setRotation(180.0f);
                    return;
                }
            }
            // Any mode other than 0 to 4 lands here with the same toggle.
            default: {
                LinearLayout container = this.container;
                if (container.getVisibility() == 0) {
                    container.setVisibility(8);
                    this.arrow.setRotation(0.0f);
                    return;
                } else {
                    container.setVisibility(0);
                    this.arrow.setRotation(180.0f);
                    return;
                }
            }
        }
    }
}
