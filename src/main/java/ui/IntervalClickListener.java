/*
 * Handles the positive button of a list dialog. It reads the checked row from the AlertDialog's
 * ListView, and if that row indexes into values it passes those hours straight to the fragment.
 * Any other outcome opens a second dialog with a numeric field.
 */
package ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistSettingsFragment;

import app.dialog.DialogBuilder;

/**
 * OK of the update interval dialog: a listed choice (4/6/12/24 h) is stored at once; the last
 * entry ("custom") asks for a number of hours, prefilled with the current interval.
 */
public final class IntervalClickListener implements DialogInterface.OnClickListener {
    public final PlaylistSettingsFragment fragment;
    public final int[] values;
    public final int currentHours;

    public IntervalClickListener(PlaylistSettingsFragment fragment, int[] values, int currentHours) {
        this.fragment = fragment;
        this.values = values;
        this.currentHours = currentHours;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays -1 when the dialog is not an AlertDialog or has no list, which leads to the custom
        // path.
        int position = -1;
        if (dialog instanceof AlertDialog) {
            ListView list = ((AlertDialog) dialog).getListView();
            if (list != null) {
                position = list.getCheckedItemPosition();
            }
        }
        // With the four listed hours, the custom entry is checked row 4. That fails the bound
        // check, so it reaches the number dialog.
        if (position >= 0 && position < values.length) {
            fragment.setIntervalHours(values[position]);
            return;
        }
        // requireContext throws on a detached fragment, so the method stops here.
        if (!fragment.isAdded()) {
            return;
        }
        EditText input = new EditText(fragment.requireContext());
        // The field accepts digits only, but an empty field or an overlong number still fails
        // parseInt below.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(currentHours));
        // The prefilled hours are selected in full, so typing replaces them.
        input.setSelectAllOnFocus(true);
        new DialogBuilder(fragment.requireContext(), R.style.AlertDialogTheme)
                .setTitle(fragment.getString(R.string.ui_auto_update_interval_custom))
                .setView(input)
                .setPositiveButton(fragment.getString(R.string.btn_ok), (d, w) -> {
                    try {
                        fragment.setIntervalHours(Integer.parseInt(input.getText().toString().trim()));
                    } catch (NumberFormatException ignored) {
                        // Not a number: the interval stays as it was.
                    }
                })
                .setNegativeButton(fragment.getString(R.string.btn_annuler), null)
                .show();
    }
}
