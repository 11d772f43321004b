/*
 * Reorders a fragment's group list when a sort button is clicked, then renumbers, refreshes, saves
 * the order and refocuses. When reordering is not allowed, it shows the premium prompt instead.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GroupListFragment;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.util.AppUtils;

public final class GroupSortClickListener implements View.OnClickListener {
    public final GroupListFragment fragment;
    public final int mode; // 0: toggles alphabetical order, other: default order

    public GroupSortClickListener(GroupListFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        GroupListFragment f = this.fragment;
        if (!f.reorderAllowed) {
            String s = f.getString(R.string.menu_gestion_des_groupes);
            if (f.isAdded()) {
                AppUtils.requirePremium(f.requireActivity(), s,
                        new k4.c_2(f, 19));
            }
            return;
        }
        ArrayList list = f.groups;
        // An empty list is left alone; any reorder in progress is ended before sorting.
        if (!list.isEmpty()) {
            f.finishReorder(false);
            if (this.mode != 0) {
                // Other modes set sortMode 1 and sort with the fragment's shared comparator.
                f.sortMode = 1;
                Collections.sort(list, GroupListFragment.reverseSortCache);
            } else {
                // Mode 0 alternates between ascending (2) and descending (3) name order: 2 becomes
                // 3, while 3 or any other value becomes 2.
                f.sortMode = f.sortMode == 2 ? 3 : 2;
                if (f.sortMode == 2) {
                    Collator c = Collator.getInstance(Locale.getDefault());
                    // Strength 0 is Collator.PRIMARY, so case and accents are ignored when
                    // comparing.
                    c.setStrength(0);
                    Collections.sort(list, new EntryComparator(c, 1));
                } else {
                    Collator c = Collator.getInstance(Locale.getDefault());
                    c.setStrength(0);
                    Collections.sort(list, new EntryComparator(c, 1).reversed());
                }
            }
            // Positions are renumbered after each sort, before the adapter refresh and the save.
            GroupListFragment.renumberGroups(list);
            RecyclerView.Adapter adapter = f.groupAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            f.updateResetButton();
            f.saveOrder();
            f.focusFirstButton();
        }
    }
}
