/*
 * Shows a playlist's channels for EPG assignment as a searchable list filtered by group tabs, and
 * keeps that list's state across view recreation. onCreate reads the user, playlist, legacy URL
 * and focus channel arguments. onViewCreated either rebuilds everything from the activity-scoped
 * EpgChannelAssignmentStateViewModel snapshot or starts a load on the single-thread executor.
 * buildGroupTabs turns groups and allChannels into tabs and picks the selection, and applyFilter
 * narrows allChannels into filteredChannels for the adapter. updateSummary and setLoading keep the
 * summary, empty view and buttons in step, and saveState writes a copied snapshot back under the
 * view model's lock.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.tabs.TabLayout;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.lookup.ProfileRecord;
import app.lookup.EpgMatchRepository;

import app.ui.DelayedCursorTask;
import ui.ScrollToPositionTask;
import ui.TabSelectListener;
import app.ui.IdLabelPair;
import app.ui.EpgAssignmentAdapter;
import app.ui.EpgAssignmentClickListener2;
import ui.EpgAssignmentConstants;
import app.ui.EpgAssignmentTask2;
import app.ui.FocusListener;
import app.ui.EditorActionListener;
import app.ui.ViewActionRunnable;
import ui.KeyListener;
import app.ui.NameTextWatcher;
import app.ui.SearchSectionState;

import app.callbacks.CallbackAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import insets.DismissListener2;
import insets.PaywallCallback;
import insets.OverlayHost;
import insets.WindowInsetsCompatHelper;
import insets.WindowInsetsListenerCompat;

public class EpgChannelAssignmentListFragment extends Fragment {

    private static final String ARG_LEGACY_EPG_URL = "arg_legacy_epg_url";
    private static final String ARG_FOCUS_CHANNEL_ID = "arg_focus_channel_id";

    /**
     * Tab id for channels whose expiresAt is null; Long.MIN_VALUE cannot collide with a real group
     * because buildGroupTabs only lists groups with id > 0.
     */
    private static final long UNGROUPED_ID = Long.MIN_VALUE;

    /**
     * One worker thread, so load tasks queued from onViewCreated and onActivityResult run one at a
     * time in submission order; after onDestroy shuts it down, further execute calls are rejected.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * allChannels is the full loaded list; filteredChannels is derived from it by applyFilter for
     * the current tab and query, and is cleared and rebuilt on each call rather than edited in
     * place.
     */
    public final ArrayList<ProfileRecord> allChannels = new ArrayList<>();
    public final ArrayList<ProfileRecord> filteredChannels = new ArrayList<>();
    /**
     * Tab models in display order: All (null id) first, then each group with at least one channel,
     * then the ungrouped tab when needed.
     */
    public final ArrayList<IdLabelPair> groupTabs = new ArrayList<>();
    public final ArrayList<GroupEntity> groups = new ArrayList<>();

    /**
     * Both ids default to -1 and must be positive, or onViewCreated closes the activity.
     */
    public long userId = -1;
    public long playlistId = -1;

    public String legacyEpgUrl;

    public TabLayout tabLayout;
    public TextView summaryText;

    public Button autoAssignButton;

    public RecyclerView channelList;

    public EditText searchInput;
    public View searchToggle;
    public Button listSourcesButton;
    public View emptyView;
    public EpgAssignmentAdapter adapter;

    public EpgMatchRepository assignmentStore;
    /**
     * True while a load is in flight; it hides the empty view, dims the list and, through
     * updateSummary, disables auto-assign.
     */
    public boolean loading;
    public View loadingOverlay;
    public Context appContext;

    /**
     * The channel whose version equals this value gets its tab selected and is scrolled to once;
     * values of 0 or less mean none.
     */
    public int focusChannelId = -1;

    public EpgChannelAssignmentStateViewModel stateViewModel;
    /**
     * null selects the All tab, UNGROUPED_ID selects channels with a null expiresAt, and any other
     * value is compared with each channel's expiresAt.
     */
    public Long selectedGroupId = null;
    /**
     * First visible row to restore after a snapshot; reset to -1 once it has been posted.
     */
    public int pendingScrollPosition = -1;
    public boolean searchVisible = false;
    public boolean searchNeedsInsets = false;
    public DelayedCursorTask pendingFocusRunnable = null;
    public View focusedView = null;
    public boolean focusFromKeyboard = false;
    /**
     * Debounce memory for focusViewDebounced; only accepted taps update these two fields.
     */
    public long lastClickTime = 0L;
    public int lastClickId = View.NO_ID;

    /**
     * Builds new ProfileRecord objects field by field, so the fragment's lists and the view model
     * snapshot never hold the same records; null entries are dropped and a null note becomes "",
     * so [a, null, b] copies to [a', b'].
     */
    public static ArrayList<ProfileRecord> copyChannels(ArrayList<ProfileRecord> source) {
        ArrayList<ProfileRecord> copy = new ArrayList<>();
        if (source == null || source.isEmpty()) return copy;
        for (ProfileRecord channel : source) {
            if (channel == null) continue;
            ProfileRecord item = new ProfileRecord();
            item.version = channel.version;
            item.expiresAt = channel.expiresAt;
            item.note = channel.note != null ? channel.note : "";
            item.token = channel.token;
            item.level = channel.level;
            item.deadline = channel.deadline;
            item.active = channel.active;
            item.region = channel.region;
            copy.add(item);
        }
        return copy;
    }

    /**
     * Same field-by-field copy for groups, dropping null entries; used both for snapshots and for
     * rebuilding the restored group list.
     */
    public static ArrayList<GroupEntity> copyGroupEntities(ArrayList<GroupEntity> source) {
        ArrayList<GroupEntity> copy = new ArrayList<>();
        if (source == null || source.isEmpty()) return copy;
        for (GroupEntity group : source) {
            if (group == null) continue;
            GroupEntity item = new GroupEntity();
            item.id = group.id;
            item.playlistId = group.playlistId;
            item.categoryId = group.categoryId;
            item.originalName = group.originalName;
            item.customName = group.customName;
            item.type = group.type;
            item.order = group.order;
            item.addedOn = group.addedOn;
            item.isVisible = group.isVisible;
            item.userId = group.userId;
            item.isCustom = group.isCustom;
            item.accentColor = group.accentColor;
            copy.add(item);
        }
        return copy;
    }

    /**
     * Two nulls count as equal here (the All tab), and ids are compared with longValue because ==
     * on two Long objects compares identity, which fails for two separately boxed 1000L values.
     */
    public static boolean sameGroupId(Long left, Long right) {
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        return left.longValue() == right.longValue();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_list, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the snapshot outlives this fragment's view and instance for
        // as long as the activity lives.
        stateViewModel = new ViewModelProvider(requireActivity()).get(EpgChannelAssignmentStateViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            userId = arguments.getLong("arg_user_id", -1);
            playlistId = arguments.getLong("arg_playlist_id", -1);
            legacyEpgUrl = arguments.getString(ARG_LEGACY_EPG_URL);
            focusChannelId = arguments.getInt(ARG_FOCUS_CHANNEL_ID, -1);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without both ids there is nothing to load, so the host activity is closed instead of
        // showing an empty screen.
        if (userId <= 0 || playlistId <= 0 || getContext() == null) {
            if (getActivity() != null) getActivity().finish();
            return;
        }

        appContext = requireContext().getApplicationContext();
        assignmentStore = new EpgMatchRepository(appContext);
        // A failure while registering the session is ignored, so the list still opens.
        try {
            String sessionKey = EpgAssignmentConstants.sessionKey;
            EpgAssignmentConstants.setActiveSession(userId, playlistId);
        } catch (Exception ignored) {
        }

        // Seed the group filter from the last known group id, if available.
        if (selectedGroupId == null) {
            // Only a positive stored id is taken, so a stored ungrouped sentinel or zero leaves
            // the All tab selected; errors while reading it are ignored.
            try {
                Long lastGroup = EpgAssignmentConstants.getLastSelectedGroupId();
                if (lastGroup != null && lastGroup.longValue() > 0) {
                    selectedGroupId = lastGroup;
                }
            } catch (Exception ignored) {
            }
        }

        searchInput = view.findViewById(R.id.etChannelAssignmentSearch);
        // inputView refers to the same search field object.
        inputView = searchInput;
        searchToggle = view.findViewById(R.id.btnSearchToggle);
        listSourcesButton = view.findViewById(R.id.btnListEpgSources);
        tabLayout = view.findViewById(R.id.tabChannelAssignmentGroups);
        summaryText = view.findViewById(R.id.tvChannelAssignmentGroupSummary);
        autoAssignButton = view.findViewById(R.id.btnAutoAssignSelectedGroup);
        channelList = view.findViewById(R.id.rvChannelAssignments);
        emptyView = view.findViewById(R.id.tvChannelAssignmentEmpty);
        loadingOverlay = view.findViewById(R.id.loadingOverlayChannelAssignments);
        WeakHashMap viewMap = WindowInsetsCompatHelper.viewMap;
        WindowInsetsListenerCompat insetsCompat = OverlayHost.getInsets(view);
        // 8 is the IME insets type
        searchNeedsInsets = insetsCompat != null && insetsCompat.compat.isVisible(8);
        // This insets listener is removed again in onDestroyView by passing null.
        PaywallCallback.setOnApplyWindowInsetsListener(view, new CallbackAdapter(this, 29));
        DismissListener2.attach(view);

        // The adapter is attached before any data arrives; applyFilter notifies it after each
        // rebuild of filteredChannels.
        adapter = new EpgAssignmentAdapter(this, 1);
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setFocusOffset(0);
        layoutManager.setFocusAnchorRatio(0.35F);
        layoutManager.stickyFocusEnabled = true;
        channelList.setLayoutManager(layoutManager);
        channelList.setAdapter(adapter);

        // Must run before the restore below, because the restore sets the search text and relies
        // on the text watcher attached here.
        configureSearchField();

        searchToggle.setOnClickListener(new EpgAssignmentClickListener2(this, 0));
        if (listSourcesButton != null) {
            listSourcesButton.setOnClickListener(new EpgAssignmentClickListener2(this, 2));
        }

        autoAssignButton.setOnClickListener(new EpgAssignmentClickListener2(this, 3));
        EpgChannelAssignmentStateViewModel viewModel = stateViewModel;
        if (viewModel != null) {
            SearchSectionState restored = null;
            // Read under the view model's monitor, the same lock saveState writes under, and
            // copied before the lock is released, so a later save cannot change what is being
            // restored.
            synchronized (viewModel) {
                SearchSectionState saved = viewModel.viewState;
                // lastUpdated and lastQueried hold the userId and playlistId written by saveState,
                // so a snapshot from another user or playlist is ignored.
                if (saved != null && saved.lastUpdated == userId && saved.lastQueried == playlistId) {
                    // URLs are compared trimmed, with blank and null treated alike: saved "  " and
                    // current null both become null and match, while "a" against "b" forces a
                    // fresh load.
                    String savedUrl = saved.key != null ? saved.key.trim() : null;
                    if (savedUrl != null && savedUrl.isEmpty()) savedUrl = null;
                    String currentUrl = legacyEpgUrl != null ? legacyEpgUrl.trim() : null;
                    if (currentUrl != null && currentUrl.isEmpty()) currentUrl = null;
                    if (TextUtils.equals(savedUrl, currentUrl)) {
                        restored = EpgChannelAssignmentStateViewModel.copyViewState(viewModel.viewState);
                    }
                }
            }
            if (restored != null) {
                allChannels.clear();
                allChannels.addAll(copyChannels(restored.items));
                groups.clear();
                groups.addAll(copyGroupEntities(restored.pendingItems));
                selectedGroupId = restored.groupId;
                // nextPage carries the first visible row saved by saveState;
                // scrollToPendingPosition consumes it.
                pendingScrollPosition = restored.nextPage;
                // totalCount carries the focus channel saved by saveState; it is used only when
                // the arguments gave no focus channel.
                if (focusChannelId <= 0 && restored.totalCount > 0) focusChannelId = restored.totalCount;
                String query = restored.query != null ? restored.query : "";
                // liveCounts is null, so tab counts come from the restored allChannels.
                buildGroupTabs(copyGroupEntities(restored.pendingItems), null);
                setSearchVisible(restored.visible, false, false);
                // setText fires the text watcher from configureSearchField, so the filter is
                // applied directly only when the text already matches; after setText the cursor is
                // moved to the end.
                if (!TextUtils.equals(getSearchText(), query)) {
                    searchInput.setText(query);
                    if (searchInput.getText() != null) searchInput.setSelection(searchInput.getText().length());
                } else {
                    applyFilter(query);
                }
                // Clearing loading also refreshes the empty view and the summary before the scroll
                // is posted.
                setLoading(false);
                scrollToPendingPosition();
                // Back from an editor that saved a mapping: the restored rows are read again (their counts changed).
                if (getActivity() instanceof EpgChannelAssignmentActivity && ((EpgChannelAssignmentActivity) getActivity()).getAssignmentsChanged()) {
                    executor.execute(new EpgAssignmentTask2(this, 1));
                }
                return;
            }
        }
        // No usable snapshot: the list is dimmed and loaded from scratch on the executor.
        setLoading(true);
        executor.execute(new EpgAssignmentTask2(this, 1));
    }

    @Override
    public final void onDestroyView() {
        // Saved first, while the views whose state it reads still exist.
        saveState();
        // A focus task posted on the search field would otherwise run after the view is gone.
        if (searchInput != null && pendingFocusRunnable != null) {
            searchInput.removeCallbacks(pendingFocusRunnable);
            pendingFocusRunnable = null;
        }
        View view = getView();
        if (view != null) {
            WeakHashMap viewMap = WindowInsetsCompatHelper.viewMap;
            PaywallCallback.setOnApplyWindowInsetsListener(view, null);
        }
        focusedView = null;
        focusFromKeyboard = false;
        super.onDestroyView();
        // Dropping the adapter lets the RecyclerView release it, since the adapter was built with
        // this fragment.
        if (channelList != null) {
            channelList.setAdapter(null);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Also saved on every pause, so the snapshot is current even if the view is never
        // destroyed.
        saveState();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Ends the worker; tasks already queued still run, but new ones are rejected.
        executor.shutdown();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3002 with RESULT_OK reloads; a cancelled or different result keeps the
        // current list.
        if (requestCode != 3002 || resultCode != Activity.RESULT_OK) {
            return;
        }

        setLoading(true);
        executor.execute(new EpgAssignmentTask2(this, 1));
    }

    /**
     * Replaces groups, groupTabs and the TabLayout tabs, then picks the selected tab. A group's
     * count comes from allChannels matched on expiresAt unless liveCounts has an entry for that
     * group.
     */
    public final void buildGroupTabs(List<GroupEntity> entities, Map<Long, Integer> liveCounts) {
        allChannels.size();
        groups.clear();
        groups.addAll(entities);
        groupTabs.clear();
        groupTabs.add(new IdLabelPair(null, getString(R.string.epg_channel_assignment_group_tab_all)));

        int ungrouped = 0;
        // Channels with a null expiresAt belong to no group and are counted for the ungrouped tab.
        for (ProfileRecord c : allChannels) {
            if (c != null && c.expiresAt == null) ungrouped++;
        }

        for (GroupEntity group : entities) {
            // Groups with id 0 or less are skipped, keeping real ids apart from null and
            // UNGROUPED_ID.
            if (group == null || group.id <= 0L) continue;
                int count = 0;
                for (ProfileRecord c : allChannels) {
                    if (c != null && c.expiresAt != null && c.expiresAt.longValue() == group.id) {
                        count++;
                    }
                }
                // A live count replaces the local count and is clamped at zero: local 5 with live
                // 12 gives 12, and live -3 gives 0, which drops the tab.
                if (liveCounts != null) {
                    Integer lc = liveCounts.get(group.id);
                    if (lc != null) count = Math.max(0, lc);
                }
            // Do not list groups with zero assigned channels
            if (count <= 0) continue;
            // The label falls back from custom name to original name to the id: custom "" with
            // original "Sports" gives "Sports", and both empty for id 42 gives "42".
            String display = group.getCustomName();
            if (TextUtils.isEmpty(display) || TextUtils.equals(display, group.originalName)) {
                display = TextUtils.isEmpty(display)
                        ? (!TextUtils.isEmpty(group.originalName) ? group.originalName : Long.toString(group.id))
                        : display;
            }
            groupTabs.add(new IdLabelPair(group.id, display));
        }
        // The ungrouped tab goes last, and only when at least one channel has no group.
        if (ungrouped > 0) {
            groupTabs.add(new IdLabelPair(UNGROUPED_ID, getString(R.string.epg_channel_assignment_group_tab_ungrouped)));
        }

        // Select the group of the channel that should receive focus
        if (focusChannelId > 0) {
            // A found focus channel overrides any restored or seeded group; a null expiresAt maps
            // it to UNGROUPED_ID.
            ProfileRecord focusedChannel = null;
            for (ProfileRecord channel : allChannels) {
                if (channel != null && channel.version == focusChannelId) {
                    focusedChannel = channel;
                    break;
                }
            }
            if (focusedChannel != null) {
                selectedGroupId = focusedChannel.expiresAt != null ? focusedChannel.expiresAt.longValue() : UNGROUPED_ID;
            }
        }

        // A selection with no matching tab, such as a group whose channels are all gone, falls
        // back to null, the All tab.
        boolean selectedExists = false;
        for (IdLabelPair tab : groupTabs) {
            if (sameGroupId(tab.id, selectedGroupId)) {
                selectedExists = true;
                break;
            }
        }
        if (!selectedExists) {
            selectedGroupId = null;
        }

        // The old listener is removed before the tabs are cleared. Tabs are added unselected and
        // the listener is attached afterwards, so only the select() call below reaches it.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        for (IdLabelPair tab : groupTabs) {
            TabLayout.Tab layoutTab = tabLayout.newTab();
            layoutTab.setText(tab.label);
            layoutTab.setTag(tab);
            tabLayout.addTab(layoutTab, false);
        }
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 0));

        // All has a null id and selectedGroupId is now null or present in groupTabs, so a match is
        // found; the first tab is the fallback.
        int selectedTab = -1;
        for (int i = 0; i < groupTabs.size(); i++) {
            if (sameGroupId(groupTabs.get(i).id, selectedGroupId)) {
                selectedTab = i;
                break;
            }
        }
        if (selectedTab < 0) {
            selectedGroupId = !groupTabs.isEmpty() ? groupTabs.get(0).id : null;
            selectedTab = 0;
        }
        if (selectedTab >= 0 && selectedTab < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
            if (tab != null) tab.select();
        }

        // Queued on the UI thread to run after this pass; the summary is refreshed now for the new
        // selection.
        tabLayout.post(new EpgAssignmentTask2(this, 3));
        updateSummary();
    }

    /**
     * Wires focus, click, key, editor-action and text-change handling onto the search field; an
     * error from setShowSoftInputOnFocus is ignored.
     */
    private void configureSearchField() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setCursorVisible(true);
        try {
            searchInput.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }
        searchInput.setOnFocusChangeListener(new FocusListener(this, 6));
        searchInput.setOnClickListener(new EpgAssignmentClickListener2(this, 1));
        searchInput.setOnKeyListener(new KeyListener(this, 8));
        searchInput.setOnEditorActionListener(new EditorActionListener(this, 3));
        searchInput.addTextChangedListener(new NameTextWatcher(this, 2));
    }

    /**
     * Showing fades the field in from alpha 0 and 12px lower over 250 ms, and can queue a focus
     * task after 160 ms. Hiding takes away keyboard and cursor, optionally clears text and filter,
     * fades the field out upward over 200 ms and moves focus to the list.
     */
    public final void setSearchVisible(boolean visible, boolean clear, boolean focusField) {
        searchVisible = visible;
        View box = searchInput;
        if (visible) {
            box.setAlpha(0f);
            box.setTranslationY(12f);
            box.setVisibility(View.VISIBLE);
            box.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(250L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
            if (focusField) {
                searchInput.postDelayed(new EpgAssignmentTask2(this, 0), 160L);
            }
            return;
        }

        // The keyboard is hidden before the field starts to fade.
        focusSearchField(searchInput, false);
        if (clear) {
            searchInput.setText("");
            // null normalizes to "", so every channel of the selected tab shows again.
            applyFilter(null);
        }
        box.animate()
            .alpha(0f)
            .translationY(-8f)
            .setDuration(200L)
            .setInterpolator(new AccelerateInterpolator())
            .withEndAction(new ViewActionRunnable(box, 1))
            .start();
        channelList.requestFocus();
    }

    /**
     * Records the view and flag, hides the soft keyboard through InputMethodManager and by hiding
     * IME insets on the window, then hides the cursor; the window step is skipped when the
     * fragment is not attached.
     */
    public final void focusSearchField(View view, boolean fromKeyboard) {
        focusedView = view;
        focusFromKeyboard = fromKeyboard;
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (isAdded() && getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            // 8 is the IME insets type
            new androidx.core.view.WindowInsetsControllerCompat(window, view).hide(8);
        }
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
    }

    /**
     * Repeat taps on the same view id within 180 ms are dropped, and only accepted taps move the
     * clock: taps at 1000, 1100 and 1190 ms drop the second (100 ms) and accept the third (190 ms
     * since 1000).
     */
    public final void focusViewDebounced(View view) {
        long now = SystemClock.uptimeMillis();
        int id = view.getId();
        if (id == lastClickId && (now - lastClickTime) < 180) {
            return;
        }
        focusedView = view;
        focusFromKeyboard = true;
        lastClickTime = now;
        lastClickId = id;

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // For an EditText the cursor is shown and placed after the existing text, so typing
        // appends.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setCursorVisible(true);
            if (editText.getText() != null) {
                editText.setSelection(editText.getText().length());
            }
        }

        // A follow-up task for this view is posted to run 120 ms later.
        view.postDelayed(new DelayedCursorTask(this, view, 1), 120);
    }

    public final void applyFilter(String query) {
        // The query is trimmed and lower-cased with Locale.ROOT, so " NEWS " becomes "news" and
        // matches a note "News 24" or a token containing it; a blank query keeps every channel of
        // the tab.
        String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        filteredChannels.clear();
        for (ProfileRecord c : allChannels) {
            if (c == null) continue;
            // A null group applies no group test, UNGROUPED_ID keeps only channels with a null
            // expiresAt, and any other id must equal expiresAt.
            if (selectedGroupId != null) {
                if (selectedGroupId.longValue() == UNGROUPED_ID) {
                    if (c.expiresAt != null) continue;
                } else {
                    if (c.expiresAt == null || c.expiresAt.longValue() != selectedGroupId.longValue()) continue;
                }
            }
            if (!normalized.isEmpty()) {
                String name = c.note != null ? c.note.toLowerCase(Locale.ROOT) : "";
                String num = c.token != null ? c.token.toLowerCase(Locale.ROOT) : "";
                if (!name.contains(normalized) && !num.contains(normalized)) continue;
            }
            filteredChannels.add(c);
        }
        // The whole list is redrawn because filteredChannels was rebuilt, and the layout animation
        // replays.
        adapter.notifyDataSetChanged();
        channelList.scheduleLayoutAnimation();
        // The empty view shows only when nothing passed the filter and no load is running.
        emptyView.setVisibility(filteredChannels.isEmpty() && !loading ? View.VISIBLE : View.GONE);
        updateSummary();
    }

    public final void scrollToPendingPosition() {
        // The pending row is posted and cleared only when the list exists.
        int position = pendingScrollPosition;
        if (position >= 0) {
            View list = channelList;
            if (list != null) {
                pendingScrollPosition = -1;
                list.post(new ScrollToPositionTask(this, position, 0));
            }
        }
        // The focus channel is looked up in filteredChannels and cleared after any lookup, found
        // or not, so it is scrolled to at most once; while the filtered list is empty it is kept
        // for a later call.
        if (focusChannelId > 0 && !filteredChannels.isEmpty()) {
            int focusIndex = -1;
            for (int i = 0; i < filteredChannels.size(); i++) {
                ProfileRecord channel = filteredChannels.get(i);
                if (channel != null && channel.version == focusChannelId) {
                    focusIndex = i;
                    break;
                }
            }
            focusChannelId = -1;
            if (focusIndex < 0) {
                return;
            }
            channelList.post(new ScrollToPositionTask(this, focusIndex, 1));
        }
    }

    public final void saveState() {
        // Skipped without a view, and while a first load runs with no data, so an empty snapshot
        // never replaces a useful one.
        if (stateViewModel == null || searchInput == null) return;
        if (loading && allChannels.isEmpty() && groups.isEmpty()) return;

        SearchSectionState snapshot = new SearchSectionState();
        // The restore in onViewCreated depends on this mapping: lastUpdated=userId,
        // lastQueried=playlistId, key=legacy URL, nextPage=first visible row, totalCount=focus
        // channel.
        snapshot.lastUpdated = userId;
        snapshot.lastQueried = playlistId;
        snapshot.key = legacyEpgUrl;
        snapshot.items = copyChannels(allChannels);
        snapshot.pendingItems = copyGroupEntities(groups);
        snapshot.groupId = selectedGroupId;
        if (channelList != null && channelList.getLayoutManager() instanceof LinearLayoutManager) {
            snapshot.nextPage = ((LinearLayoutManager) channelList.getLayoutManager()).findFirstVisibleItemPosition();
        }
        snapshot.totalCount = focusChannelId;
        snapshot.query = getSearchText();
        snapshot.visible = searchVisible;
        System.currentTimeMillis();

        EpgChannelAssignmentStateViewModel viewModel = stateViewModel;
        // Copied again while holding the lock, matching the synchronized read in onViewCreated.
        synchronized (viewModel) {
            viewModel.viewState = EpgChannelAssignmentStateViewModel.copyViewState(snapshot);
        }
    }

    public final String getSearchText() {
        if (searchInput == null) return "";
        return searchInput.getText() != null ? searchInput.getText().toString() : "";
    }

    public final void updateSummary() {
        // The summary pairs the selected tab's label with the number of filtered channels.
        summaryText.setText(getString(
                R.string.epg_channel_assignment_group_summary_format,
            getSelectedGroupName(),
                filteredChannels.size()
        ));
        // Auto-assign needs visible rows and a selection of All, a positive id or UNGROUPED_ID: 3
        // rows in group 7 enables it, while 0 rows or a running load disables it and drops its
        // alpha to 0.6.
        boolean allowed = filteredChannels.isEmpty() ? false : (selectedGroupId == null || selectedGroupId.longValue() > 0L || selectedGroupId.longValue() == UNGROUPED_ID);
        boolean enabled = allowed && !loading;
        autoAssignButton.setEnabled(enabled);
        autoAssignButton.setAlpha(enabled ? 1f : 0.6f);
    }

    /**
     * Falls back to the All label when the selection matches no tab, for example before any tabs
     * are built.
     */
    public final String getSelectedGroupName() {
        for (IdLabelPair tab : groupTabs) {
            if (sameGroupId(tab.id, selectedGroupId)) return tab.label;
        }
        return getString(R.string.epg_channel_assignment_group_tab_all);
    }

    /**
     * Needs the views found in onViewCreated. It dims the list to 0.72 and disables the input
     * controls; auto-assign is disabled through updateSummary, which reads loading.
     */
    public final void setLoading(boolean value) {
        loading = value;
        if (loadingOverlay != null) loadingOverlay.setVisibility(value ? View.VISIBLE : View.GONE);
        channelList.setAlpha(value ? 0.72f : 1f);
        channelList.setEnabled(!value);
        searchInput.setEnabled(!value);
        tabLayout.setEnabled(!value);
        searchToggle.setEnabled(!value);
        if (listSourcesButton != null) {
            listSourcesButton.setEnabled(!value);
        }
        emptyView.setVisibility(filteredChannels.isEmpty() && !loading ? View.VISIBLE : View.GONE);
        updateSummary();
    }

    /** Text field of the list that brings up the keyboard (the channel search). */
    public EditText inputView;

    /** Closes the keyboard of a field; clearFocus also takes the focus off it. */
    public final void hideKeyboard(View view, boolean clearFocus) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // With clearFocus false the field keeps focus with the keyboard closed.
        if (clearFocus) {
            view.clearFocus();
        }
    }

    /** The empty message shows when no channel passes the filter and nothing is loading. */
    public final void updateEmptyState() {
        // emptyView is null-checked here, unlike in applyFilter and setLoading.
        if (emptyView != null) {
            emptyView.setVisibility(filteredChannels.isEmpty() && !loading ? View.VISIBLE : View.GONE);
        }
    }
}
