/*
 * Flips the checked flag of entries in a shared list of My Wave section items and asks the adapter
 * to redraw the changed row. toggleItem and setItemChecked change the item in place, and
 * onKeyToggle sends Center, Enter and D-pad Right to toggleItem. The adapter is read from a
 * one-element array on each change, so it can be put there after this callback is built.
 */
package wavecore;

import android.view.KeyEvent;

import app.support2.DependencyOps;
import app.support2.MyWaveSectionItem;
import app.support2.SectionOrderAdapter;

import java.util.ArrayList;

/**
 * Row callbacks of the My Wave custom-group visibility list (kind 0): a click, the switch, or
 * Center / Enter / Right toggles whether the group is shown.
 */
public final class SectionRowCallback implements DependencyOps {
    public final ArrayList<MyWaveSectionItem> items;
    public final SectionOrderAdapter[] adapterHolder;
    public final int kind;

    public SectionRowCallback(ArrayList<MyWaveSectionItem> items, SectionOrderAdapter[] adapterHolder, int kind) {
        this.items = items;
        this.adapterHolder = adapterHolder;
        this.kind = kind;
    }

    @Override
    public void toggleItem(int position) {
        // Out-of-range positions are ignored without any notify, e.g. position 3 in a 3-item list.
        if (position < 0 || position >= items.size()) return;
        MyWaveSectionItem item = items.get(position);
        item.checked = !item.checked;
        notifyChanged(position);
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        if (position < 0 || position >= items.size()) return;
        items.get(position).checked = checked;
        notifyChanged(position);
    }

    @Override
    public boolean onKeyToggle(int position, int keyCode) {
        // An invalid position returns false before the key is checked, so even Enter counts as not
        // handled there.
        if (position < 0 || position >= items.size()) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            toggleItem(position);
            return true;
        }
        // Other keys return false, which tells the caller the key was not consumed.
        return false;
    }

    private void notifyChanged(int position) {
        SectionOrderAdapter adapter = adapterHolder[0];
        // With an empty holder slot the item still changes and only the redraw is skipped, so a
        // later bind shows the new state.
        if (adapter != null) adapter.notifyItemChanged(position);
    }
}
