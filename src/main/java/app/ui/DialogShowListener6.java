/*
 * Sets up a dialog when it is shown, choosing the behavior from the mode fixed at construction and
 * casting target to the type that mode expects. Mode 0 focuses a text input. Mode 1 sizes and pads
 * the dialog window. Mode 2 makes the dialog's list focusable and focuses it. Any other mode
 * focuses a switch. A target whose type does not match the mode throws ClassCastException in
 * onShow.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;

import android.widget.ListView;

import app.dialog.AppDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.regex.Pattern;

public final class DialogShowListener6 implements DialogInterface.OnShowListener {
    /**
     * Selects the branch in onShow; values other than 0, 1 and 2 all take the switch-focus branch.
     */
    public final int mode;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                Pattern pattern = M3ULoadingActivity.INPUT_PATTERN;
                ((TextInputEditText) this.target).requestFocus();
                return;
            case 1:
                // In mode 1 the target is only cast; the layout uses the shown dialog, and is
                // skipped unless that dialog is an AppDialog with a window.
                PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment) this.target;
                playlistSettingsFragment.getClass();
                if (dialogInterface instanceof AppDialog) {
                    AppDialog alertDialog = (AppDialog) dialogInterface;
                    if (alertDialog.getWindow() != null) {
                        android.content.Context context = alertDialog.getContext();
                        float f = context.getResources().getDisplayMetrics().density;
                        int i = context.getResources().getDisplayMetrics().widthPixels;
                        int iS = PlaylistSettingsFragment.dpToPx(context, 6.0f);
                        int iS2 = PlaylistSettingsFragment.dpToPx(context, 560.0f);
                        // Width is the screen width minus a 6 dp margin on each side, capped at
                        // 560 dp, and height -2 is WRAP_CONTENT. Example: density 2 and 1080 px
                        // give 12 px margins, 1056 px available and min(1120, 1056) = 1056 px. The
                        // layout is left unchanged when nothing remains after the margins.
                        int i2 = i - (iS * 2);
                        if (i2 > 0) {
                            alertDialog.getWindow().setLayout(Math.min(iS2, i2), -2);
                        }
                        View decorView = alertDialog.getWindow().getDecorView();
                        if (decorView != null) {
                            int iS3 = PlaylistSettingsFragment.dpToPx(context, 6.0f);
                            // Pads 6 dp left and right, 12 dp on top and 16 dp at the bottom; the
                            // top and bottom values are rounded from density directly.
                            decorView.setPadding(iS3, Math.round(f * 12.0f), iS3, Math.round(f * 16.0f));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                String[] strArr = VideoPlayerActivity.LABELS;
                AppDialog appDialog = (AppDialog) this.target;
                ListView listView = appDialog.controller.listView;
                if (listView != null) {
                    // Allowing item focus and list focus lets D-pad navigation enter the rows;
                    // nothing happens if the controller has no list.
                    listView.setItemsCanFocus(true);
                    listView.setFocusable(true);
                    listView.setFocusableInTouchMode(true);
                    listView.requestFocus();
                    return;
                }
                return;
            default:
                int[] iArr = VideoPlayerActivity_TV.VALUES;
                ((Switch) this.target).requestFocus();
                return;
        }
    }

    /**
     * obj must match the mode: TextInputEditText for 0, PlaylistSettingsFragment for 1, AppDialog
     * for 2 and Switch otherwise.
     */
    public DialogShowListener6(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    public final Object target;
}
