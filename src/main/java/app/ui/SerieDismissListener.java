/*
 * Dismiss listener for SerieDetailsActivity dialogs; every mode resumes the summary view's
 * scrolling when it is visible and clears the paused-for-dialog flag.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

public final class SerieDismissListener implements DialogInterface.OnDismissListener {
    public final int                  mode;
    public final SerieDetailsActivity activity;

    public SerieDismissListener(SerieDetailsActivity a, int m) {
        mode     = m;
        activity =  a;
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        switch(mode){
        case 0:
        default:
            View summaryView= activity.summaryView;

            if (summaryView!= null
             && summaryView.getVisibility() == View.VISIBLE) {
                    activity.summaryView.resumeScroll();
            }
            // The flag is cleared whether or not scrolling was resumed.
            activity.summaryPausedForDialog = false;
        }
    }
}
