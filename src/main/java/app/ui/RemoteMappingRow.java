package app.ui;

import android.view.View;

import app.keymap.TabType;

/** A VOD action row as the key listener and the row click see it (the same RemoteActionMapping). */
public final class RemoteMappingRow extends RemoteActionMapping {
    public RemoteMappingRow(TabType item, View anchorView) {
        super(item, anchorView);
    }
}
