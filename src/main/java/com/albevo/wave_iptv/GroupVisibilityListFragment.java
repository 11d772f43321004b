/*
 * Shows one tab's list of channel groups with a visibility switch per row, plus two optional
 * header buttons: parental access and show/hide all. The fragment and its GroupVisibilityAdapter
 * share the same items list, so anything that changes the list must be followed by
 * notifyAdapterChanged and usually updateToggleButton. Groups are read on a single-thread executor
 * by reloadGroups, which runs only once the session observer has marked the session ready and set
 * non-zero user and playlist ids. Focus moves from the header buttons to the list, and each move
 * reports a help state to the parent GroupVisibilityFragment.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;

import app.ui.GroupVisibilityClickListener;
import app.ui.GroupVisibilityKeyListener;
import app.ui.StateHolder;
import app.ui.Marker2;
import app.ui.GroupVisibilityAdapter;
import app.ui.GroupVisibilityFocusListener;
import app.customgroup.FocusFirstItemRunnable;
import app.ui.GroupVisibilityObserver;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui2.DialogUtils;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;

import app.util.MultiTypeHandler;
import app.util.AppUtils;

public class GroupVisibilityListFragment extends Fragment {
    /**
     * Help-state codes written into the parent's helpState by setFragmentState;
     * restoreFragmentFocus writes 1 directly when focus goes back to the tab strip.
     */
    private static final int HELP_STATE_LOCK_BUTTON = 2;
    private static final int HELP_STATE_TOGGLE_BUTTON = 3;
    private static final int HELP_STATE_GROUP_LIST = 4;
    private static final int HELP_STATE_EMPTY = 6;
    public AppDatabase database;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    public GroupLockDao groupLockDao;
    public CustomGroupEntryDao customGroupEntryDao;
    public int type;
    public long playlistId;
    public long userId;
    public RecyclerView recyclerView;
    public GroupVisibilityAdapter adapter;
    public Marker2 interactionListener;
    /**
     * Final, so the reference handed to the adapter in onCreateView stays valid; changes to its
     * contents reach the screen only after notifyAdapterChanged.
     */
    public final ArrayList<StateHolder> items = new ArrayList<>();
    public ExecutorService executor;
    public boolean parentalAvailable = false;
    /**
     * Set true when reloadGroups queues a read, and cleared by refresh and onDestroyView.
     */
    public boolean loading = false;
    public boolean parentalUnlocked = false;
    /** Whether the session (profile and playlist) is ready; groups load only then. */
    public boolean sessionReady = false;
    public SessionManager viewModel;
    public Button parentalAccessButton;
    public Button toggleAllButton;

    public GroupVisibilityListFragment() {
        // Required empty public constructor
    }

    /**
     * Requires the listener passed to setInteractionListener to be a GroupVisibilityFragment, or
     * the cast throws ClassCastException; with no listener, nothing happens.
     */
    public final void setFragmentState(int state) {
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            fragment.helpState = state;
            fragment.updateHelpState();
        }
    }
    
    /**
     * Tries the parental button, then the toggle button, then the first row; a button that is
     * hidden, disabled or refuses focus is skipped, and the help state follows whichever view took
     * focus.
     */
    public final boolean focusHeaderButtons() {
        if (parentalAccessButton != null
                && parentalAccessButton.getVisibility() == View.VISIBLE
                && parentalAccessButton.isEnabled()
                && parentalAccessButton.requestFocus()) {
            setFragmentState(HELP_STATE_LOCK_BUTTON);
            return true;
        }
        if (toggleAllButton != null
                && toggleAllButton.getVisibility() == View.VISIBLE
                && toggleAllButton.isEnabled()
                && toggleAllButton.requestFocus()) {
            setFragmentState(HELP_STATE_TOGGLE_BUTTON);
            return true;
        }
        return focusFirstItem();
    }
    
    /**
     * Focus the first item in the list.
     */
    public final boolean focusFirstItem() {
        // An empty list reports the empty help state and tells the caller focus did not move, so
        // the caller can keep focus where it is.
        if (recyclerView == null || items.isEmpty()) {
            setFragmentState(HELP_STATE_EMPTY);
            return false;
        }
        
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        
        // Try to get the first child (which may be the item we want)
        View firstChild = layoutManager.findViewByPosition(0);
        // findViewByPosition returns null while row 0 is not laid out, for example just after the
        // data arrived or when the list is scrolled away from the top.
        if (firstChild != null) {
            if (firstChild.requestFocus()) {
                setFragmentState(HELP_STATE_GROUP_LIST);
                return true;
            }
        }
        
        // If no child exists yet, retry later and move the list to position 0
        recyclerView.post(new FocusFirstItemRunnable(layoutManager, 0));
        // The runnable is queued before the scroll, but it runs on a later message-loop pass,
        // after the scroll to row 0 has been laid out; false is still returned even though focus
        // may arrive then.
        recyclerView.scrollToPosition(0);
        return false;
    }
    
    /**
     * Restore focus to the fragment selection.
     */
    public final void restoreFragmentFocus() {
        // Gives focus back to the selected tab in the parent, falling back to the first attached
        // tab view; nothing happens when the listener or the tab views are absent.
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            // Restore focus to the selected tab
            if (fragment.tabsRecycler != null && fragment.tabsAdapter != null) {
                RecyclerView.LayoutManager layoutManager = fragment.tabsRecycler.getLayoutManager();
                if (layoutManager != null) {
                    View selectedChild = layoutManager.findViewByPosition(fragment.tabsAdapter.selectedPosition);
                    if (selectedChild != null) {
                        selectedChild.requestFocus();
                        fragment.helpState = 1;
                        fragment.updateHelpState();
                        return;
                    }
                }
                // If selected child not found, try first visible tab
                if (fragment.tabsRecycler.getChildCount() > 0) {
                    // Child 0 is the first attached view, which is not always adapter position 0
                    // if the tab list is scrolled.
                    View firstChild = fragment.tabsRecycler.getChildAt(0);
                    firstChild.requestFocus();
                    fragment.helpState = 1;
                    fragment.updateHelpState();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list_visibility, container, false);
        parentalAccessButton = view.findViewById(R.id.buttonParentalAccess);
        toggleAllButton = view.findViewById(R.id.buttonToggleAllVisibility);
        if (parentalAccessButton != null) {
            DialogUtils.styleButton(parentalAccessButton);
        }
        if (toggleAllButton != null) {
            DialogUtils.styleButton(toggleAllButton);
        }
        
        recyclerView = view.findViewById(R.id.recyclerViewVisibility);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        
        // Set up focus listener for navigation
        recyclerView.setOnFocusChangeListener(new GroupVisibilityFocusListener(this, 0));
        
        // The "type" argument defaults to 0 when no arguments, or no such key, were supplied.
        type = 0;
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }

        database = AppDatabase.getInstance(requireContext());
        groupDao = database.getGroupDao();
        groupVisibilityDao = database.getGroupVisibilityDao();
        groupLockDao = database.getGroupLockDao();
        customGroupEntryDao = database.getCustomGroupEntryDao();
        viewModel = SessionManager.getInstance(requireContext());

        // Any exception while reaching the subscription manager leaves parental access marked
        // unavailable; the parental button is still wired up below.
        try {
            SubscriptionManager subMgr = SubscriptionManager.getInstance(requireContext());
            if (subMgr != null) {
                subMgr.statusLiveData.observe(
                        getViewLifecycleOwner(),
                        new GroupVisibilityObserver(this, 0)
                );
            }
        } catch (Exception ex) {
            parentalAvailable = false;
        }

        adapter = new GroupVisibilityAdapter();
        // Shares the list by reference rather than copying it, so both sides always see the same
        // rows.
        adapter.items = items;
        adapter.fragment = this;
        recyclerView.setAdapter(adapter);

        if (parentalAccessButton != null) {
            parentalAccessButton.setOnClickListener(new GroupVisibilityClickListener(this, 0));
            parentalAccessButton.setOnFocusChangeListener(new GroupVisibilityFocusListener(this, 1));
            parentalAccessButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 0));
            // Sets the initial label from parentalUnlocked, which is false until something unlocks
            // it.
            updateParentalButton();
        }
        if (toggleAllButton != null) {
            toggleAllButton.setOnClickListener(new GroupVisibilityClickListener(this, 1));
            toggleAllButton.setOnFocusChangeListener(new GroupVisibilityFocusListener(this, 2));
            toggleAllButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 1));
            // With an empty list this shows the show-all label and a disabled button.
            updateToggleButton();
        }

        // Registered after the adapter and buttons exist, so the session callback that sets ids
        // and triggers loading finds them in place.
        viewModel.userIdLiveData.observe(getViewLifecycleOwner(), new GroupVisibilityObserver(this, 1));

        return view;
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // shutdown lets an already queued read finish instead of interrupting it; getExecutor
        // creates a fresh executor if the view is created again.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // adapter stays referenced after the view is gone.
        recyclerView = null;
        parentalAccessButton = null;
        toggleAllButton = null;
        loading = false;
    }

    public final void notifyAdapterChanged() {
        // Skips the update when the fragment is detached or has no view, such as when a background
        // read finishes after onDestroyView.
        if (!isAdded() || getView() == null) {
            return;
        }
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    public final boolean hasHiddenItems() {
        // An empty list counts as having hidden items, so the toggle offers "show all" and
        // updateToggleButton disables it.
        if (items.isEmpty()) {
            return true;
        }
        for (StateHolder item : items) {
            if (!item.enabled) {
                return true;
            }
        }
        return false;
    }

    public final void updateToggleButton() {
        if (toggleAllButton == null) {
            return;
        }
        boolean hasItems = !items.isEmpty();
        boolean hasHidden = hasHiddenItems();
        // Example: with three rows and one switched off, the label reads "show all"; with every
        // row on, it reads "hide all".
        toggleAllButton.setText(hasHidden ? R.string.group_visibility_toggle_show_all : R.string.group_visibility_toggle_hide_all);
        toggleAllButton.setEnabled(hasItems);
    }

    public final void updateParentalButton() {
        if (parentalAccessButton == null) {
            return;
        }
        // The activated state lets the button background show the unlocked look alongside the
        // label change.
        parentalAccessButton.setActivated(parentalUnlocked);
        if (parentalUnlocked) {
            parentalAccessButton.setText(getString(R.string.group_visibility_parental_button_unlocked));
        } else {
            parentalAccessButton.setText(getString(R.string.group_visibility_parental_button));
        }
    }

    public final void refresh(boolean focusToggle) {
        // Called when a background operation completes; it clears the loading flag and refreshes
        // the toggle label, optionally putting focus back on the toggle button.
        loading = false;
        updateToggleButton();
        if (focusToggle && toggleAllButton != null) {
            toggleAllButton.requestFocus();
        }
    }

    public final void showDialog(String message) {
        if (!isAdded()) {
            return;
        }
        // Does nothing when the fragment is not attached, because requireActivity would throw.
        AppUtils.requirePremium(requireActivity(), message, new MultiTypeHandler(this, 16));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, after the view exists, so a view recreated after onDestroyView gets a live
        // executor.
        executor = getExecutor();
    }

    public final ExecutorService getExecutor() {
        // Replaces an executor that was shut down in onDestroyView; once shut down, an executor
        // rejects new tasks.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public void setInteractionListener(Marker2 listener) {
        this.interactionListener = listener;
    }

    /** Profile whose active parental code guards the list (read with the groups), else null. */
    public Long parentalPin;

    /** Reads the groups again in the background when the session is ready. */
    public final void reloadGroups() {
        // Does nothing until the session is ready and both ids are non-zero, so no read runs for
        // an unknown profile or playlist.
        if (!sessionReady || userId == 0L || playlistId == 0L) return;
        loading = true;
        // Rows are read off the main thread; loading stays true until refresh clears it.
        getExecutor().execute(new app.ui.GroupVisibilityRefresh(this, 2));
    }
}
