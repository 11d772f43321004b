package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.apollogroup.tvplayer.R;

/**
 * Show listener of a text dialog. Kind 1 (film synopsis): the dialog is widened to 75% of the
 * screen, kept inside the horizontal margins, and its scroll view takes the focus.
 */
public final class DialogScrollHelper implements DialogInterface.OnShowListener {

    public final Activity activity;
    public final View scrollView;
    public final int kind;

    public DialogScrollHelper(Activity activity, View scrollView, int kind) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Window window = ((Dialog) dialog).getWindow();
        if (window != null) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin);
            int preferred = activity.getResources().getDimensionPixelSize(R.dimen.dialog_wide_width);
            int available = width - margin * 2;
            int desired = Math.max(preferred, Math.round(width * 0.75f));
            int finalWidth = available > 0 ? Math.min(desired, available) : desired;
            if (finalWidth > 0) window.setLayout(finalWidth, -2);
        }
        if (scrollView != null) scrollView.requestFocus();
    }
}
