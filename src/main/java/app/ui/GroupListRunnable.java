package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.media3.ui.o_2;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.GroupListFragment;

import app.bridge.DelegateHandler;
import app.dialog.AlertDialogBuilder;
import app.ui2.DialogUtils;
import app.util.AppUtils;
import app.view.ThemedContext;

import java.util.ArrayList;

/**
 * Focus and rename actions for one row of the group list. Mode 0 focuses a row, mode 1 retries
 * focus after a post, and any other mode opens the rename flow.
 */
public final class GroupListRunnable implements Runnable {
    public final int mode;
    public final GroupListFragment fragment;
    public final int position;

    public GroupListRunnable(GroupListFragment fragment, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                GroupListFragment fragment = this.fragment;
                int position = this.position;
                // A missing layout manager is handled the same way as a row with no attached view.
                RecyclerView.LayoutManager layoutManager = fragment.groupRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View viewByPosition = layoutManager.findViewByPosition(position);
                    // When no view is returned for this position, q0 is called and mode 1 is
                    // posted, so the focus attempt runs on a later pass of the message queue
                    // instead of now.
                    if (viewByPosition == null) {
                        fragment.groupRecyclerView.scrollToPosition(position);
                        fragment.groupRecyclerView.post(new GroupListRunnable(fragment, position, 1));
                    } else {
                        viewByPosition.requestFocus();
                    }
                } else {
                    fragment.groupRecyclerView.scrollToPosition(position);
                    fragment.groupRecyclerView.post(new GroupListRunnable(fragment, position, 1));
                }
                return;
            case 1:
                GroupListFragment fragment2 = this.fragment;
                int position2 = this.position;
                // Mode 1 gives up silently if there is still no holder. It never posts again, so
                // focus cannot loop forever.
                RecyclerView.ViewHolder viewHolder = fragment2.groupRecyclerView.findViewHolderForAdapterPosition(position2);
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.requestFocus();
                }
                return;
            default:
                GroupListFragment fragment3 = this.fragment;
                int position3 = this.position;
                // Without reorderAllowed, renaming goes through requirePremium, and only while the
                // fragment is attached, because requireActivity would throw otherwise.
                if (!fragment3.reorderAllowed) {
                    String string = fragment3.getString(R.string.menu_gestion_des_groupes);
                    if (fragment3.isAdded()) {
                        AppUtils.requirePremium(fragment3.requireActivity(), string, new DelegateHandler(fragment3, 19));
                    }
                } else {
                     // A reorder in progress is finished with false before the dialog opens.
                     if(fragment3.isReordering) {
                         fragment3.finishReorder(false);
                     }

                     ArrayList<ChannelGroupItem> groups = fragment3.groups;
                     // position3 must be a valid index into groups, or get throws.
                     ChannelGroupItem item = groups.get(position3);
                     final String originalName = item.name;

                     // Returns after a detach, because requireContext below would throw.
                     if (fragment3.getContext() == null) return;

                     ThemedContext dialogContext = new ThemedContext(fragment3.requireContext(), R.style.AppTheme);
                     LayoutInflater inflater = LayoutInflater.from(dialogContext);
                     View dialogView = inflater.inflate(R.layout.dialog_custom_group_text_input, null);

                     TextInputLayout textInputLayout = dialogView.findViewById(R.id.dialogInputLayout);
                     TextInputEditText editText = dialogView.findViewById(R.id.dialogInputEditText);

                     textInputLayout.setHint(fragment3.getString(R.string.custom_groups_dialog_name_hint));
                     if (editText != null) {
                         editText.setText(originalName);
                         // Puts the cursor at the end of the prefilled name, e.g. at 6 for a
                         // 6-character name.
                         editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
                     }

                     AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(dialogContext)
                             .setTitle(fragment3.getString(R.string.dialog_renommer_le_groupe))
                             .setView(dialogView)
                             .setNegativeButton(R.string.text_annuler, new o_2(fragment3, editText, 6))
                             .setPositiveButton(R.string.btn_renommer, null);

                     Dialog renameDialog = DialogUtils.createAndSetupDialog(dialogBuilder,
                             new DialogShowListener5(fragment3, editText, originalName, position3, 1));

                     DialogUtils.setDismissListener(renameDialog, new RenameDismissListener(fragment3, editText, 2));
                     renameDialog.show();
                }
                return;
        }
    }
}
