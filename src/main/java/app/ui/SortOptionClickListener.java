/*
 * Click handler for the sort options dialog of FilmsActivity: each mode passes one sort key and
 * the anchor view to applySortOrder and then dismisses the dialog, and any mode above 3 sorts by
 * rating.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

public final class SortOptionClickListener implements View.OnClickListener {
    public final FilmsActivity activity;
    public final View          anchorView;
    public final AlertDialog   dialog;
    public final int           mode;

    public SortOptionClickListener(FilmsActivity a, View t, AlertDialog d, int m) {
        mode        = m;
        activity    = a;
        anchorView  = t;
        dialog      = d;
    }

    @Override
    public void onClick(View v) {
        switch(mode){
            case 0: // Trier par nom
                // The keys are plain strings read by applySortOrder, so they must match the values
                // it expects: nom, date_sortie, date_ajout, ordre_playlist and note.
                activity.applySortOrder(anchorView,"nom");
                dialog.dismiss();
                break;
            case 1: // Trier ordre annee sortie
                activity.applySortOrder(anchorView,"date_sortie");
                dialog.dismiss();
                break;
            case 2: // Trier ordre date ajout
                activity.applySortOrder(anchorView,"date_ajout");
                dialog.dismiss();
                break;
            case 3: // Trier ordre playlist
                activity.applySortOrder(anchorView,"ordre_playlist");
                dialog.dismiss();
                break;
            default: // Trier ordre note
                activity.applySortOrder(anchorView,"note");
                dialog.dismiss();
                break;
        }
    }
}
