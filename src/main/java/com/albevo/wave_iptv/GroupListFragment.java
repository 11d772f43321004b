/*
 * Shows the channel groups of one content type (VOD, series or live, from the "type" argument) in
 * a focus-following list whose order the user can change by hand. A click starts move mode and
 * takes a snapshot of the list. Each moveGroup call shifts one item, renumbers the positions,
 * refreshes the affected rows and saves the new order on a background thread. finishReorder leaves
 * move mode and, when cancelling, puts the snapshot back. The groups list, movedPosition,
 * isReordering and sortMode are shared by all of these steps. The reset and sort buttons, and the
 * parent screen's help text, are refreshed after every change.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.u0_2;
import androidx.media3.datasource.cache.MultiComparator;
import androidx.media3.exoplayer.audio.c_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.ui.ChannelGroupItem;
import ui.GroupListAdapter;
import ui.GroupChangesListener;
import app.ui.GroupListKeyListener;
import app.ui.GroupListRunnable;
import app.ui.GroupSortClickListener;
import app.ui.ObserverCallback;
import app.ui2.DialogUtils;
import bridge.ManualOrderBackupManager;
import app.bridge.TaggedHolder;
import app.contenthash.GroupOrderRow;
import app.auth.SubscriptionManager;
import app.util.AppUtils;

import json.JsonFieldUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupListFragment extends Fragment {

    public static final MultiComparator ASCENDING_ORDER = new MultiComparator(23);
    public static final MultiComparator DESCENDING_ORDER = new MultiComparator(24);

    public RecyclerView groupRecyclerView;
    public GroupListAdapter groupAdapter;
    public Button resetOrderButton;
    public Button alphabeticalSortButton;
    /**
     * Live list bound to the adapter; moveGroup and finishReorder rewrite it in place, and after a
     * move each item's position equals its index.
     */
    public final ArrayList<ChannelGroupItem> groups = new ArrayList<>();
    /** Puts groups back in their original order (rank), ties by id. */
    public static final java.util.Comparator<ChannelGroupItem> reverseSortCache =
            java.util.Comparator.comparingInt((ChannelGroupItem g) -> g.rank).thenComparingLong(g -> g.id);
    /**
     * Index of the row being moved, or -1 outside move mode; finishReorder reads it to know which
     * group to focus again.
     */
    public int movedPosition = -1;
    /**
     * Set only through setReordering, which also switches the Back callback and the parent's help
     * text, so the three stay in step.
     */
    public boolean isReordering = false;

    public GroupChangesListener changesListener;
    public u0_2 backPressedCallback;
    public int groupType; // 0=VOD, 1=SERIES, 2=LIVE
    public AppDatabase database;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    public CustomGroupEntryDao customGroupEntryDao;
    public String typeLabel;
    /**
     * Stays false here unless the subscription observer changes it; while false, onItemClick shows
     * the premium prompt instead of starting move mode.
     */
    public boolean reorderAllowed = false;
    private static final int SORT_ALPHA_AZ = 1;
    private static final int SORT_ALPHA_ZA = 2;
    /**
     * Only the Z-A value changes the sort button label; a click or a manual move sets it back to
     * A-Z.
     */
    public int sortMode = SORT_ALPHA_AZ;
    /**
     * Copy of the list taken when move mode starts, which finishReorder(true) restores; it is set
     * back to null when move mode ends.
     */
    public ArrayList<ChannelGroupItem> savedOrder = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);


        // 1. Initialisation des objets lourds (Base de données, Argument)
        groupType = getArguments().getInt("type", 0);
        // typeLabel is the key handed to saveOrder; an unknown type gets an empty label, and
        // loadGroupMap returns an empty map for it.
        switch (groupType) {
            case 1: typeLabel = "SERIE"; break;
            case 2: typeLabel = "LIVE"; break;
            case 0: typeLabel = "VOD"; break;
            default: typeLabel = "";
        }
        
        // Initialiser le DAO (opérations BDD uniquement)
        database = AppDatabase.getInstance(requireContext());
        groupDao = database.getGroupDao();
        groupVisibilityDao = database.getGroupVisibilityDao();
        customGroupEntryDao = database.getCustomGroupEntryDao();

        // 2. Initialisation des Vues et Styles
        resetOrderButton = view.findViewById(R.id.buttonGroupResetOriginalOrder);
        alphabeticalSortButton = view.findViewById(R.id.buttonGroupAlphabeticalSort);

        // Application des Styles
        if (resetOrderButton != null) {
            DialogUtils.styleButton(resetOrderButton);
        }
        if (alphabeticalSortButton != null) {
            DialogUtils.styleButton(alphabeticalSortButton);
        }

        groupRecyclerView = view.findViewById(R.id.recyclerView);

        final StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        // Four rows are prefetched ahead of the scroll, which smooths long D-pad scrolls.
        lm.setPrefetchItemCount(4);
        lm.setCenterRatio(0.5f);
        groupRecyclerView.setLayoutManager(lm);
        groupRecyclerView.setHasFixedSize(true); // Optimization
        groupAdapter = new GroupListAdapter(this);
        groupRecyclerView.setAdapter(groupAdapter);

        RecyclerView.ItemAnimator animator = groupRecyclerView.getItemAnimator();
        if (animator != null) {
            // With change animations off, the notifyItemRangeChanged calls in moveGroup rebind
            // rows without flicker, and moves still animate for 150 ms.
            animator.setChangeDuration(0);
            animator.setMoveDuration(150);
            if (animator instanceof DefaultItemAnimator) {
                ((androidx.recyclerview.widget.DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }



        // 3. Listeners
        if (alphabeticalSortButton != null) {
            // The int selects which action the shared listener classes run: 0 for the sort button,
            // 1 for the reset button.
            alphabeticalSortButton.setOnClickListener(new GroupSortClickListener(this, 0));
            alphabeticalSortButton.setOnKeyListener(new GroupListKeyListener(this, 0));
        }

        if (resetOrderButton != null) {
            resetOrderButton.setOnClickListener(new GroupSortClickListener(this, 1));
            resetOrderButton.setOnKeyListener(new GroupListKeyListener(this, 1));
        }

        // 4. Abonnement (Observer)
        try {
            SubscriptionManager holder = SubscriptionManager.getInstance(requireContext());
            if (holder != null) {
                // The observer is tied to the view lifecycle, so it stops when the view is
                // destroyed; any exception while setting it up leaves reordering off.
                holder.state.observe(getViewLifecycleOwner(), new ObserverCallback(this, 2));
            }
        } catch (Exception e) {
            reorderAllowed = false;
        }

        // 5. Mise à jour visuelle initiale
        updateResetButton();

        // The load runs on a one-off single-thread executor; shutdown only refuses new tasks, so
        // the queued one still runs to the end.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.execute(new GroupListRunnable(this, 0));
        executor.shutdown();


        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Ajout de la gestion du bouton Retour pour quitter le mode Move
        backPressedCallback = new u0_2(this, 2);

        // On observe le cycle de vie de la vue, pas du fragment
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                backPressedCallback
        );
    }

    /**
     * Static entry point that takes the fragment as a parameter. Positions outside the list are
     * ignored; otherwise the work is posted to the RecyclerView's queue, so it runs after the
     * current event has been handled.
     */
    public static void onItemLongClick(GroupListFragment fragment, int position) {
        JsonFieldUtils.logWithValue(position, "*** handleLongClick ex\u00e9cut\u00e9 pour la position: ", "GroupListFragment");
        if (position >= 0 && position < fragment.groups.size()) {
            fragment.groupRecyclerView.post(
                    new GroupListRunnable(fragment, position, 2)
            );
        }
    }

    /**
     * Moves one group between indexes, and does nothing unless both are inside the list: moving
     * from 1 to 3 in [A,B,C,D] removes B to give [A,C,D], then inserts it at 3 to give [A,C,D,B].
     */
    public static void moveGroup(GroupListFragment fragment, int from, int to) {
        if (from >= 0 && to >= 0) {
            ArrayList<ChannelGroupItem> groups = fragment.groups;
            if (from < groups.size() && to < groups.size()) {
                groups.add(to, groups.remove(from));
                // Positions must match the new indexes, so that updateResetButton can compare them
                // with originalPosition.
                renumberGroups(groups);
                fragment.sortMode = SORT_ALPHA_AZ;
                fragment.movedPosition = to;
                GroupListAdapter adapter = fragment.groupAdapter;
                if (adapter != null) {
                    adapter.notifyItemMoved(from, to);
                    // Each row between the two indexes has shifted by one, so they are all
                    // rebound: from 1 to 3 gives start 1 and count 3.
                    int start = Math.min(from, to);
                    int count = Math.abs(from - to) + 1;
                    fragment.groupAdapter.notifyItemRangeChanged(start, count);
                    fragment.groupAdapter.selectPosition(to);
                }
                fragment.updateResetButton();
                // Every single step is saved at once, from a copy of the list, on a background
                // thread.
                fragment.saveOrder();
                fragment.groupRecyclerView.post(new GroupListRunnable(fragment, 5));
            }
        }
    }

    public final void onItemClick(int position) {

        if (position < 0 || position >= groups.size()) return;
        // The prompt is shown only while the fragment is attached, because requireActivity would
        // throw otherwise; move mode is never entered on this path.
        if (!reorderAllowed) {
            String featureName = getString(R.string.menu_gestion_des_groupes);
            if (isAdded()) {
                AppUtils.requirePremium(
                        requireActivity(),
                        featureName,
                        new ManualOrderBackupManager(
                                this,
                                19
                        )
                );
            }
            return;
        }

        sortMode = SORT_ALPHA_AZ;
        if (!isReordering) {
            // The snapshot is taken only on the first click, so clicking another row while already
            // moving keeps the order from before any move for a cancel.
            savedOrder = copyGroups(groups);
        }

        movedPosition = position;
        setReordering(true);

        if (groupAdapter != null) {
            groupAdapter.selectPosition(position);
        }
        updateResetButton();
    }

    /**
     * Deep copy: every item is rebuilt field by field, so later changes to the live list leave the
     * snapshot as it was.
     */
    public static ArrayList<ChannelGroupItem> copyGroups(ArrayList<ChannelGroupItem> source) {
        ArrayList<ChannelGroupItem> copy = new ArrayList<>(source.size());
        for (ChannelGroupItem item : source) {
            copy.add(new ChannelGroupItem(item.position, item.groupId, item.name, item.originalPosition, item.flags));
        }
        return copy;
    }

    public static void renumberGroups(java.util.List<ChannelGroupItem> source) {
        for (int i = 0; i < source.size(); i++) {
            source.get(i).position = i;
        }
    }

    /**
     * The reset button shows only when some group's position differs from its originalPosition.
     * Both buttons are disabled while the list is empty.
     */
    public final void updateResetButton() {
        updateSortButton();
        if (resetOrderButton == null) return;

        boolean showReset = false;
        for (ChannelGroupItem group : groups) {
            if (group.position != group.originalPosition) {
                showReset = true;
                break;
            }
        }

        resetOrderButton.setVisibility(showReset ? View.VISIBLE : View.GONE);
        resetOrderButton.setEnabled(!groups.isEmpty());
    }

    public final void updateSortButton() {
        if (alphabeticalSortButton == null) return;
        if (sortMode == SORT_ALPHA_ZA) {
            alphabeticalSortButton.setText(R.string.button_group_sort_alpha_za);
        } else {
            alphabeticalSortButton.setText(R.string.button_group_sort_alpha_az);
        }
        alphabeticalSortButton.setEnabled(!groups.isEmpty());
    }

    /**
     * Requires changesListener, when set, to be a TaggedHolder whose payload is a
     * GroupManagementFragment, as that fragment sets it in showTab. The cast fails for any other
     * listener.
     */
    public final void setReordering(boolean enabled) {
        isReordering = enabled;
        if (changesListener != null) {
            TaggedHolder holder = (TaggedHolder) changesListener;
            GroupManagementFragment mainFragment = (GroupManagementFragment) holder.payload;
            mainFragment.updateHelpText(enabled);
        }

        if (backPressedCallback != null) {
            backPressedCallback.setEnabled(enabled);
        }
    }

    /**
     * Leaves move mode, and does nothing when not in it. With cancel true and a snapshot present,
     * the list is replaced with copies of the snapshot, every row is refreshed and that order is
     * saved again.
     */
    public final void finishReorder(boolean cancel) {
        if (!isReordering) return;

        int keptPosition = movedPosition;
        long keptGroupId = -1L;
        // The group id is read before any restore takes place. The snapshot is used only when the
        // index is no longer valid in the live list.
        if (keptPosition >= 0 && keptPosition < groups.size()) {
            keptGroupId = groups.get(keptPosition).groupId;
        } else if (keptPosition >= 0 && savedOrder != null && keptPosition < savedOrder.size()) {
            keptGroupId = savedOrder.get(keptPosition).groupId;
        }

        if (cancel && savedOrder != null) {
            groups.clear();
            for (ChannelGroupItem item : savedOrder) {
                groups.add(new ChannelGroupItem(item.position, item.groupId, item.name, item.originalPosition, item.flags));
            }
            if (groupAdapter != null) groupAdapter.notifyDataSetChanged();
            saveOrder();
        }

        savedOrder = null;

        movedPosition = -1;
        setReordering(false);

        if (groupAdapter != null) groupAdapter.selectPosition(-1);
        updateResetButton();

        // Focus is posted back to the moved group by its id rather than its index, because a
        // cancel can put that group at another position.
        if (keptGroupId != -1L) {
            groupRecyclerView.post(
                    new c_2(
                            this,
                            keptGroupId,
                            4
                    )
            );
        }
    }

    /**
     * Prefers the reset button when it is shown and enabled, and falls back to the sort button if
     * reset does not take focus.
     */
    public final void focusFirstButton() {
        if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE && resetOrderButton.isEnabled()) {
            if (resetOrderButton.requestFocus()) return;
        }
        if (alphabeticalSortButton != null && alphabeticalSortButton.isEnabled()) {
            alphabeticalSortButton.requestFocus();
        }
    }

    public final void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs the query that matches groupType and maps each row's groupId to its originalOrder. Null
     * rows are skipped, a repeated id keeps the value from its last row, and an unknown type gives
     * an empty map.
     */
    public final HashMap loadGroupMap(long userId, long profileId) {
        HashMap map = new HashMap<>();

        List<GroupOrderRow> rows;

        // ✅ APPEL SQL SELON LE TYPE
        if (groupType == 0) {
            // 🔥 VOD
            rows = groupDao.getGroupsForUser(userId, profileId);
        } else if (groupType == 1) {
            // 🔥 SERIES
            rows = groupDao.getGroupsForPlaylist(userId, profileId);
        } else if (groupType == 2) {
            // 🔥 LIVE
            rows = groupDao.getGroupsByUser(userId, profileId);
        } else {
            rows = Collections.emptyList();
        }

        // ✅ CONSTRUCTION HASHMAP
        for (GroupOrderRow row : rows) {

            if (row == null) {
                continue;
            }

            map.put(row.groupId, row.originalOrder);
        }

        return map;
    }


    public void setOnGroupChangesListener(GroupChangesListener listener) {
        this.changesListener = listener;
    }

    /**
     * Returns false only when there is no list, no groups or no layout manager. If row 0 is not
     * laid out yet, it scrolls there and posts the focus request, and returns true before focus
     * has moved.
     */
    public final boolean requestListFocus() {
        if (groupRecyclerView == null || groups.isEmpty()) {
            return false;
        }

        RecyclerView.LayoutManager manager = groupRecyclerView.getLayoutManager();
        if (manager == null) {
            return false;
        }

        View firstItem = manager.findViewByPosition(0);
        if (firstItem != null && firstItem.requestFocus()) {
            return true;
        }

        groupRecyclerView.scrollToPosition(0);
        groupRecyclerView.post(
                new GroupListRunnable(this, 7)
        );
        return true;
    }

    /**
     * The list and typeLabel are captured on the calling thread, so the background task works on a
     * fixed snapshot even if the user moves more groups. The executor is passed to the task along
     * with them.
     */
    public final void saveOrder() {
        ArrayList<ChannelGroupItem> copy = copyGroups(groups);
        String type = typeLabel;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new i_2(
                        19,
                        this,
                        type,
                        copy,
                        executor
                )
        );
    }


    /** Premium access was granted from the group prompt: the groups are to be read again. */
    public boolean pendingRefresh;
}
