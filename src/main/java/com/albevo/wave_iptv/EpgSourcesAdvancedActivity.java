/*
 * Hosts an editor for up to five EPG sources of one playlist, opened with a user id, a playlist id
 * and an optional legacy URL in the intent. onCreate wires the list, the three buttons and any
 * restored edit dialog, then turns on the loading state and hands an ActivityAction to a
 * single-thread executor; work posted back goes through runIfAlive. The sources list is the shared
 * state: its row order sets each priority through renumberPriorities, swapSources reorders it, and
 * showEditDialog builds the dialog arguments from it. finishWithResult returns a URL to the caller
 * under extra_primary_epg_url, and static helpers normalize URLs and build keys and summaries.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.lookup.PairingOptions;
import app.lookup.EpgMatchRepository;

import app.ui.ActivityAction;
import app.ui.EpgSourcesClickListener;
import app.ui.TextRecord;
import app.ui.MultiViewAdapter;
import app.ui.UiTaskRunnable;

import app.sync.GroupDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui2.OnSourceSavedListener;

import app.util.UrlValidationUtils;

public class EpgSourcesAdvancedActivity extends BaseActivity implements OnSourceSavedListener {

    public static final int DEFAULT_INDEX = 0;

    public AppDatabase database;
    public EpgMatchRepository repository;
    public GroupDaoImpl epgManager;
    public RecyclerView sourcesList;
    public View emptyView;
    public View addButton;
    public View cancelButton;
    public View saveButton;
    public View loadingOverlay;
    /**
     * Read by updateEmptyState so that the add button stays off while loading.
     */
    public boolean loading;
    /**
     * One worker thread, so queued tasks run one at a time in submission order; it is stopped in
     * onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MultiViewAdapter adapter;
    public final ArrayList<PairingOptions> sources = new ArrayList<>();
    public final ArrayList<PairingOptions> deletedSources = new ArrayList<>();
    public final HashMap<Object, Object> sourcesByKey = new HashMap<>();
    /**
     * Sources offered when adding: a record's label is its URL, name its display label, type its
     * source summary, value its playlist summary and entries its playlist names, as showEditDialog
     * maps them.
     */
    public final ArrayList<TextRecord> existingSources = new ArrayList<>();
    /**
     * A missing extra leaves -1, and onCreate closes the screen unless both ids are positive.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String legacyEpgUrl;
    /**
     * Set by saveSources after the list is edited.
     */
    public boolean hasChanges;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_slide_out_left);
        setContentView(R.layout.activity_epg_sources_advanced);

        if (getWindow() != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in this window take the soft
            // keyboard, and the pan mode keeps the focused field visible above it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        Intent intent = getIntent();
        userId = intent != null ? intent.getLongExtra("extra_user_id", -1L) : -1L;
        playlistId = intent != null ? intent.getLongExtra("extra_playlist_id", -1L) : -1L;
        legacyEpgUrl = intent != null ? intent.getStringExtra("extra_legacy_epg_url") : null;

        // Closes before any database or view work, so every later method can rely on both ids
        // being positive.
        if (userId <= 0 || playlistId <= 0) {
            finish();
            return;
        }

        database = AppDatabase.getInstance(getApplicationContext());
        repository = new EpgMatchRepository(getApplicationContext());
        epgManager = GroupDaoImpl.getInstance(getApplicationContext());

        sourcesList = findViewById(R.id.rvEpgSources);
        emptyView = findViewById(R.id.tvEpgSourcesEmpty);
        addButton = findViewById(R.id.btnAddEpgSource);
        cancelButton = findViewById(R.id.btnCancelAdvancedEpg);
        saveButton = findViewById(R.id.btnSaveAdvancedEpg);
        loadingOverlay = findViewById(R.id.loadingOverlayAdvancedEpg);

        adapter = new MultiViewAdapter(this, 2);
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setFocusOffset(0);
        layoutManager.setFocusRatio(0.35f);
        layoutManager.keepFocusVisible = true;
        sourcesList.setLayoutManager(layoutManager);
        sourcesList.setAdapter(adapter);

        // Each listener is told which button it serves by the index 0, 1 or 2.
        addButton.setOnClickListener(new EpgSourcesClickListener(this, 0));
        cancelButton.setOnClickListener(new EpgSourcesClickListener(this, 1));
        saveButton.setOnClickListener(new EpgSourcesClickListener(this, 2));

        // Reattach the listener to a dialog restored after a configuration change
        FragmentManager fragmentManager = getSupportFragmentManager();
        EditEpgSourceDialogFragment dialogFragment =
                (EditEpgSourceDialogFragment) fragmentManager.findFragmentByTag("edit_epg_source");
        if (dialogFragment != null) {
            dialogFragment.setOnSourceSavedListener(this);
        }

        // Loading is shown before the task is queued, so the buttons are already off when the task
        // starts.
        setLoading(true);
        executor.execute(new ActivityAction(this, 0));
    }

    @Override
    public final void finish() {
        super.finish();
        // Reverses the slide used on entry.
        overridePendingTransition(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_right);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getWindow() != null) {
            // Reapplied each time the screen resumes, with the same settings as in onCreate.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Interrupts the running task and drops queued ones; results that still arrive are dropped
        // by runIfAlive.
        executor.shutdownNow();
    }

    /**
     * epgUrl may be null and is stored as is under extra_primary_epg_url, with RESULT_OK.
     */
    public final void finishWithResult(@Nullable String epgUrl) {
        Intent intent = new Intent();
        intent.putExtra("extra_primary_epg_url", epgUrl);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void setLoading(boolean isLoading) {
        loading = isLoading;
        // Adding needs both an idle screen and room: with 4 sources the button is on, with 5 it is
        // off.
        addButton.setEnabled(!isLoading && sources.size() < 5);
        cancelButton.setEnabled(!isLoading);
        saveButton.setEnabled(!isLoading);
        sourcesList.animate().alpha(isLoading ? 0.5f : 1f).setDuration(200).start();
        sourcesList.setEnabled(!isLoading);
        if (loadingOverlay != null) {
            if (isLoading) {
                loadingOverlay.setAlpha(0f);
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingOverlay.animate().alpha(1f).setDuration(250).start();
            } else {
                // The overlay is made GONE only in the end action, so it stays visible while it
                // fades out.
                loadingOverlay.animate().alpha(0f).setDuration(200).withEndAction(()-> loadingOverlay.setVisibility(View.GONE)).start();
            }
        }
    }

    /**
     * Drops the action once the activity is finishing or destroyed; otherwise posts it to the main
     * thread wrapped in a UiTaskRunnable.
     */
    public final void runIfAlive(Runnable action) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(new UiTaskRunnable(this, action, 19));
    }

    public final void showEditDialog(@Nullable PairingOptions source, int position) {
        ArrayList<String> existingUrls = null;
        ArrayList<String> existingLabels = null;
        ArrayList<String> existingSourceLabels = null;
        ArrayList<String> existingPlaylistLabels = null;
        ArrayList<String> existingPlaylistNamesSerialized = null;

        // Suggestions are built only when adding (source null), and only from known sources whose
        // normalized URL is not already in the list.
        if (source == null && !existingSources.isEmpty()) {
            HashSet<String> selected = new HashSet<>();
            for (PairingOptions item : sources) {
                if (item == null || !hasText(item.requestedBy)) {
                    continue;
                }
                String normalized = normalizeUrl(item.requestedBy);
                if (hasText(normalized)) {
                    selected.add(normalized);
                }
            }
            List<TextRecord> available = new ArrayList<>();
            for (TextRecord record : existingSources) {
                if (record == null || !hasText(record.label)) {
                    continue;
                }
                String normalized = normalizeUrl(record.label);
                if (!hasText(normalized) || selected.contains(normalized)) {
                    continue;
                }
                available.add(record);
            }
            if (!available.isEmpty()) {
                // Five parallel lists: the same index describes the same record in each.
                existingUrls = new ArrayList<>(available.size());
                existingLabels = new ArrayList<>(available.size());
                existingSourceLabels = new ArrayList<>(available.size());
                existingPlaylistLabels = new ArrayList<>(available.size());
                existingPlaylistNamesSerialized = new ArrayList<>(available.size());
                for (TextRecord record : available) {
                    if (record == null || !hasText(record.label)) {
                        continue;
                    }
                    existingUrls.add(record.label);
                    existingLabels.add(record.name != null ? record.name : "");
                    String sourceLabel = hasText(record.type)
                            ? record.type
                            : getString(R.string.epg_sources_advanced_existing_unknown_source);
                    existingSourceLabels.add(sourceLabel);
                    String playlistLabel = hasText(record.value)
                            ? record.value
                            : getString(R.string.epg_sources_advanced_existing_unknown_playlist);
                    existingPlaylistLabels.add(playlistLabel);
                    // Playlist names are joined with the unit separator character
                    String playlistNamesSerialized = "";
                    if (record.entries != null && !record.entries.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        for (String entry : record.entries) {
                            if (!hasText(entry)) {
                                continue;
                            }
                            String cleaned = entry.trim().replace('\u001F', ' ');
                            if (cleaned.isEmpty()) {
                                continue;
                            }
                            if (builder.length() > 0) {
                                builder.append('\u001F');
                            }
                            builder.append(cleaned);
                        }
                        playlistNamesSerialized = builder.toString();
                    }
                    existingPlaylistNamesSerialized.add(playlistNamesSerialized);
                }
            }
        }

        // expiresAt holds the source id, requestedBy the URL, sourceDeviceId the label and
        // ttlSeconds the priority, here and in the helpers below.
        Long sourceId = source != null ? source.expiresAt : null;
        String url = source != null ? source.requestedBy : null;
        String label = source != null ? source.sourceDeviceId : null;
        boolean enabled = source == null || source.enabled;
        // A new source goes last: with 3 sources its priority is 4.
        int priority = source != null ? source.ttlSeconds : sources.size() + 1;

        EditEpgSourceDialogFragment dialog = new EditEpgSourceDialogFragment();
        Bundle args = new Bundle();
        // -1 marks a source that has no id.
        args.putLong("arg_source_id", sourceId != null ? sourceId : -1L);
        args.putString("arg_url", url);
        args.putString("arg_label", label);
        args.putBoolean("arg_enabled", enabled);
        args.putInt("arg_priority", priority);
        args.putInt("arg_position", position);
        if (existingUrls != null) {
            args.putStringArrayList("arg_existing_urls", existingUrls);
        }
        if (existingLabels != null) {
            args.putStringArrayList("arg_existing_labels", existingLabels);
        }
        if (existingSourceLabels != null) {
            args.putStringArrayList("arg_existing_source_summaries", existingSourceLabels);
        }
        if (existingPlaylistLabels != null) {
            args.putStringArrayList("arg_existing_playlist_summaries", existingPlaylistLabels);
        }
        if (existingPlaylistNamesSerialized != null) {
            args.putStringArrayList("arg_existing_playlist_names", existingPlaylistNamesSerialized);
        }
        dialog.setArguments(args);
        dialog.setOnSourceSavedListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // showNow cannot run after the state is saved, and an existing tagged dialog means one is
        // already open; in both cases the new dialog is dropped.
        if (fm.isStateSaved() || fm.findFragmentByTag("edit_epg_source") != null) {
            return;
        }
        // showNow commits at once, so a second quick call finds the tag and returns early.
        dialog.showNow(fm, "edit_epg_source");
    }

    public final void updateEmptyState() {
        boolean empty = sources.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        sourcesList.setVisibility(empty ? View.GONE : View.VISIBLE);
        // At most five sources can be added
        addButton.setEnabled(!loading && sources.size() < 5);
    }

    /**
     * Positions outside the list are ignored. Swapping 0 and 2 of A, B, C gives C, B, A with
     * priorities 1, 2, 3; both rows are rebound so their shown priorities refresh.
     */
    public static void swapSources(EpgSourcesAdvancedActivity activity, int firstPos, int secondPos) {
        if (firstPos < 0 || secondPos < 0 || firstPos >= activity.sources.size() || secondPos >= activity.sources.size()) {
            return;
        }
        Collections.swap(activity.sources, firstPos, secondPos);
        activity.renumberPriorities();
        activity.adapter.notifyItemMoved(firstPos, secondPos);
        activity.adapter.notifyItemChanged(firstPos);
        activity.adapter.notifyItemChanged(secondPos);
    }

    // Priorities follow list order, starting at 1
    public final void renumberPriorities() {
        // Null entries get no number: A, null, B gives A 1 and B 2.
        int priority = 1;
        for (PairingOptions source : sources) {
            if (source != null) {
                source.ttlSeconds = priority;
                priority++;
            }
        }
    }

    public static HashSet<String> collectSourceKeys(ArrayList<PairingOptions> source) {
        HashSet<String> keys = new HashSet<>();
        if (source == null || source.isEmpty()) {
            return keys;
        }
        for (PairingOptions option : source) {
            if (option == null || !option.enabled || !hasText(option.requestedBy)) {
                continue;
            }
            String key = option.expiresAt != null && option.expiresAt > 0
                    ? "id:" + option.expiresAt
                    : "url:" + option.requestedBy.trim().toLowerCase(Locale.ROOT);
            keys.add(key);
        }
        return keys;
    }

    /**
     * Unlike collectSourceKeys, disabled sources are included here, and URLs pass through
     * normalizeUrl.
     */
    public static HashSet<String> collectNormalizedUrls(ArrayList<PairingOptions> sources) {
        HashSet<String> urls = new HashSet<>();
        if (sources == null || sources.isEmpty()) {
            return urls;
        }
        for (PairingOptions option : sources) {
            if (option == null || !hasText(option.requestedBy)) {
                continue;
            }
            String normalized = normalizeUrl(option.requestedBy);
            if (hasText(normalized)) {
                urls.add(normalized);
            }
        }
        return urls;
    }

    /**
     * Copies the five fields used by this screen; source must not be null.
     */
    public static PairingOptions copySource(PairingOptions source) {
        PairingOptions copy = new PairingOptions();
        copy.expiresAt = source.expiresAt;
        copy.requestedBy = source.requestedBy;
        copy.ttlSeconds = source.ttlSeconds;
        copy.enabled = source.enabled;
        copy.sourceDeviceId = source.sourceDeviceId;
        return copy;
    }

    public static String trimOrNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Blank input gives null; when UrlValidationUtils returns blank, the trimmed input is kept
     * instead.
     */
    public static String normalizeUrl(String value) {
        if (!hasText(value)) {
            return null;
        }
        String trimmed = value.trim();
        if (!hasText(trimmed)) {
            return null;
        }
        String normalized = UrlValidationUtils.normalizeUrl(trimmed);
        if (hasText(normalized)) {
            trimmed = normalized.trim();
        }
        if (!hasText(trimmed)) {
            return null;
        }
        return trimmed.trim();
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Blank entries are skipped and others trimmed: "a", " ", " b " gives "a, b".
     */
    public static String joinNonBlank(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (!hasText(value)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(value.trim());
        }
        return builder.length() == 0 ? "" : builder.toString();
    }

    /**
     * With 5 values the first three are joined and 2 is passed to the resource; the count includes
     * blank values that joinNonBlank leaves out.
     */
    public final String buildSummary(LinkedHashSet<String> values, int emptyResId) {
        if (values.isEmpty()) {
            return getString(emptyResId);
        }
        ArrayList<String> list = new ArrayList<>(values);
        if (list.size() <= 3) {
            return joinNonBlank(list);
        }
        // Shows the first three entries and the count of the rest
        List<String> head = list.subList(0, 3);
        int remaining = list.size() - 3;
        return getString(R.string.epg_sources_advanced_existing_summary_with_more,
                joinNonBlank(head), Math.max(0, remaining));
    }

    /** A source row was clicked: its edit dialog opens. */
    public final void onSourceClicked(PairingOptions source, int position) {
        showEditDialog(source, position);
    }

    /** The list was edited (a source removed): priorities follow the new order, kept on Save. */
    public final void saveSources() {
        renumberPriorities();
        hasChanges = true;
    }
}
