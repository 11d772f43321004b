package app.ui;

import android.view.View;

import java.util.EnumMap;

import app.keymap.TabType;
import remote.RemoteKey;

/**
 * One action row of the remote mapping screen's live TV section: its position (id), the action
 * (item), the row's label (anchorView), one button per remote key, and whether the row had focus
 * when it was last refreshed.
 */
public final class KeyMappingEntry {
    public final int id;
    public final TabType item;
    public final View anchorView;
    public final EnumMap<RemoteKey, View> keyViews = new EnumMap<>(RemoteKey.class);
    public View defaultView;
    public boolean hadFocus;

    public KeyMappingEntry(int id, TabType item, View anchorView) {
        this.id = id;
        this.item = item;
        this.anchorView = anchorView;
    }
}
