package app.ui;

import android.view.View;

import java.util.EnumMap;

import app.keymap.TabType;
import app.keymap.ViewKind;

/**
 * One action row of the remote mapping screen's OK-button section: the action (item, keyName its
 * name), the row's label, one button per OK press (single, double), and whether it is usable.
 */
public final class KeyTargetHolder {
    public final TabType item;
    public final String keyName;
    public final View anchorView;
    public final View fallbackView;
    public final EnumMap<ViewKind, View> viewsByKind = new EnumMap<>(ViewKind.class);
    public boolean active = true;

    public KeyTargetHolder(TabType item, View anchorView) {
        this.item = item;
        this.keyName = item.name();
        this.anchorView = anchorView;
        this.fallbackView = anchorView;
    }

    /** The first press button, else the row label. */
    public final View defaultView() {
        for (ViewKind kind : ViewKind.values()) {
            View view = viewsByKind.get(kind);
            if (view != null) {
                return view;
            }
        }
        return anchorView;
    }
}
