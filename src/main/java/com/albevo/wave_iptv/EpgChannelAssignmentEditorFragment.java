/*
 * Edits how one local channel of a playlist is matched to EPG guide data: a main tvg-id, an
 * optional preferred source with a strict-mode switch, per-source tvg-id overrides with enable
 * toggles, and a list of automatically found candidates that can be applied. onCreate reads the
 * user, playlist and channel ids from the arguments, and onViewCreated binds the views, installs
 * listeners and calls startLoad, which shows the busy overlay and runs EpgLoadTask on the
 * single-thread executor. The editor state is serialized by buildSnapshot and compared with
 * savedSnapshot, and hasSnapshot marks whether a saved state exists yet. saveThen turns the
 * current fields into an EpgLookupRequest for EpgSaveTask. searchToken is incremented to supersede
 * searches, pendingFuture is cancelled under lock, and runOnUi posts work back only while the
 * fragment is attached.
 */
package com.albevo.wave_iptv;


import app.callbacks.CallbackAdapter;

import app.mediator.EpgLookupRequest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.h_2;

import app.lookup.DeviceRecord;
import app.lookup.MixedRecord;
import app.lookup.TimedFlag;
import app.lookup.ChannelMappingRow;
import app.lookup.EpgMatchRepository;

import app.ui.EpgClickListener;
import app.ui.EpgLoadTask;
import app.ui.EpgSaveTask;
import app.ui.EpgFocusTask;
import app.ui.KeyEventHandler;
import app.ui.ViewActionRunnable;
import app.ui.EpgAssignmentClickListener;
import app.ui.ViewUpdateTask;
import app.ui.TvgIdTextWatcher;
import app.ui.EditorActionListener;
import app.ui.ActivityHost;
import app.ui.MappingRowState;
import app.ui.MultiFocusListener;
import app.ui.UiTaskRunnable;
import app.ui.ViewHolderCheckListener;

import app.util.AppUtils;

import com.apollogroup.tvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class EpgChannelAssignmentEditorFragment extends Fragment {

    /**
     * Debounce window for requestFocusSafely: a second request for the same view id within 180 ms
     * of the last accepted one is ignored.
     */
    private static final long ACTIVE_CLICK_IGNORE_MS = 180L;

    /**
     * Only the first 32 non-null candidates are folded into the change-detection key in
     * renderAutoCandidates. Rendering itself walks the whole list.
     */
    private static final int SEARCH_LIMIT = 32;

    /**
     * Single thread, so load and save tasks submitted here run one after another in submission
     * order. It is shut down in onDestroy and not recreated.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Second single-thread executor, shut down together with executor in onDestroy.
     */
    public final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();

    /**
     * Monitor guarding pendingFuture, so cancel-and-clear in cancelPendingTask is atomic.
     */
    public final Object lock = new Object();

    /**
     * Created in onViewCreated with the application context, only after the id checks pass.
     */
    public EpgMatchRepository repository;

    /**
     * Defaults to -1. onViewCreated closes the host activity unless this, playlistId and
     * localChannelId are all positive.
     */
    public long userId = -1L;

    public long playlistId = -1L;

    public int localChannelId = -1;

    public String legacyEpgUrl;

    /**
     * Record being edited. While it is null, saveThen does nothing and lookupChannelName returns
     * "". Its payload holds ChannelMappingRow entries and its label is passed on as the old tvg-id
     * in applyAutoCandidate.
     */
    public MixedRecord mixedRecord;

    /**
     * Background work that cancelPendingTask interrupts. Reads and writes go through lock.
     */
    public Future pendingFuture;

    public View loadingOverlay;

    public TextView channelNameView;

    public TextView tvgIdView;

    public TextView preferredSourceValue;

    public LinearLayout preferredSourcePicker;

    public View focusedView;

    public SwitchCompat strictModeSwitch;

    public EditText quickTvgIdInput;

    public EditText candidateSearchInput;

    public View searchToggle;

    public Button autoSearchButton;

    public LinearLayout autoCandidatesContainer;

    public View candidateLoadingIndicator;

    public LinearLayout sourceMappingsContainer;

    public Button backButton;

    public Button openGeneralListButton;

    public Button epgSourcesButton;

    public boolean busyFlag;

    /**
     * Set to true by saveThen just before EpgSaveTask is queued. While true, further saves and
     * scheduled searches are refused and refreshState keeps the strict switch disabled.
     */
    public boolean saving;

    /**
     * Whether the root window insets reported this type as visible when the view was created.
     */
    public boolean imeInsetsVisible;

    /**
     * Set to true by requestFocusSafely, set to the caller's flag by releaseFocus, and cleared
     * with focusedView in onDestroyView.
     */
    public boolean focusVisible;

    public boolean focusRequested;

    /**
     * Snapshot of the last loaded or saved state. buildSnapshot output is compared against it to
     * decide whether anything changed.
     */
    public String savedSnapshot;

    /**
     * False until a record is bound. While false, scheduleSearch and refreshState do nothing, and
     * saveThen treats the editor as unchanged.
     */
    public boolean hasSnapshot;

    public long lastClickTime;

    public int lastFocusId = -1;

    /**
     * A value of 0 or less means no preferred source. updatePreferredSourceLabel resets it to -1
     * when the matching row is disabled or missing, and the strict switch is enabled only while it
     * is positive.
     */
    public long preferredSourceId = -1L;

    public final ArrayList pendingRows = new ArrayList();

    /**
     * One MappingRowState per source row. setBusy, buildSnapshot, saveThen and applyAutoCandidate
     * all walk it in list order.
     */
    public final ArrayList rowStates = new ArrayList();

    /**
     * Key of the candidate list currently rendered. It is cleared in onDestroyView so a recreated
     * view rebuilds its list.
     */
    public String lastListKey;

    public String lastSearchQuery;

    /**
     * Incremented by startLoad and onDestroyView without scheduling anything, and by
     * scheduleSearch, which hands the new value to the ViewUpdateTask it creates.
     */
    public int searchToken;

    /**
     * Debounced search posted on candidateSearchInput. It is removed before a new one is posted
     * and whenever a load starts or the view is destroyed.
     */
    public ViewUpdateTask pendingSearch;

    /**
     * Null becomes "" so callers can build keys and labels without null checks.
     */
    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Strings of up to 16 chars are returned unchanged. Longer ones keep their first 13 chars,
     * trimmed, plus "...". For example, "Sports Channel HD Plus" (22 chars) becomes "Sports
     * Channe...". If those 13 chars are all whitespace, the first char is kept instead. The input
     * must be non-null.
     */
    public static String shortenLabel(String str) {
        if (str.length() <= 16) {
            return str;
        }
        String strTrim = str.substring(0, Math.max(1, 13)).trim();
        if (strTrim.isEmpty()) {
            strTrim = str.substring(0, 1);
        }
        return app.sync.StringUtils.appendEllipsis(strTrim, "...");
    }

    /**
     * Resets the view to transparent and 12 px lower before making it visible, so each call
     * replays the full 250 ms decelerating slide-in.
     */
    public static void fadeIn(View view) {
        view.setAlpha(0.0f);
        view.setTranslationY(12.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).translationY(0.0f).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Fades out while moving up 8 px over 200 ms, then hands the view to ViewActionRunnable when
     * the animation ends.
     */
    public static void fadeOut(View view) {
        view.animate().alpha(0.0f).translationY(-8.0f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new ViewActionRunnable(view, 0)).start();
    }

    /**
     * While loading, the candidate list disappears at once and the indicator fades in. When
     * loading ends, the indicator fades out and the list fades back in. Missing views are skipped.
     */
    public final void setCandidateLoading(boolean isLoading) {
        if (isLoading) {
            if (autoCandidatesContainer != null) autoCandidatesContainer.setVisibility(View.GONE);
            if (candidateLoadingIndicator != null) fadeIn(candidateLoadingIndicator);
        } else {
            if (candidateLoadingIndicator != null) fadeOut(candidateLoadingIndicator);
            if (autoCandidatesContainer != null) fadeIn(autoCandidatesContainer);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3001 with RESULT_OK reloads the assignment. Cancelled or unrelated
        // results leave the editor as it is.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            startLoad();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every id keeps its -1 default, which onViewCreated then rejects.
        Bundle args = getArguments();
        if (args != null) {
            this.userId = args.getLong("arg_user_id", -1L);
            this.playlistId = args.getLong("arg_playlist_id", -1L);
            this.legacyEpgUrl = args.getString("arg_legacy_epg_url");
            this.localChannelId = args.getInt("arg_local_channel_id", -1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_editor, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any id of 0 or less, or a detached fragment, closes the host activity and skips all
        // binding, so no load is started.
        if (this.userId <= 0 || this.playlistId <= 0 || this.localChannelId <= 0 || getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
            return;
        }
        this.repository = new EpgMatchRepository(requireContext().getApplicationContext());
        this.loadingOverlay = view.findViewById(R.id.loadingOverlayEditorAssignment);
        this.channelNameView = (TextView) view.findViewById(R.id.tvDialogAssignmentChannelName);
        this.tvgIdView = (TextView) view.findViewById(R.id.tvDialogAssignmentChannelTvgId);
        this.preferredSourceValue = (TextView) view.findViewById(R.id.tvPreferredSourceValue);
        this.preferredSourcePicker = (LinearLayout) view.findViewById(R.id.layoutPreferredSourcePicker);
        this.strictModeSwitch = (SwitchCompat) view.findViewById(R.id.switchStrictMode);
        this.quickTvgIdInput = (EditText) view.findViewById(R.id.etQuickReassignTvgId);
        this.candidateSearchInput = (EditText) view.findViewById(R.id.etAutoCandidateSearch);
        this.searchToggle = view.findViewById(R.id.btnSearchCandidatesToggle);
        this.autoSearchButton = (Button) view.findViewById(R.id.btnAutoSearchMapping);
        this.autoCandidatesContainer = (LinearLayout) view.findViewById(R.id.containerAutoCandidates);
        this.candidateLoadingIndicator = view.findViewById(R.id.candidateLoadingIndicator);
        this.sourceMappingsContainer = (LinearLayout) view.findViewById(R.id.containerSourceMappings);
        this.backButton = (Button) view.findViewById(R.id.btnEditorBack);
        this.openGeneralListButton = (Button) view.findViewById(R.id.btnEditorOpenGeneralList);
        this.epgSourcesButton = (Button) view.findViewById(R.id.btnEditorEpgSources);
        // The IME state is taken from the current insets first. The listener installed next and
        // the forced requestApplyInsets then make it receive insets right away.
        WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(view);
        this.imeInsetsVisible = insets != null && insets.isVisible(8);
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackAdapter(this, 28));
        androidx.core.view.ViewCompat.requestApplyInsets(view);
        this.backButton.setOnClickListener(new EpgClickListener(this, 0));
        this.openGeneralListButton.setOnClickListener(new EpgClickListener(this, 1));
        Button button3 = this.epgSourcesButton;
        // The EPG sources button is optional in the layout. It is the only button here that is
        // null-checked, both here and in setBusy.
        if (button3 != null) {
            button3.setOnClickListener(new EpgClickListener(this, 2));
        }
        // The search field is given its focus, key and editor listeners before the text watchers
        // are added.
        setupSearchInput(this.candidateSearchInput);
        this.quickTvgIdInput.addTextChangedListener(new TvgIdTextWatcher(this, 0));
        this.candidateSearchInput.addTextChangedListener(new TvgIdTextWatcher(this, 1));
        this.searchToggle.setOnClickListener(new EpgClickListener(this, 3));
        this.autoSearchButton.setOnClickListener(new EpgClickListener(this, 4));
        this.strictModeSwitch.setOnCheckedChangeListener(new ViewHolderCheckListener(this, 1));
        // Must run last: startLoad calls setBusy, which dereferences the buttons, inputs, switch
        // and picker bound above.
        startLoad();
    }

    @Override
    public final void onDestroyView() {
        // The insets listener is detached so it holds no reference to this fragment after its view
        // is gone.
        View rootView = getView();
        if (rootView != null) {
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
        }
        focusedView = null;
        focusVisible = false;
        super.onDestroyView();
        // Clearing hasSnapshot and incrementing searchToken make refreshState and scheduleSearch
        // no-ops until a new view binds a record. Clearing lastListKey forces the next candidate
        // list to rebuild.
        hasSnapshot = false;
        searchToken++;
        cancelPendingTask();
        lastListKey = null;
        lastSearchQuery = null;
        if (this.candidateSearchInput != null && pendingSearch != null) {
            this.candidateSearchInput.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running task and drops queued ones. The executors are final
        // and never recreated, so this instance cannot load or save again.
        cancelPendingTask();
        this.executor.shutdownNow();
        this.secondaryExecutor.shutdownNow();
    }

    /**
     * Does nothing unless the fragment is attached. The same intent, carrying playlistId, is sent
     * through LocalBroadcastManager and as an ordinary broadcast. Any exception from either send
     * is swallowed.
     */
    public final void broadcastEpgUpdated() {
        if (!isAdded()) {
            return;
        }
        try {
            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
            intent.putExtra("extra_epg_playlist_id", playlistId);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            requireContext().sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Remembers the field in editText and forces it focusable with a visible cursor.
     * setShowSoftInputOnFocus is wrapped because a failure there must not stop the listeners from
     * being installed.
     */
    public final void setupSearchInput(EditText editText) {
        this.editText = editText;
        // One-element array, initially holding null, handed to the focus listener as a slot shared
        // across its calls.
        final Runnable[] checkRunnable = {null};
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        try {
            editText.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }
        editText.setOnClickListener(new EpgClickListener(this, 5));
        editText.setOnFocusChangeListener(new MultiFocusListener(this, checkRunnable, 2));
        editText.setOnKeyListener(new KeyEventHandler(this, 7));
        editText.setOnEditorActionListener(new EditorActionListener(this, 2));
    }

    /**
     * Accepts a request unless it is for the same view id within ACTIVE_CLICK_IGNORE_MS. For
     * example, requests on one id at uptime 1000 and 1100 ms keep only the first (100 < 180),
     * while one at 1200 ms passes. A request on a different id passes at once. EditText cursors
     * are moved to the end, and EpgFocusTask follows 120 ms later.
     */
    public final void requestFocusSafely(final View view) {
        long now = android.os.SystemClock.uptimeMillis();
        int id = view.getId();
        // Ignore repeated focus requests on the same view in quick succession
        if (id == lastFocusId && now - lastClickTime < ACTIVE_CLICK_IGNORE_MS) {
            return;
        }
        focusedView = view;
        focusVisible = true;
        lastClickTime = now;
        lastFocusId = id;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setCursorVisible(true);
            if (editText.getText() != null) {
                editText.setSelection(editText.getText().length());
            }
        }
        view.postDelayed(new EpgFocusTask(this, view, 0), 120L);
    }

    public final void startLoad() {
        // hasSnapshot is cleared first so edits made while loading are not compared against the
        // old state. Any debounced search is cancelled and superseded before the load task is
        // queued.
        hasSnapshot = false;
        searchToken++;
        cancelPendingTask();
        lastSearchQuery = null;
        if (this.candidateSearchInput != null && pendingSearch != null) {
            this.candidateSearchInput.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        setBusy(true);
        this.executor.execute(new EpgLoadTask(this, 4));
    }

    /**
     * The first non-null row whose sourceId equals preferredSourceId decides the label. If that
     * row is enabled, its name is shown, or its url when the name is empty. If it is disabled, or
     * no row matches, the preference is reset to -1 and "none" is shown.
     */
    public final void updatePreferredSourceLabel(List list) {
        if (this.preferredSourceId <= 0) {
            this.preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
            return;
        }
        for (ChannelMappingRow mapping : (List<ChannelMappingRow>) list) {
            if (mapping != null && mapping.sourceId == this.preferredSourceId) {
                if (mapping.enabled) {
                    this.preferredSourceValue.setText(!TextUtils.isEmpty(mapping.name) ? mapping.name : mapping.url);
                    return;
                } else {
                    this.preferredSourceId = -1L;
                    this.preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
                    return;
                }
            }
        }
        this.preferredSourceId = -1L;
        this.preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
    }

    /**
     * The overlay is shown while busy and gone otherwise. The strict switch also requires a
     * preferred source, and each row's input and toggle also require rowState.sourceEnabled. Only
     * the overlay and the EPG sources button may be null.
     */
    public final void setBusy(boolean busy) {
        View view;
        int i = 8;
        if (this.loadingOverlay != null) {
            View overlay = this.loadingOverlay;
            if (busy) {
                i = 0;
            }
            overlay.setVisibility(i);
        }
        this.backButton.setEnabled(!busy);
        this.openGeneralListButton.setEnabled(!busy);
        if (this.epgSourcesButton != null) {
            this.epgSourcesButton.setEnabled(!busy);
        }
        this.candidateSearchInput.setEnabled(!busy);
        this.autoSearchButton.setEnabled(!busy);
        this.searchToggle.setEnabled(!busy);
        this.strictModeSwitch.setEnabled(!busy && this.preferredSourceId > 0);
        this.preferredSourcePicker.setEnabled(!busy);
        Iterator it = this.rowStates.iterator();
        while (it.hasNext()) {
            MappingRowState rowState = (MappingRowState) it.next();
            rowState.tvgIdInput.setEnabled(!busy && rowState.sourceEnabled);
            view = rowState.enabledToggle;
            boolean rowEnabled = !busy && rowState.sourceEnabled;
            view.setEnabled(rowEnabled);
        }
    }

    public final void scheduleSearch(boolean immediate, boolean fromUser) {
        int cursor;
        // Nothing is scheduled before a record is bound or while a save runs.
        if (this.candidateSearchInput == null || !this.hasSnapshot || this.saving) {
            return;
        }
        // The background task and any previously posted search are cancelled, so at most one
        // debounced search is pending.
        cancelPendingTask();
        if (pendingSearch != null) {
            this.candidateSearchInput.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        // The incremented token marks this search as the newest.
        int token = ++searchToken;
        String query = trimOrEmpty(this.candidateSearchInput != null && this.candidateSearchInput.getText() != null ? this.candidateSearchInput.getText().toString() : "");
        pendingSearch = new ViewUpdateTask(this, token, fromUser, 0);
        // Debounce: run at once if asked, otherwise wait a little shorter for longer queries
        if (immediate) {
            cursor = 0;
        } else if (query.length() >= 2) {
            cursor = 120;
        } else {
            cursor = 180;
        }
        this.candidateSearchInput.postDelayed(pendingSearch, (long) cursor);
    }

    public final void saveThen(h_2 callback) {
        // With no record, or while a save runs, the call returns without running the callback.
        if (this.mixedRecord == null || this.saving) {
            return;
        }
        // Unbound or unchanged state counts as no changes, and the callback runs at once with
        // nothing saved.
        boolean noChanges = !this.hasSnapshot || TextUtils.equals(this.savedSnapshot, buildSnapshot());
        if (noChanges) {
            if (callback != null) {
                callback.run();
                return;
            }
            return;
        }
        EpgLookupRequest request = null;
        if (this.mixedRecord != null) {
            request = new EpgLookupRequest();
            request.sourceMappings = new ArrayList<>();
            request.snapshot = "";
            long sourceId = this.preferredSourceId;
            Long preferred;
            if (sourceId > 0L) {
                preferred = sourceId;
            } else {
                preferred = null;
            }
            request.preferredSourceId = preferred;
            // Strict mode is sent only together with a preferred source, even if the switch is
            // checked.
            request.strictMode = preferred != null && this.strictModeSwitch.isChecked();
            request.tvgId = AppUtils.sanitizeOrEmpty(this.quickTvgIdInput.getText() != null ? this.quickTvgIdInput.getText().toString() : null);
            request.sourceMappings = new ArrayList<>(this.rowStates.size());
            for (MappingRowState rowState : (ArrayList<MappingRowState>) this.rowStates) {
                TimedFlag mapping = new TimedFlag();
                mapping.sourceId = rowState.sourceId;
                EditText input = rowState.tvgIdInput;
                String text = input.getText() != null ? input.getText().toString() : null;
                String trimmed;
                // Blank or whitespace-only overrides are sent as null, not as an empty string.
                if (text == null || (trimmed = text.trim()).isEmpty()) {
                    trimmed = null;
                }
                mapping.tvgIdOverride = trimmed;
                mapping.enabled = rowState.enabledToggle.isChecked();
                ((ArrayList) request.sourceMappings).add(mapping);
            }
            // The request carries the snapshot of exactly the state being sent.
            request.snapshot = buildSnapshot();
        }
        if (request == null) {
            return;
        }
        // Pending work is cancelled and the keyboard is hidden on both fields before saving is set
        // and the save is queued, so no search starts against half-saved state.
        cancelPendingTask();
        releaseFocus(this.quickTvgIdInput, false);
        releaseFocus(this.candidateSearchInput, false);
        this.saving = true;
        setBusy(true);
        this.executor.execute(new EpgSaveTask(this, request, callback, 0));
    }

    // Serialized editor state, compared against the saved one to detect changes
    public final String buildSnapshot() {
        // Format is "<tvg-id>|<preferred id or -1>|<1 or 0 for strict>|", followed for each
        // non-null row by "<sourceId>=<override>:<1 or 0>;". For example, preferred id 0 writes
        // -1. Rows are written in rowStates order, so the same rows in a different order compare
        // as changed.
        StringBuilder snapshot = new StringBuilder();
        snapshot.append(AppUtils.sanitizeOrEmpty(this.quickTvgIdInput.getText() != null ? this.quickTvgIdInput.getText().toString() : null)).append('|');
        long sourceId = this.preferredSourceId;
        snapshot.append(sourceId > 0 ? sourceId : -1L).append('|');
        snapshot.append(this.strictModeSwitch.isChecked() ? '1' : '0').append('|');
        Iterator it = this.rowStates.iterator();
        while (it.hasNext()) {
            MappingRowState rowState = (MappingRowState) it.next();
            if (rowState != null) {
                String text = rowState.tvgIdInput.getText() != null ? rowState.tvgIdInput.getText().toString() : null;
                String trimmed;
                if (text == null || (trimmed = text.trim()).isEmpty()) {
                    trimmed = null;
                }
                snapshot.append(rowState.sourceId).append('=').append(AppUtils.sanitizeOrEmpty(trimmed)).append(':').append(rowState.enabledToggle.isChecked() ? '1' : '0').append(';');
            }
        }
        return snapshot.toString();
    }

    public final ActivityHost getActivityHost() {
        // Returns null when the host activity does not implement ActivityHost.
        return getActivity() instanceof ActivityHost ? (ActivityHost) getActivity() : null;
    }

    public final void cancelPendingTask() {
        synchronized (this.lock) {
            Future future = this.pendingFuture;
            if (future != null) {
                // cancel(true) may interrupt a running task. The field is cleared so a second call
                // is a no-op.
                future.cancel(true);
                this.pendingFuture = null;
            }
        }
    }

    public final void runOnUi(Runnable runnable) {
        Activity activity;
        // The runnable is silently dropped when the fragment is detached or the activity is
        // finishing or destroyed. Otherwise it runs wrapped in UiTaskRunnable.
        if (isAdded() && (activity = getActivity()) != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new UiTaskRunnable(this, runnable, 8));
        }
    }

    /**
     * Records the view as focused with the given visibility flag and hides the keyboard twice,
     * through InputMethodManager and through the window insets controller. The view keeps its
     * focus, and only the text cursor is hidden.
     */
    public final void releaseFocus(View view, boolean showFocus) {
        focusedView = view;
        focusVisible = showFocus;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (isAdded() && getActivity() != null && getActivity().getWindow() != null) {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getActivity().getWindow(), view);
            controller.hide(WindowInsetsCompat.Type.ime());
        }
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
    }

    /**
     * Scans mixedRecord.payload for rows whose sourceId matches and returns the first non-empty
     * trimmed name, else the trimmed url. A match with both blank lets the scan continue. Returns
     * "" for ids of 0 or less or when nothing matches. Matching rows must have non-null name and
     * url.
     */
    public final String lookupChannelName(long channelId) {
        String trimmed;
        if (channelId <= 0 || this.mixedRecord == null || this.mixedRecord.payload == null) {
            return "";
        }
        for (ChannelMappingRow mapping : (ArrayList<ChannelMappingRow>) this.mixedRecord.payload) {
            if (mapping != null && mapping.sourceId == channelId) {
                trimmed = mapping.name.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    return trimmed;
                }
                trimmed = mapping.url.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    return trimmed;
                }
            }
        }
        return "";
    }

    public final void applyAutoCandidate(DeviceRecord candidate, boolean sourceMappingsFirst) {
        // An empty sanitized tvg-id only shows a toast, and nothing is changed or saved.
        String finalTvgId = AppUtils.sanitizeOrEmpty(candidate.tvgId);
        if (TextUtils.isEmpty(finalTvgId)) {
            AppUtils.makeToast(requireContext(), getString(R.string.epg_channel_assignment_dialog_auto_no_candidate), 0).show();
            return;
        }
        // The old tvg-id is read from the record before any field is overwritten, so the callback
        // receives both the new and the previous value.
        String oldTvgId = this.mixedRecord == null ? null : AppUtils.sanitizeOrEmpty(this.mixedRecord.label);
        this.quickTvgIdInput.setText(finalTvgId);
        this.quickTvgIdInput.setSelection(finalTvgId.length());
        Iterator it = this.rowStates.iterator();
        while (it.hasNext()) {
            MappingRowState rowState = (MappingRowState) it.next();
            // Only rows whose source is enabled take the new tvg-id; disabled rows keep theirs.
            if (rowState != null && rowState.sourceEnabled) {
                rowState.tvgIdInput.setText(finalTvgId);
            }
        }
        // If mixedRecord is null, saveThen returns at once, so the fields change but nothing is
        // saved and the callback never runs.
        saveThen(new h_2(this, sourceMappingsFirst, finalTvgId, oldTvgId, 1));
    }

    public final void renderAutoCandidates(List<DeviceRecord> list) {
        String listKey;
        // The key joins each candidate's tvg-id, source, score, match data, evidence and every
        // positive source id and non-empty name, so any visible difference produces a new key. An
        // empty or null list gets the fixed key "empty".
        if (list == null || list.isEmpty()) {
            listKey = "empty";
        } else {
            StringBuilder builder = new StringBuilder();
            int end = 0;
            for (DeviceRecord candidate : list) {
                if (candidate == null) {
                    continue;
                }
                builder.append(AppUtils.sanitizeOrEmpty(candidate.tvgId));
                builder.append(':');
                builder.append(candidate.sourceId);
                builder.append(':');
                builder.append(trimOrEmpty(candidate.sourceName));
                builder.append(':');
                builder.append(candidate.score);
                builder.append(':');
                builder.append(candidate.matchCount);
                builder.append(':');
                builder.append(candidate.matchType);
                builder.append(':');
                builder.append(trimOrEmpty(candidate.channelEvidence));
                builder.append(';');
                if (candidate.sourceIds != null) {
                    Iterator iterator = candidate.sourceIds.iterator();
                    while (iterator.hasNext()) {
                        Long id = (Long) iterator.next();
                        if (id != null && id > 0) {
                            builder.append('#').append(id.longValue());
                        }
                    }
                }
                if (candidate.sourceNames != null) {
                    Iterator iterator = candidate.sourceNames.iterator();
                    while (iterator.hasNext()) {
                        String url = (String) iterator.next();
                        if (!TextUtils.isEmpty(url)) {
                            builder.append('~').append(trimOrEmpty(url));
                        }
                    }
                }
                builder.append('|');
                // Counts only non-null candidates. After 32 the key stops growing, so a change
                // only beyond that point keeps the old key.
                if (++end >= SEARCH_LIMIT) {
                    break;
                }
            }
            listKey = builder.toString();
        }
        // Skip rebuilding the views when the candidates have not changed
        if (TextUtils.equals(listKey, lastListKey)) {
            return;
        }
        lastListKey = listKey;
        this.autoCandidatesContainer.removeAllViews();
        // An empty result shows a single "no candidate" line instead of cards.
        if (list == null || list.isEmpty()) {
            TextView emptyText = new TextView(requireContext());
            emptyText.setText(R.string.epg_channel_assignment_dialog_auto_no_candidate);
            emptyText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_secondary));
            emptyText.setTextSize(12.0f);
            this.autoCandidatesContainer.addView(emptyText);
            return;
        }
        for (DeviceRecord candidate : list) {
            String tvgId = candidate != null ? AppUtils.sanitizeOrEmpty(candidate.tvgId) : null;
            // Candidates without a tvg-id get no card, though they still count in the key.
            if (!TextUtils.isEmpty(tvgId)) {
                LinearLayout candidateLayout = new LinearLayout(requireContext());
                candidateLayout.setOrientation(LinearLayout.VERTICAL);
                candidateLayout.setBackgroundResource(R.drawable.epg_switch_row_bg);
                int padH = dp(12);
                int padV = dp(10);
                candidateLayout.setPadding(padH, dp(10), padH, padV);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.bottomMargin = dp(8);
                candidateLayout.setLayoutParams(layoutParams);
                TextView titleView = new TextView(requireContext());
                titleView.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_primary));
                titleView.setTextSize(13.0f);
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                titleView.setText(getString(R.string.epg_channel_assignment_dialog_auto_apply_confirm, tvgId));
                candidateLayout.addView(titleView);
                LinearLayout chipsLayout = new LinearLayout(requireContext());
                chipsLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(-2, -2);
                chipsParams.topMargin = dp(6);
                chipsLayout.setLayoutParams(chipsParams);
                // LinkedHashSet drops duplicate chip labels and keeps first-seen order.
                Set displayLabels = new LinkedHashSet();
                if (candidate != null) {
                    List mappings = candidate.sourceIds == null ? new ArrayList() : candidate.sourceIds;
                    List channelIds = candidate.sourceNames == null ? new ArrayList() : candidate.sourceNames;
                    // sourceIds and sourceNames are paired by index up to the longer list. A blank
                    // name falls back to the record's name for that id, then to defaultName(id,
                    // "EPG ").
                    int itemCount = Math.max(mappings.size(), channelIds.size());
                    for (int i = 0; i < itemCount; i++) {
                        long mappingId = i < mappings.size() && mappings.get(i) != null ? ((Long) mappings.get(i)).longValue() : -1L;
                        String currChannelLabel = i < channelIds.size() ? trimOrEmpty((String) channelIds.get(i)) : "";
                        if (TextUtils.isEmpty(currChannelLabel) && mappingId > 0) {
                            currChannelLabel = lookupChannelName(mappingId);
                        }
                        if (TextUtils.isEmpty(currChannelLabel) && mappingId > 0) {
                            currChannelLabel = app.sync.StringUtils.defaultName(mappingId, "EPG ");
                        }
                        if (!TextUtils.isEmpty(currChannelLabel)) {
                            displayLabels.add(shortenLabel(currChannelLabel));
                        }
                    }
                    // When no pair produced a label, a single chip is built from the candidate's
                    // own sourceId via lookupChannelName, then sourceName, then "EPG " plus the id
                    // when positive.
                    if (displayLabels.isEmpty()) {
                        String label = lookupChannelName(candidate.sourceId);
                        if (TextUtils.isEmpty(label)) {
                            label = trimOrEmpty(candidate.sourceName);
                        }
                        if (TextUtils.isEmpty(label) && candidate.sourceId > 0) {
                            label = "EPG " + candidate.sourceId;
                        }
                        if (!TextUtils.isEmpty(label)) {
                            displayLabels.add(shortenLabel(label));
                        }
                    }
                }
                List displayLabelsList = new ArrayList(displayLabels);
                for (int i = 0; i < displayLabelsList.size(); i++) {
                    String chipLabel = (String) displayLabelsList.get(i);
                    if (!TextUtils.isEmpty(chipLabel)) {
                        TextView chip = new TextView(requireContext());
                        chip.setText(chipLabel);
                        chip.setTextSize(10.0f);
                        chip.setTypeface(chip.getTypeface(), Typeface.BOLD);
                        chip.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_secondary));
                        chip.setBackgroundResource(R.drawable.epg_assignment_chip_neutral);
                        // Only chips after the first get a 6 dp left margin.
                        if (i > 0) {
                            LinearLayout.LayoutParams chipItemParams = new LinearLayout.LayoutParams(-2, -2);
                            chipItemParams.leftMargin = dp(6);
                            chip.setLayoutParams(chipItemParams);
                        }
                        chipsLayout.addView(chip);
                    }
                }
                if (chipsLayout.getChildCount() > 0) {
                    candidateLayout.addView(chipsLayout);
                }
                // The evidence line always appears, with a "none" text when the candidate has no
                // evidence.
                String channelsLabel = trimOrEmpty(candidate != null ? candidate.channelEvidence : null);
                TextView channelsText = new TextView(requireContext());
                channelsText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_secondary));
                channelsText.setTextSize(11.0f);
                channelsText.setPadding(0, dp(4), 0, 0);
                if (!TextUtils.isEmpty(channelsLabel)) {
                    channelsText.setText(getString(R.string.epg_channel_assignment_dialog_candidate_channels_format, channelsLabel));
                } else {
                    channelsText.setText(R.string.epg_channel_assignment_dialog_candidate_channels_none);
                }
                candidateLayout.addView(channelsText);
                LinearLayout buttonsLayout = new LinearLayout(requireContext());
                buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-2, -2);
                buttonsParams.topMargin = dp(8);
                buttonsLayout.setLayoutParams(buttonsParams);
                Button applyButton = new Button(requireContext());
                applyButton.setLayoutParams(new LinearLayout.LayoutParams(-2, dp(34)));
                applyButton.setBackgroundResource(R.drawable.epg_dialog_button_secondary);
                applyButton.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_secondary));
                applyButton.setTextSize(12.0f);
                applyButton.setAllCaps(false);
                applyButton.setMinWidth(0);
                applyButton.setMinHeight(0);
                applyButton.setPadding(dp(14), 0, dp(14), 0);
                applyButton.setText(R.string.epg_channel_assignment_dialog_auto_apply);
                // Both buttons capture this candidate. Listener kind 0 is the single apply and
                // kind 1 is apply-all.
                applyButton.setOnClickListener(new EpgAssignmentClickListener(this, candidate, 0));
                buttonsLayout.addView(applyButton);
                Button applyAllButton = new Button(requireContext());
                LinearLayout.LayoutParams applyAllParams = new LinearLayout.LayoutParams(-2, dp(34));
                applyAllParams.leftMargin = dp(8);
                applyAllButton.setLayoutParams(applyAllParams);
                applyAllButton.setBackgroundResource(R.drawable.epg_dialog_button_secondary);
                applyAllButton.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_secondary));
                applyAllButton.setTextSize(12.0f);
                applyAllButton.setAllCaps(false);
                applyAllButton.setMinWidth(0);
                applyAllButton.setMinHeight(0);
                applyAllButton.setPadding(dp(14), 0, dp(14), 0);
                applyAllButton.setText(R.string.epg_channel_assignment_dialog_auto_apply_all);
                applyAllButton.setOnClickListener(new EpgAssignmentClickListener(this, candidate, 1));
                buttonsLayout.addView(applyAllButton);
                candidateLayout.addView(buttonsLayout);
                this.autoCandidatesContainer.addView(candidateLayout);
            }
        }
    }

    /**
     * Converts dp to pixels, truncating toward zero. For example, dp(12) is 24 at density 2.0, and
     * dp(6) at density 1.33 gives 7.98, which becomes 7.
     */
    public final int dp(int i) {
        return (int) (((float) i) * getResources().getDisplayMetrics().density);
    }

    /** Text field of the editor that brings up the keyboard (the candidate search). */
    public EditText editText;

    /** Closes the keyboard of a field; clearFocus also takes the focus off it. */
    public final void hideKeyboard(View view, boolean clearFocus) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (clearFocus) {
            view.clearFocus();
        }
    }

    /**
     * With showKeyboard a field takes the focus and the keyboard (requestFocusSafely); without, a field that
     * lost the focus (EpgFocusTask) closes its keyboard and the focus stays where the remote moved it.
     */
    public final void requestInputFocus(View view, boolean showKeyboard) {
        if (showKeyboard) {
            requestFocusSafely(view);
            return;
        }
        hideKeyboard(view, false);
    }

    /** The editor's state differs from the one last saved. */
    public boolean edited;

    /**
     * After an edit: notes whether the state now differs from the saved one, and lets the strict
     * mode switch be used only with a preferred source. Before the first load nothing is compared
     * unless force.
     */
    public final void refreshState(boolean force, boolean fromUser) {
        if (!this.hasSnapshot && !force) {
            return;
        }
        // Forced before the first bind, savedSnapshot is still null, so edited becomes true.
        // fromUser has no effect here.
        this.edited = !TextUtils.equals(this.savedSnapshot, buildSnapshot());
        if (this.strictModeSwitch != null) {
            this.strictModeSwitch.setEnabled(!this.saving && this.preferredSourceId > 0);
        }
    }

    // ---- Names the editor's listeners and tasks use ----

    /** Token of the running automatic search; results of an older run are dropped. */
    public int autoAssignToken;
    /** Candidates of the last automatic search, as shown. */
    public final ArrayList<DeviceRecord> candidates = new ArrayList<>();

    /**
     * Thin delegates used by listeners and tasks. This one, for example, forwards to
     * setCandidateLoading, and showCandidates goes through the same key check as
     * renderAutoCandidates.
     */
    public final void setAutoAssignRunning(boolean running) {
        setCandidateLoading(running);
    }

    public final void showCandidates(List<DeviceRecord> list) {
        renderAutoCandidates(list);
    }

    public final void showLoading(boolean loading) {
        setBusy(loading);
    }

    /** The channel's sources and mappings are read again. */
    public final void refreshAssignments() {
        startLoad();
    }

    public final app.ui.EpgAssignmentHost getAssignmentHost() {
        // Returns null when the host activity does not implement EpgAssignmentHost.
        return getActivity() instanceof app.ui.EpgAssignmentHost ? (app.ui.EpgAssignmentHost) getActivity() : null;
    }

    /** A field was clicked: it takes the focus and the keyboard. */
    public final void focusField(EditText field) {
        requestFocusSafely(field);
    }

    /** Enter on a row's field: it takes the focus and the keyboard. */
    public final void onRowActivated(View view) {
        requestFocusSafely(view);
    }

    /** Back on a row's field: the keyboard closes and the field lets the focus go. */
    public final void onRowReleased(View view, boolean fromBack) {
        hideKeyboard(view, false);
        releaseFocus(view, fromBack);
    }

    /** Raised around a programmatic change of the strict mode switch, so it starts no search. */
    public boolean suppressListener;

    // ---- Names the record binding (UiTaskRunnable kind 7) uses ----

    /** The preferred source switch does not react while the binding sets it. */
    public boolean suppressSwitchEvents;
    /** Guide channels offered for the channel (catalog of candidates), and the search over them. */
    public final ArrayList<Object> catalogEntries = new ArrayList<>();
    public List<?> searchResults;

    public MixedRecord getCurrentRecord() {
        return mixedRecord;
    }

    public void setCurrentRecord(MixedRecord record) {
        mixedRecord = record;
    }

    public TextView getChannelNameText() {
        return channelNameView;
    }

    public TextView getTvgIdText() {
        return tvgIdView;
    }

    public EditText getTvgIdInput() {
        return quickTvgIdInput;
    }

    public LinearLayout getMappingContainer() {
        return sourceMappingsContainer;
    }

    /**
     * Returns the live rowStates list, not a copy, so callers change exactly what setBusy,
     * buildSnapshot and saveThen walk.
     */
    public ArrayList getMappingRows() {
        return rowStates;
    }

    public long getPrimarySourceId() {
        return preferredSourceId;
    }

    /**
     * Only stores the id. The label and the strict switch change when updatePreferredSourceLabel,
     * setBusy or refreshState next run.
     */
    public void setPrimarySourceId(long sourceId) {
        preferredSourceId = sourceId;
    }

    public SwitchCompat getPrimarySourceSwitch() {
        return strictModeSwitch;
    }

    /** The preferred source picker (each click moves to the next source). */
    public View getSaveButton() {
        return preferredSourcePicker;
    }

    public String getSearchQuery() {
        return lastSearchQuery;
    }

    public void setSearchQuery(String query) {
        lastSearchQuery = query;
    }

    /** A record is bound (the editor has a saved state to compare with). */
    public boolean isBound() {
        return hasSnapshot;
    }

    /**
     * true lets scheduleSearch and refreshState work and makes saveThen compare snapshots. false
     * makes saveThen just run its callback.
     */
    public void setBound(boolean bound) {
        hasSnapshot = bound;
    }

    public String getInitialState() {
        return savedSnapshot;
    }

    /**
     * Sets the baseline that buildSnapshot output is compared with to detect edits.
     */
    public void setInitialState(String state) {
        savedSnapshot = state;
    }

    public final String snapshotState() {
        return buildSnapshot();
    }

    /** Channel the list comes back to. */
    public int getListPosition() {
        return localChannelId;
    }

    public final app.ui.ActivityHost hostListener() {
        return getActivityHost();
    }

    public final void setLoading(boolean loading) {
        setBusy(loading);
    }

    /** The state is compared again; force also before the first bind. */
    public final void updateUi(boolean force, boolean fromUser) {
        refreshState(force, fromUser);
    }

    /** Shows the preferred source among the rows. */
    public final void renderSourceOptions(List rows) {
        updatePreferredSourceLabel(rows);
    }

    /** Shows the catalog of candidates. */
    @SuppressWarnings("unchecked")
    public final void showCatalog(List<?> entries) {
        // Entries that are not DeviceRecord are dropped. entries must be non-null.
        ArrayList<DeviceRecord> records = new ArrayList<>();
        for (Object o : entries) {
            if (o instanceof DeviceRecord) records.add((DeviceRecord) o);
        }
        renderAutoCandidates(records);
    }

    /** A source row's field: focusable, Done moves on, a click brings the keyboard. */
    public final void configureMappingInput(EditText input) {
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.setOnEditorActionListener(new EditorActionListener(this, 2));
    }
}
