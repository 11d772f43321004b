/*
 * Groups a tab's label, container and per-kind views, with an expanded flag that starts false.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.keymap.TabType;
import app.keymap.ViewKind;

import java.util.EnumMap;

public final class ViewSlotHolder {

    public final EnumMap<ViewKind, View> viewsByKind = new EnumMap<>(ViewKind.class);
    
    public final TabType owner;
    public final TextView label;
    public final LinearLayout container;
    public boolean expanded;
    
    /**
     * Takes priority over the map in findFirstView.
     */
    public View cachedView;

    public ViewSlotHolder(TabType owner, TextView label, LinearLayout container) {
        this.owner = owner;
        this.label = label;
        this.container = container;
        expanded = false;
    }

    /**
     * Returns cachedView when it is set; otherwise returns the first non-null view in ViewKind
     * declaration order, or null when no view is mapped.
     */
    public final View findFirstView() {
        if (cachedView != null) return cachedView;
        for (ViewKind kind : ViewKind.values()) {
            View v = viewsByKind.get(kind);
            if (v != null) return v;
        }
        return null;
    }
}
