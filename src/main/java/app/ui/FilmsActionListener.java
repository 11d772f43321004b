/*
 * Routes a click on one of MyWaveFragment's option entries to the hosting FilmsActivity, and mode
 * picks the action: 0 opens the item, 1 passes it to the activity's option handler, and any other
 * value saves it to history. In every mode the activity is read from the fragment at click time.
 * The options are dismissed afterwards even when the activity was not a FilmsActivity.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;

/**
 * Option click listener of MyWaveFragment that forwards the item to the hosting FilmsActivity.
 */
public final class FilmsActionListener implements View.OnClickListener {
    public final int mode;
    public final MyWaveFragment fragment;
    public final Object item;

    public FilmsActionListener(MyWaveFragment fragment, Object item, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // mode is fixed in the constructor, so one listener instance always performs the same one
        // of the three actions.
        switch (this.mode) {
            case 0:
                MyWaveFragment myWaveFragment = this.fragment;
                Object obj = this.item;
                // instanceof is false when getActivity() returns null, as it does for a fragment
                // that is not attached, so the item is then dropped without a call.
                if (myWaveFragment.getActivity() instanceof FilmsActivity) {
                    FilmsActivity filmsActivity = (FilmsActivity) myWaveFragment.getActivity();
                    if (filmsActivity != null) {
                        filmsActivity.openItem(obj);
                    }
                }
                // Dismissal runs even when no FilmsActivity received the item, so the options
                // never stay open after a click.
                myWaveFragment.dismissOptions();
                return;
            case 1:
                MyWaveFragment myWaveFragment2 = this.fragment;
                Object obj2 = this.item;
                if (myWaveFragment2.getActivity() instanceof FilmsActivity) {
                    FilmsActivity filmsActivity2 = (FilmsActivity) myWaveFragment2.getActivity();
                    if (filmsActivity2 != null) {
                        filmsActivity2.onItemOptionSelected(obj2);
                    }
                }
                myWaveFragment2.dismissOptions();
                return;
            // Every mode other than 0 and 1 lands here.
            default:
                MyWaveFragment myWaveFragment3 = this.fragment;
                Object obj3 = this.item;
                if (myWaveFragment3.getActivity() instanceof FilmsActivity) {
                    FilmsActivity filmsActivity3 = (FilmsActivity) myWaveFragment3.getActivity();
                    if (filmsActivity3 != null) {
                        filmsActivity3.saveItemToHistory(obj3);
                    }
                }
                myWaveFragment3.dismissOptions();
                return;
        }
    }
}
