/*
 * Long press handler for the group panel rows. It checks the holder's current position against the
 * adapter's list and acts only on custom groups. For those it builds a rename AlertDialog filled
 * with the group's display name and leaves the rename step to the show listener.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Long press on a row of the films screen's group panel (kind 3): a custom group opens the rename
 * dialog (its positive button is wired once shown by DialogShowListener4); other groups keep the
 * press unhandled.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final FilmsGroupsAdapter adapter;
    public final GroupHeaderViewHolder2 holder;
    public final int kind;

    public LongClickHandler(FilmsGroupsAdapter adapter, GroupHeaderViewHolder2 holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        // NO_POSITION (-1) comes back while the holder is unbound or a layout change is pending.
        // That case and a shrunken list both return false, so the press gets default handling.
        int position = holder.getBindingAdapterPosition();
        if (position < 0 || position >= adapter.groups.size()) return false;
        GroupEntity group = adapter.groups.get(position);
        if (group == null || !group.isCustom()) return false;
        FilmsActivity activity = adapter.activity;
        String currentName = activity.getGroupDisplayName(group);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_group_text_input, null);
        EditText input = dialogView.findViewById(R.id.dialogInputEditText);
        if (input != null) {
            input.setText(currentName);
            // Puts the cursor after the current name so typing appends to it.
            input.setSelection(input.getText().length());
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.dialog_renommer_le_groupe)
                .setView(dialogView)
                .setNegativeButton(R.string.text_annuler, null)
                .setPositiveButton(R.string.btn_renommer, null)
                .create();
        // The positive button had a null listener; the show listener can reach the button once the
        // dialog exists.
        dialog.setOnShowListener(new DialogShowListener4.ShowListener3(dialog, input, activity, group, currentName));
        dialog.show();
        // True consumes the press, so no click follows it.
        return true;
    }
}
