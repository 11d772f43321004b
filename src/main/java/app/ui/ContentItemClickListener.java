/*
 * Handles a click in a dialog's list: it passes the item at the clicked position to the host
 * activity's openContent, then dismisses the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.AppDialog;

import java.util.List;

/**
 * OnItemClickListener that passes the clicked item on and closes the dialog.
 */
public final class ContentItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Indexed by adapter position, so it must keep the same order as the adapter.
     */
    public final java.util.List<?>           mItems;
    public final ContentMoreInfoHolder host;
    public final AppDialog mDialog;

    public ContentItemClickListener(java.util.List<?> items,
                                   ContentMoreInfoHolder host,
                                   AppDialog dialog) {
        this.mItems      = items;
        this.host    = host;
        this.mDialog     = dialog;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView<?> parent,
                                  android.view.View view,
                                  int position,
                                  long id) {
        java.util.List<?> items = mItems;
        // Positions outside the list, such as -1, are ignored and the dialog stays open.
        if (position >= 0 && position < items.size()) {
            Object item = items.get(position);
            host.activity.openContent(item);
            mDialog.dismiss();
        }
    }
}
