/*
 * Scrolls a dialog's RecyclerView to the adapter's selected position each time the dialog is
 * shown. The host fragment argument is not stored, and every kind runs the same steps.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Listener pour scroller vers l'élément sélectionné quand le dialogue
 * est affiché.
 */
public final class ScrollOnShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final RecyclerView list;
    /**
     * Queried only in onShow, so a selection changed after construction is still used.
     */
    public final PlaylistSelectionAdapter positionProvider;

    public ScrollOnShowListener(
            PreferencesFragment hostFragment,
            RecyclerView list,
            PlaylistSelectionAdapter positionProvider,
            int kind) {
        // kind only picks a switch branch, and every branch behaves the same.
        this.kind=kind;
        this.list = list;
        this.positionProvider = positionProvider;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        int selected;
        switch(this.kind) {
            case 0:
                // The position is read at show time, and scrollToPositionWhenReady decides when
                // the scroll happens.
                selected = positionProvider.getSelectedPosition();
                PreferencesFragment.scrollToPositionWhenReady(list, selected);
                break;
            case 1:
                selected = positionProvider.getSelectedPosition();
                PreferencesFragment.scrollToPositionWhenReady(list, selected);
                break;
            case 2:
                selected = positionProvider.getSelectedPosition();
                PreferencesFragment.scrollToPositionWhenReady(list, selected);
                break;
            default:
                selected = positionProvider.getSelectedPosition();
                PreferencesFragment.scrollToPositionWhenReady(list, selected);
                break;
        }
    }
}
