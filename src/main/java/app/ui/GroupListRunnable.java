/*
 * Runs one piece of work for a group list fragment, chosen by mode. Loading reads the active
 * playlist's groups from the DAO off the main thread and posts the finished rows back to the
 * fragment's list. Focusing scrolls to a row and, when its view is not laid out yet, posts a
 * second runnable of mode 1 to focus it after layout. Any other mode opens a rename dialog for the
 * row, or shows a premium prompt when reordering is not allowed.
 */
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
import app.theme.ThemedContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import android.content.Context;
import app.auth.SessionManager;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupListRunnable implements Runnable {
    /**
     * 10 loads, 0 scrolls and focuses, 1 focuses after a layout pass, and any other value opens
     * the rename flow; position is the adapter row these act on.
     */
    public final int mode;
    public final GroupListFragment fragment;
    public final int position;

    public GroupListRunnable(GroupListFragment fragment, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }

    /** Mode given without a row: fragment-level work, mapped onto the modes below. */
    private static final int MODE_LOAD = 10;

    /**
     * Kind 0 loads the fragment's groups in the background (run on an executor); kind 5 focuses
     * the row being moved (movedPosition); any other kind acts on the moved row like the
     * three-argument form.
     */
    public GroupListRunnable(GroupListFragment fragment, int kind) {
        // Worked mapping: kind 0 becomes 10 (load), kind 5 becomes 0 (scroll and focus
        // movedPosition), and kind 3 stays 3, so it falls to the rename branch for movedPosition.
        this(fragment, fragment.movedPosition, kind == 0 ? MODE_LOAD : (kind == 5 ? 0 : kind));
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case MODE_LOAD: {
                loadGroups();
                return;
            }
            case 0:
                // A negative row is ignored, because scrollToPosition and the view lookups below
                // need a real adapter position.
                if (this.position < 0) return;
                GroupListFragment fragment = this.fragment;
                int position = this.position;
                RecyclerView.LayoutManager layoutManager = fragment.groupRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View viewByPosition = layoutManager.findViewByPosition(position);
                    // findViewByPosition returns null for a row that is not laid out; scroll to it
                    // and re-post as mode 1, so focus is requested only after the RecyclerView has
                    // laid out the scrolled rows.
                    if (viewByPosition == null) {
                        fragment.groupRecyclerView.scrollToPosition(position);
                        fragment.groupRecyclerView.post(new GroupListRunnable(fragment, position, 1));
                    } else {
                        viewByPosition.requestFocus();
                    }
                } else {
                    // With no layout manager, the same scroll-then-post path is taken.
                    fragment.groupRecyclerView.scrollToPosition(position);
                    fragment.groupRecyclerView.post(new GroupListRunnable(fragment, position, 1));
                }
                return;
            case 1:
                GroupListFragment fragment2 = this.fragment;
                int position2 = this.position;
                // This is the second half of mode 0. If the row still has no holder, nothing is
                // focused and no further retry is posted, so it cannot loop.
                RecyclerView.ViewHolder viewHolder = fragment2.groupRecyclerView.findViewHolderForAdapterPosition(position2);
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.requestFocus();
                }
                return;
            default:
                GroupListFragment fragment3 = this.fragment;
                int position3 = this.position;
                // Without reorder rights, the rename is replaced by the premium prompt, which is
                // shown only while the fragment is attached because requireActivity throws
                // otherwise.
                if (!fragment3.reorderAllowed) {
                    String string = fragment3.getString(R.string.menu_gestion_des_groupes);
                    if (fragment3.isAdded()) {
                        AppUtils.requirePremium(fragment3.requireActivity(), string, new DelegateHandler(fragment3, 19));
                    }
                } else {
                     // An unfinished reorder is ended first, with false passed, before the rename
                     // dialog takes over.
                     if(fragment3.isReordering) {
                         fragment3.finishReorder(false);
                     }

                     ArrayList<ChannelGroupItem> groups = fragment3.groups;
                     // groups.get throws IndexOutOfBoundsException when position3 is outside the
                     // list, for example a stale movedPosition.
                     ChannelGroupItem item = groups.get(position3);
                     final String originalName = item.name;

                     // Checked before requireContext, which would throw on a detached fragment.
                     if (fragment3.getContext() == null) return;

                     ThemedContext dialogContext = new ThemedContext(fragment3.requireContext(), R.style.AppTheme);
                     LayoutInflater inflater = LayoutInflater.from(dialogContext);
                     View dialogView = inflater.inflate(R.layout.dialog_custom_group_text_input, null);

                     TextInputLayout textInputLayout = dialogView.findViewById(R.id.dialogInputLayout);
                     TextInputEditText editText = dialogView.findViewById(R.id.dialogInputEditText);

                     textInputLayout.setHint(fragment3.getString(R.string.custom_groups_dialog_name_hint));
                     if (editText != null) {
                         editText.setText(originalName);
                         // Puts the cursor after the prefilled name; a null Editable places it at
                         // 0.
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

    /**
     * Reads the visible groups of the fragment's type in the active playlist (their saved order
     * first, then id), builds the rows and hands them to the list on the main thread.
     */
    private void loadGroups() {
        // Meant to run on a background thread, since it queries the DAO; fragment.groups is only
        // touched inside the post at the end.
        Context context = fragment.getContext();
        // A detached fragment or a missing DAO ends the load with nothing posted, so the list
        // keeps its old rows.
        if (context == null || fragment.groupDao == null) return;
        SessionManager session = SessionManager.getInstance(context);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        ArrayList<GroupEntity> entities = new ArrayList<>();
        // -1 means no active playlist: entities stays empty, and the post below still clears the
        // shown list.
        if (playlistId != -1L) {
            List<?> rows = fragment.groupDao.getGroupsByType(playlistId, fragment.typeLabel);
            if (rows != null) {
                for (Object row : rows) {
                    // Rows of any other type are skipped, not cast.
                    if (!(row instanceof GroupEntity)) continue;
                    GroupEntity group = (GroupEntity) row;
                    // A group with a null userId is kept for every profile; a group tied to
                    // another user is dropped.
                    if (group.userId != null && group.userId != userId) continue;
                    entities.add(group);
                }
            }
        }
        // Original place: the order the playlist created the groups in (ascending id).
        ArrayList<GroupEntity> byId = new ArrayList<>(entities);
        // byId ranks the groups by id, so byId.indexOf finds each group's place in creation order.
        byId.sort(Comparator.comparingLong(g -> g.id));
        // Display order is saved order, with ties broken by id. Example: ids 3, 5, 7 with orders
        // 2, 0, 1 sort to 5, 7, 3, and their byId indexes are 1, 2, 0.
        entities.sort(Comparator.comparingInt((GroupEntity g) -> g.order).thenComparingLong(g -> g.id));
        final ArrayList<ChannelGroupItem> items = new ArrayList<>(entities.size());
        for (int i = 0; i < entities.size(); i++) {
            GroupEntity group = entities.get(i);
            String name = group.customName != null ? group.customName : group.originalName;
            // The row gets its display position, its id, its name, its creation-order index and 1
            // for a custom group or 0 otherwise; indexOf finds each group because the same objects
            // are in byId.
            items.add(new ChannelGroupItem(i, group.id, name, byId.indexOf(group), group.isCustom ? 1 : 0));
        }
        RecyclerView list = fragment.groupRecyclerView;
        // Without the list view the results are dropped, since there is no view to post to.
        if (list == null) return;
        list.post(() -> {
            // The fragment can detach while loading; otherwise the shared list is refilled in
            // place on the main thread, the whole adapter is redrawn and the reset button is
            // refreshed.
            if (!fragment.isAdded()) return;
            fragment.groups.clear();
            fragment.groups.addAll(items);
            if (fragment.groupAdapter != null) fragment.groupAdapter.notifyDataSetChanged();
            fragment.updateResetButton();
        });
    }
}
