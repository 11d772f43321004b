package app.ui;

import android.view.View;

import app.keymap.TabType;

/** The label row of one action in the live TV section, by action (the screen's keyMappings). */
public final class RemoteKeyMapping {
    public final TabType item;
    public final View view;

    public RemoteKeyMapping(TabType item, View view) {
        this.item = item;
        this.view = view;
    }
}
