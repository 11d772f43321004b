/*
 * Turns a key-down of DPAD center or Enter on a list row into a ListView item click at the row's
 * stored position. Both kinds run identical code.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public final class EnterKeyClickListener implements View.OnKeyListener {
    public final int kind;
    public final BaseAdapter adapter;
    public final ViewGroup parent;
    public final int position;

    public EnterKeyClickListener(BaseAdapter baseAdapter, ViewGroup viewGroup, int i, int i2) {
        this.kind = i2;
        this.adapter = baseAdapter;
        this.parent = viewGroup;
        this.position = i;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                ((OptionListAdapter) this.adapter).getClass();
                // Action 0 is KeyEvent.ACTION_DOWN; key codes 23 and 66 are DPAD_CENTER and ENTER,
                // so the click fires once per press, not again on release.
                if (keyEvent.getAction() == 0 && (i == 23 || i == 66)) {
                    ViewGroup viewGroup = this.parent;
                    if (viewGroup instanceof ListView) {
                        ListView listView = (ListView) viewGroup;
                        int i2 = this.position;
                        // The position is passed as both item position and item id.
                        listView.performItemClick(view, i2, i2);
                    }
                    // The key counts as handled even when the parent is not a ListView and no
                    // click was performed.
                    return true;
                }
                break;
            default:
                ((OptionListAdapter) this.adapter).getClass();
                if (keyEvent.getAction() == 0 && (i == 23 || i == 66)) {
                    ViewGroup viewGroup2 = this.parent;
                    if (viewGroup2 instanceof ListView) {
                        ListView listView2 = (ListView) viewGroup2;
                        int i3 = this.position;
                        listView2.performItemClick(view, i3, i3);
                    }
                    return true;
                }
                break;
        }
        // Other keys and key-up events return false so normal handling continues.
        return false;
    }
}
