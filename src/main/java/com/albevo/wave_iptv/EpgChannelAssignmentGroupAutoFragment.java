/*
 * Shows automatic EPG match proposals for one channel group and lets the user accept all
 * high-confidence proposals, choose a fixed source, or apply a checked subset. Arguments give the
 * user, playlist and group ids; invalid values send the host back using the same decision the
 * activity makes on Back. On view creation one background task is always queued, and then the list
 * is either restored from a per-group snapshot kept in the activity-scoped
 * EpgChannelAssignmentStateViewModel or reloaded by a second task behind a loading overlay. Tasks
 * run in order on a single-thread executor; saveState writes the snapshot on pause and on view
 * destruction, and the static helpers classify and copy ChannelSettings proposals.
 */
package com.albevo.wave_iptv;

import app.sync.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.lookup.ChannelSettings;
import app.lookup.EpgMatchRepository;
import app.lookup.PairingOptions;

import app.ui.EpgAssignmentHost;
import app.ui.EpgAssignmentTask;
import app.ui.EpgAutoAssignmentClickListener;
import app.ui.FilterState;
import app.ui.ListState;
import app.ui.MultiViewAdapter;
import app.ui.SelectionState3;
import app.ui.UiTaskRunnable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;

public class EpgChannelAssignmentGroupAutoFragment extends Fragment {

    /**
     * A proposal counts as high confidence when it is a match candidate and its retryCount is at
     * least this value; the restore filter in onViewCreated compares against the same value 80
     * directly.
     */
    private static final int CONFIDENCE_RETRY_THRESHOLD = 80;

    /**
     * A single thread runs the queued EpgAssignmentTask instances one at a time, in the order they
     * were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds every shown proposal with its checked flag, not only the checked ones; updateSummary
     * counts from it and saveState snapshots it.
     */
    public final ArrayList<SelectionState3> selectedProposals = new ArrayList<>();
    /**
     * validatePlaylist and updateFixedSourceLabel look up playlists here by matching expiresAt
     * against an id.
     */
    public final ArrayList<PairingOptions> playlists = new ArrayList<>();

    public long userId = -1L;
    public long playlistId = -1L;
    public long groupId = -1L;
    /**
     * -1 means no fixed source; updateFixedSourceLabel resets it to -1 when the id is not found in
     * playlists.
     */
    public long fixedPlaylistId = -1L;
    public String groupName;

    public EpgChannelAssignmentStateViewModel stateViewModel;
    public EpgMatchRepository proposalRepository;

    public RecyclerView recyclerView;
    public TextView summaryView;
    public View emptyView;
    public View loadingOverlay;
    public Button acceptAllButton;
    public Button fixedSourceButton;
    public Button applySelectedButton;
    public Button backButton;
    public MultiViewAdapter proposalAdapter;

    /**
     * While true, the action buttons stay disabled, and saveState skips an empty snapshot.
     */
    public boolean loading;

    public final EpgAssignmentHost getAssignmentHost() {
        return getActivity() instanceof EpgAssignmentHost
                ? (EpgAssignmentHost) getActivity()
                : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the activity, so group snapshots outlive this fragment and
        // are shared with other fragments of the same activity.
        stateViewModel = (EpgChannelAssignmentStateViewModel) new ViewModelProvider(requireActivity()).get(EpgChannelAssignmentStateViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("arg_user_id", -1L);
            playlistId = args.getLong("arg_playlist_id", -1L);
            groupId = args.getLong("arg_group_id", -1L);
            groupName = args.getString("arg_group_name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_group_auto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only groupId -1 is rejected, so 0 and other values pass. The fallback mirrors the
        // activity's Back handling: pop the back stack if it has entries, else finish with the
        // optional result, else show the list.
        if (userId <= 0L || playlistId <= 0L || groupId == -1L || getContext() == null) {
            EpgAssignmentHost host = getAssignmentHost();
            if (host != null) {
                EpgChannelAssignmentActivity activity = (EpgChannelAssignmentActivity) host;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else if (activity.returnToCallerOnRootBack) {
                    if (activity.returnPlaylistResult) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_epg_playlist_id", activity.playlistId);
                        activity.setResult(-1, intent);
                    }
                    activity.finish();
                } else {
                    activity.showList(-1, false);
                }
            }
            return;
        }

        proposalRepository = new EpgMatchRepository(requireContext().getApplicationContext());

        TextView titleView = view.findViewById(R.id.tvGroupAutoTitle);
        TextView subtitleView = view.findViewById(R.id.tvGroupAutoSubtitle);
        summaryView = view.findViewById(R.id.tvGroupAutoSummary);
        recyclerView = view.findViewById(R.id.rvGroupAutoProposals);
        emptyView = view.findViewById(R.id.tvGroupAutoEmpty);
        loadingOverlay = view.findViewById(R.id.loadingOverlayGroupAuto);
        acceptAllButton = view.findViewById(R.id.btnGroupAutoAcceptAll);
        fixedSourceButton = view.findViewById(R.id.btnGroupAutoFixedSource);
        applySelectedButton = view.findViewById(R.id.btnGroupAutoApplySelected);
        backButton = view.findViewById(R.id.btnGroupAutoBack);

        // An empty group name falls back to the "all" tab label in the title.
        titleView.setText(getString(
                R.string.epg_channel_assignment_group_auto_title_with_group,
                TextUtils.isEmpty(groupName) ? getString(R.string.epg_channel_assignment_group_tab_all) : groupName
        ));
        subtitleView.setText(R.string.epg_channel_assignment_group_auto_subtitle);

        proposalAdapter = new MultiViewAdapter(this, 0);
        requireContext();
        StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        lm.setStickyThreshold(0);
        lm.setFocusRatio(0.35f);
        lm.keepFocusVisible = true;
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(proposalAdapter);

        // The second constructor argument picks the action: 0 back, 1 accept all, 2 fixed source,
        // 3 apply selected. The fixed source button is the only one that is null-checked here.
        backButton.setOnClickListener(new EpgAutoAssignmentClickListener(this, 0));
        acceptAllButton.setOnClickListener(new EpgAutoAssignmentClickListener(this, 1));
        if (fixedSourceButton != null) {
            fixedSourceButton.setOnClickListener(new EpgAutoAssignmentClickListener(this, 2));
        }
        applySelectedButton.setOnClickListener(new EpgAutoAssignmentClickListener(this, 3));

        EpgAssignmentTask task = new EpgAssignmentTask(this, 2);
        // This task is queued before the cache check, so it runs whether or not a snapshot is
        // restored below.
        executor.execute(task);

        EpgChannelAssignmentStateViewModel vm = stateViewModel;
        if (vm != null) {
            ListState state = null;
            synchronized (vm) {
                ListState cached = (ListState) vm.groupStates.get(groupId);
                // The snapshot stores the user, playlist and group ids in startMillis, endMillis
                // and updatedMillis; it is reused only when all three match this fragment, and a
                // copy is taken under the ViewModel lock.
                if (cached != null && cached.startMillis == userId && cached.endMillis == playlistId && cached.updatedMillis == groupId) {
                    state = EpgChannelAssignmentStateViewModel.copyState(cached);
                }
            }
            if (state != null) {
                selectedProposals.clear();
                fixedPlaylistId = state.lastId;
                if (state.items != null) {
                    for (FilterState s : (ArrayList<FilterState>) state.items) {
                        if (s == null) continue;
                        ChannelSettings pc = copyProposal(s.filter);
                        // Given hasName is true, the condition reduces to not being high
                        // confidence, so named proposals are kept only when they are candidates
                        // with retryCount of at least 80; proposals without a name are always
                        // kept.
                        if (hasName(pc) && (!hasName(pc) || !isMatchCandidate(pc) || pc.retryCount < 80)) {
                            continue;
                        }

                        // A restored check mark is kept only while the proposal is still a match
                        // candidate.
                        boolean isChecked = s.enabled && isMatchCandidate(pc);

                        selectedProposals.add(new SelectionState3(pc, isChecked));
                    }
                }

                proposalAdapter.notifyDataSetChanged();
                setLoading(false);
                updateSummary();
                if (state.index >= 0 && recyclerView != null) {
                    recyclerView.scrollToPosition(state.index);
                }
                return;
            }
        }

        setLoading(true);

        // Without a usable snapshot the overlay is shown first and a second task is queued, which
        // runs after the first because the executor has one thread.
        task = new EpgAssignmentTask(this, 3);
        executor.execute(task);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public void onDestroyView() {
        // Saving before detaching the adapter lets findFirstVisibleItemPosition still report the
        // scroll position.
        saveState();
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued tasks finish but rejects any task submitted afterwards.
        executor.shutdown();
    }

    public final void saveState() {
        EpgChannelAssignmentStateViewModel vm = stateViewModel;
        if (vm == null) return;

        // Don't save an empty snapshot while loading
        if (loading && selectedProposals.isEmpty()) return;

        ListState state = new ListState();
        state.startMillis = userId;
        state.endMillis = playlistId;
        state.updatedMillis = groupId;
        state.lastId = fixedPlaylistId;

        System.currentTimeMillis();

        RecyclerView rv = recyclerView;
        if (rv != null && rv.getLayoutManager() instanceof LinearLayoutManager) {
            // The first visible position is stored so restoring can scroll back to it; if there is
            // no LinearLayoutManager it is left unset.
            state.index = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        }

        for (SelectionState3 s : selectedProposals) {
            if (s == null) continue;

            FilterState pp = new FilterState();
            pp.filter = copyProposal(s.item);
            pp.enabled = s.selected;
            state.items.add(pp);
        }

        synchronized (vm) {
            // Snapshots are keyed by group id and stored as a copy, so later edits to this state
            // object do not reach the ViewModel.
            vm.groupStates.put(state.updatedMillis, EpgChannelAssignmentStateViewModel.copyState(state));
        }
    }

    public final void runOnUi(Runnable runnable) {
        // Work posted after the fragment is detached is dropped instead of touching views that no
        // longer exist.
        if (!isAdded()) {
            return;
        }

        requireActivity().runOnUiThread(new UiTaskRunnable(this, runnable, 9));
    }

    public final void setLoading(boolean value) {
        loading = value;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(value ? View.VISIBLE : View.GONE);
        }
        if (acceptAllButton != null) {
            acceptAllButton.setEnabled(!value);
        }

        if (fixedSourceButton != null) {
            fixedSourceButton.setEnabled(!value);
        }

        if (applySelectedButton != null) {
            applySelectedButton.setEnabled(!value);
        }
        if (backButton != null) {
            backButton.setEnabled(!value);
        }
        if (recyclerView != null) {
            // The list is dimmed to 72% opacity while loading and restored to full opacity
            // afterwards.
            recyclerView.setAlpha(value ? 0.72f : 1f);
        }
    }

    public final void updateSummary() {
        int highConfidence = 0;
        int selected = 0;
        // Example: three candidates with retryCount 90, 50 and 85, checked as yes, no, yes, give
        // highConfidence 2 and selected 2 out of 3.
        for (SelectionState3 proposal : selectedProposals) {
            if (proposal == null) {
                continue;
            }

            ChannelSettings pc = proposal.item;

            if (isHighConfidence(pc)) {
                highConfidence++;
            }
            if (proposal.selected && isMatchCandidate(pc)) {
                selected++;
            }
        }

        summaryView.setText(getString(
                R.string.epg_channel_assignment_group_auto_summary_format,
                highConfidence,
                selectedProposals.size(),
                selected
        ));

        emptyView.setVisibility(selectedProposals.isEmpty() ? View.VISIBLE : View.GONE);
        acceptAllButton.setEnabled(!loading && highConfidence > 0);

        // Apply stays usable with nothing checked as long as a fixed source id is still found in
        // playlists.
        applySelectedButton.setEnabled(!loading && (selected > 0 || validatePlaylist(fixedPlaylistId) > 0L));
        updateFixedSourceLabel();
    }

    public final void updateFixedSourceLabel() {
        if (fixedSourceButton == null) {
            return;
        }

        // Storing the validated id keeps fixedPlaylistId at -1 once its playlist is no longer
        // listed.
        fixedPlaylistId = validatePlaylist(fixedPlaylistId);
        if (fixedPlaylistId <= 0L) {
            fixedSourceButton.setText(R.string.epg_channel_assignment_group_auto_fixed_source_none);
            return;
        }

        String shortLabel = null;
        for (PairingOptions playlist : playlists) {
            if (playlist == null || playlist.expiresAt == null || playlist.expiresAt != fixedPlaylistId) {
                continue;
            }

            // The label prefers the trimmed sourceDeviceId, then requestedBy; a value containing
            // "://" or an empty one is replaced with the default name built from the id with
            // prefix "EPG ", and any other value is cut to 16 characters.
            shortLabel = playlist.sourceDeviceId != null ? playlist.sourceDeviceId.trim() : "";
            if (TextUtils.isEmpty(shortLabel)) {
                shortLabel = playlist.requestedBy != null ? playlist.requestedBy.trim() : "";
            }
            if (!TextUtils.isEmpty(shortLabel) && shortLabel.contains("://")) {
                shortLabel = StringUtils.defaultName(fixedPlaylistId, "EPG ");
            }
            if (TextUtils.isEmpty(shortLabel)) {
                shortLabel = StringUtils.defaultName(fixedPlaylistId, "EPG ");
            } else {
                shortLabel = ellipsize(16, shortLabel);
            }
            break;
        }

        // The default name is also used when no playlist matched, although validation above
        // already found one.
        if (TextUtils.isEmpty(shortLabel)) {
            shortLabel = StringUtils.defaultName(fixedPlaylistId, "EPG ");
        }

        fixedSourceButton.setText(getString(
                R.string.epg_channel_assignment_group_auto_fixed_source_format,
                shortLabel
        ));
    }

    public final long validatePlaylist(long playlistId) {
        // Returns the id itself when a playlist entry's expiresAt equals it, and -1 for
        // non-positive or unknown ids.
        if (playlistId <= 0L) {
            return -1L;
        }

        for (PairingOptions playlist : playlists) {
            if (playlist == null || playlist.expiresAt == null || playlist.expiresAt != playlistId) {
                continue;
            }

            return playlistId;
        }

        return -1L;
    }

    public static String ellipsize(int maxChars, @NonNull String value) {
        // Example: with maxChars 16 and a 20-character value, the first 13 characters are trimmed
        // and "..." is appended; if those 13 characters trim to empty, the first character is used
        // instead.
        if (maxChars <= 3 || value.length() <= maxChars) {
            return value;
        }

        int end = Math.max(1, maxChars - 3);
        String trimmed = value.substring(0, end).trim();
        return StringUtils.appendEllipsis(trimmed.isEmpty() ? value.substring(0, 1) : trimmed, "...");
    }

    public static boolean isHighConfidence(@NonNull ChannelSettings pc) {
        return isMatchCandidate(pc) && pc.retryCount >= CONFIDENCE_RETRY_THRESHOLD;
    }

    public static boolean hasUsableSource(@NonNull ChannelSettings item) {
        // A usable source needs a positive timeout and a non-empty sanitized subtitleTrack.
        return item.timeout > 0L
                && !TextUtils.isEmpty(AppUtils.sanitizeOrEmpty(item.subtitleTrack));
    }

    public static boolean hasName(@NonNull ChannelSettings pc) {
        return !TextUtils.isEmpty(AppUtils.sanitizeOrEmpty(pc.audioTrack));
    }

    public static boolean isMatchCandidate(@NonNull ChannelSettings pc) {
        // Candidates need a usable source and must not have a non-empty sanitized audioTrack equal
        // to the sanitized subtitleTrack; for example, both equal to "abc" rejects the proposal.
        if (!hasUsableSource(pc)) return false;
        else if (hasUsableSource(pc)) {
            final String sp = AppUtils.sanitizeOrEmpty(
                    pc.audioTrack
            );

            final String ss = AppUtils.sanitizeOrEmpty(
                    pc.subtitleTrack
            );

            if (!TextUtils.isEmpty(sp) && TextUtils.equals(sp, ss))
                return false;
        }


        return true;
    }

    @NonNull
    public static ChannelSettings copyProposal(@NonNull ChannelSettings source) {
        ChannelSettings copy = new ChannelSettings();

        copy.quality = source.quality;
        // Null language and cookies become empty strings in the copy; the other fields are
        // assigned directly.
        copy.language = source.language != null ? source.language : "";
        copy.audioTrack = source.audioTrack;
        copy.subtitleTrack = source.subtitleTrack;
        copy.bufferSize = source.bufferSize;
        copy.retryCount = source.retryCount;
        copy.timeout = source.timeout;
        copy.userAgent = source.userAgent;
        copy.aspectMode = source.aspectMode;
        copy.referrer = source.referrer;
        copy.cookies = source.cookies != null ? source.cookies : "";

        return copy;
    }

    /** Same as ellipsize: value cut to maxChars, ending with "...". */
    public static String truncate(int maxChars, String value) {
        return ellipsize(maxChars, value);
    }

    /** The hosting screen when it opens channel editors (an AssignmentListHost), else null. */
    public final app.ui.AssignmentListHost findAssignmentHost() {
        return getActivity() instanceof app.ui.AssignmentListHost ? (app.ui.AssignmentListHost) getActivity() : null;
    }
}
