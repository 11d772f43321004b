package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Each mode forwards value to the listener, cast to FilmsActivity. Mode 0 opens the item, mode 1
 * applies a sort preference and any other mode saves to history.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final SectionAdapter holder;
    public final Object value;
    public final int mode;

    public DialogClickListener(SectionAdapter sectionAdapter, Object value, int mode) {
        this.mode = mode;
        this.holder = sectionAdapter;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SectionAdapter sectionAdapter = this.holder;
                // A listener that is not a FilmsActivity throws ClassCastException here, before
                // dismiss runs.
                FilmsActivity filmsActivity = (FilmsActivity) sectionAdapter.listener;
                if (filmsActivity != null) {
                    filmsActivity.openItem(this.value);
                }
                // The dialog is dismissed even when no listener is set.
                sectionAdapter.dismiss();
                break;
            case 1:
                SectionAdapter sectionAdapter2 = this.holder;
                FilmsActivity filmsActivity2 = (FilmsActivity) sectionAdapter2.listener;
                if (filmsActivity2 != null) {
                    filmsActivity2.applyExplicitSortPref(this.value);
                }
                sectionAdapter2.dismiss();
                break;
            default:
                SectionAdapter sectionAdapter3 = this.holder;
                FilmsListener filmsListener = sectionAdapter3.listener;
                if (filmsListener != null) {
                    ((FilmsActivity) filmsListener).saveItemToHistory(this.value);
                }
                sectionAdapter3.dismiss();
                break;
        }
    }
}
