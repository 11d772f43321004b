/*
 * Hosts a horizontal strip of LIVE channel-group tabs and, for the selected tab, swaps a new
 * `ChannelVisibilityListFragment` into the child container. `groups` is shared by reference with
 * `tabsAdapter`; `selectGroup` updates `selectedIndex`, scrolls the strip, then commits a child
 * that gets the group id through its arguments and a direct back-reference to this fragment. The
 * child writes help text through `setHelpText` and `helpContainer`, and gets this fragment's
 * `ChannelVisibilitySortViewModel` by asking for the parent's scope. The executor is created with
 * the view and shut down with it.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.MultiActionRunnable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.ui.KeyEventHandler;
import app.ui.ObserverCallback;
import app.ui.OptionsAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import app.auth.SessionManager;

public class ChannelVisibilityManagementFragment extends Fragment {

    public RecyclerView tabsRecycler;
    public TextView helpText;
    public View helpContainer;

    public OptionsAdapter tabsAdapter;
    /**
     * Same list object the tabs adapter displays; mutate it in place and notify the adapter.
     */
    public final ArrayList<GroupEntity> groups = new ArrayList<>();

    public AppDatabase database;
    public GroupDao groupDao;
    public ChaineFavoriteDao favoriteDao;
    public SessionManager repository;
    public ExecutorService executor;
    public ChannelVisibilitySortViewModel sortViewModel;

    public long playlistId = -1;
    public long chosenGroupId = -1;
    /**
     * Starts at 0, so a first `selectGroup(0, false)` only restores focus; use force to build the
     * first child.
     */
    public int selectedIndex = 0;
    /**
     * -999 matches the id the list fragment treats as the favourites group.
     */
    public long currentGroupId = -999L;

    public final LinearSnapHelper snapHelper = new LinearSnapHelper();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_visibility_management, container, false);

        tabsRecycler = view.findViewById(R.id.recyclerViewChannelTabs);
        helpText = view.findViewById(R.id.tvChannelHelp);
        helpContainer = view.findViewById(R.id.channelHelpContainer);

        database = AppDatabase.getInstance(requireContext());
        groupDao = database.getGroupDao();
        favoriteDao = database.getChaineFavoriteDao();
        repository = SessionManager.getInstance(requireContext());
        executor = Executors.newSingleThreadExecutor();
        // Scoped to this fragment; each child requests it with the parent as owner and gets this
        // same instance.
        sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(this).get(ChannelVisibilitySortViewModel.class);

        LinearLayoutManager tabsLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        tabsRecycler.setLayoutManager(tabsLayoutManager);
        tabsAdapter = new OptionsAdapter(groups, this);
        tabsRecycler.setAdapter(tabsAdapter);

        snapHelper.attachToRecyclerView(tabsRecycler);
        tabsRecycler.setFocusable(true);
        tabsRecycler.setFocusableInTouchMode(true);
        tabsRecycler.setOnKeyListener(new KeyEventHandler(this, 5));
        repository.playlistIdLiveData.observe(getViewLifecycleOwner(), new ObserverCallback(this, 0));
        return view;
    }

    public final void selectGroup(int newIndex, boolean force) {
        // Out-of-range indices are ignored and nothing changes.
        if (newIndex < 0 || newIndex >= groups.size()) return;
        if (!force && newIndex == selectedIndex) {
            // Déjà sur cet onglet — restaurer le focus sur le premier item via le fragment enfant
            Fragment child = getChildFragmentManager().findFragmentById(R.id.channelListContainer);
            if (child instanceof ChannelVisibilityListFragment)
                ((ChannelVisibilityListFragment) child).restoreFocus();
            return;
        }

        this.selectedIndex = newIndex;
        tabsAdapter.setSelectedPosition(newIndex);
        // Centrage intelligent selon la position dans la liste
        RecyclerView.LayoutManager lm = tabsRecycler.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            // The first two tabs align to the left edge, and the last two are placed with an
            // offset equal to the strip width.
            if (newIndex <= 1) {
                llm.scrollToPositionWithOffset(newIndex, 0);
            } else if (newIndex >= groups.size() - 2) {
                llm.scrollToPositionWithOffset(newIndex, tabsRecycler.getWidth()); // right aligned
            } else {
                // Centrage exact si la vue cible existe déjà, sinon différé après le layout.
                View targetView = llm.findViewByPosition(newIndex);
                if (targetView != null) {
                    // Example: strip 1000 px wide, tab 200 px gives offset 400, so the tab sits in
                    // the middle.
                    int offset = (tabsRecycler.getWidth() - targetView.getWidth()) / 2;
                    llm.scrollToPositionWithOffset(newIndex, offset);
                } else {
                    // The target view is not laid out yet, so centring is posted to run after the
                    // next layout pass.
                    tabsRecycler.post(new MultiActionRunnable(this, llm, newIndex, 5));
                }
            }
        }

        GroupEntity groupItem = groups.get(newIndex);
        currentGroupId = groupItem.getId();
        long newGroupId = groupItem.getId();

        // A new child is built on every selection, so list state other than the sort order kept in
        // the ViewModel starts fresh.
        ChannelVisibilityListFragment newFragment = new ChannelVisibilityListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_group_id", newGroupId);
        newFragment.setArguments(args);
        // Assigned before commit, so the child already has the reference when its lifecycle
        // callbacks run.
        newFragment.managementFragment = this;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.channelListContainer, newFragment, null);
        // `commit` is asynchronous; the child is attached when the fragment manager next executes
        // pending transactions.
        fragmentTransaction.commit();

        setHelpText(R.string.help_channel_visibility_default);
    }

    public final void setHelpText(int resId) {
        if (helpText != null) helpText.setText(resId);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Queued work is dropped when the view goes, since the executor is created again in
        // `onCreateView`.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
    }

    /** The channel groups of the fragment's playlist (the tabs keep its LIVE groups), for the user. */
    public final class ChannelRepository {
        /**
         * Returns the LIVE groups of the current `playlistId`, or an empty list when no DAO is set
         * yet.
         */
        public java.util.List<GroupEntity> getChannels(long userId) {
            if (groupDao == null) return new ArrayList<>();
            return (java.util.List<GroupEntity>) groupDao.getGroupsByType(playlistId, "LIVE");
        }
    }

    public final ChannelRepository channelRepository = new ChannelRepository();
}
