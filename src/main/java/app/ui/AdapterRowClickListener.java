package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Click on a row of a dialog option list (OptionListAdapter, kinds 2 and 5): the click is passed
 * to the parent ListView as an item click at the stored position, so the dialog's item listener
 * sees it.
 */
public final class AdapterRowClickListener implements View.OnClickListener {
    public final BaseAdapter adapter;
    public final ViewGroup parent;
    public final int position;
    public final int kind;

    public AdapterRowClickListener(BaseAdapter adapter, ViewGroup parent, int position, int kind) {
        this.adapter = adapter;
        this.parent = parent;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (parent instanceof ListView) {
            ((ListView) parent).performItemClick(view, position, position);
        }
    }
}
