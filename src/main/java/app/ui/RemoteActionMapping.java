package app.ui;

import android.view.View;

import java.util.EnumMap;

import app.keymap.TabType;
import remote.RemoteKey;

/**
 * One action row of the remote mapping screen's VOD section: the action (item, also actionKey),
 * the row's label (anchorView), one button per remote key, and whether focus goes back to the row
 * after a refresh.
 */
public class RemoteActionMapping {
    public final TabType item;
    public final TabType actionKey;
    public final View anchorView;
    public final EnumMap<RemoteKey, View> keyViews = new EnumMap<>(RemoteKey.class);
    public View defaultView;
    public boolean shouldRestoreFocus;

    public RemoteActionMapping(TabType item, View anchorView) {
        this.item = item;
        this.actionKey = item;
        this.anchorView = anchorView;
    }

    /** The first key button in key order, else the row label. */
    public final View findFocusTarget() {
        for (RemoteKey key : RemoteKey.values()) {
            View view = keyViews.get(key);
            if (view != null) {
                return view;
            }
        }
        return anchorView;
    }
}
