/*
 * Runs deferred work for a RemoteControlMappingFragment on one key mapping entry, chosen by kind.
 * Kind 0 refreshes that mapping. Any other kind puts focus back on one of the mapping's key views,
 * but only if the mapping had focus.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import remote.RemoteKey;

import java.util.EnumMap;

/**
 * RemoteControlMappingFragment tasks.
 * kind: 0=refreshes the mapping, other=restores focus to the last key view of the mapping,
 *       then its default view, then the first key view found.
 */
public final class FocusRestorer implements Runnable {

    public final int kind;
    public final RemoteControlMappingFragment fragment;

    public final KeyMappingEntry mapping;

    public FocusRestorer(RemoteControlMappingFragment fragment, KeyMappingEntry mapping, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.mapping = mapping;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.refreshMapping(this.mapping, false);
                return;
            default: {
                RemoteControlMappingFragment f = this.fragment;
                KeyMappingEntry mapping = this.mapping;
                // Focus is restored only when the mapping had it; otherwise the task does nothing.
                if (mapping.hadFocus) {
                    // The fragment remembers the last focused key for each mapping id, and that
                    // key's view is tried first.
                    RemoteKey key = (RemoteKey) f.lastFocusedKeys.get(mapping.id);
                    EnumMap enumMap = mapping.keyViews;
                    View focusTarget = key != null ? (View) enumMap.get(key) : null;
                    if (focusTarget == null) {
                        focusTarget = mapping.defaultView;
                        if (focusTarget == null) {
                            // As a last resort, RemoteKey values are walked in declaration order
                            // and the first key with a view wins, so the chosen view is always the
                            // same for the same mapping.
                            RemoteKey[] values = RemoteKey.values();
                            int length = values.length;
                            for (int i = 0; i < length; i++) {
                                View candidate = (View) enumMap.get(values[i]);
                                if (candidate != null) {
                                    focusTarget = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    // When no candidate view exists at all, focus is left where it is.
                    if (focusTarget != null) {
                        focusTarget.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
