package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Options of the films grid tooltip (FilmsAdapter's popup). Each mode forwards value to the
 * adapter's listener, cast to FilmsActivity. Mode 0 opens the item, mode 1
 * opens its details and any other mode saves to history.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final FilmsAdapter holder;
    public final Object value;
    public final int mode;

    public DialogClickListener(FilmsAdapter filmsAdapter, Object value, int mode) {
        this.mode = mode;
        this.holder = filmsAdapter;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FilmsAdapter filmsAdapter = this.holder;
                // A listener that is not a FilmsActivity throws ClassCastException here, before
                // dismiss runs.
                FilmsActivity filmsActivity = (FilmsActivity) filmsAdapter.listener;
                if (filmsActivity != null) {
                    filmsActivity.openItem(this.value);
                }
                // The tooltip is dismissed even when no listener is set.
                filmsAdapter.dismissPopup();
                break;
            case 1:
                FilmsAdapter filmsAdapter2 = this.holder;
                FilmsActivity filmsActivity2 = (FilmsActivity) filmsAdapter2.listener;
                if (filmsActivity2 != null) {
                    filmsActivity2.applyExplicitSortPref(this.value);
                }
                filmsAdapter2.dismissPopup();
                break;
            default:
                FilmsAdapter filmsAdapter3 = this.holder;
                FilmsListener filmsListener = filmsAdapter3.listener;
                if (filmsListener != null) {
                    ((FilmsActivity) filmsListener).saveItemToHistory(this.value);
                }
                filmsAdapter3.dismissPopup();
                break;
        }
    }
}
