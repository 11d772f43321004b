/*
 * Runs a settings screen whose switches, number rows and order dialogs read and write one private
 * preferences file. onCreateView finds every row, hides some of them, makes each section header
 * collapse and expand its content, and attaches a click handler to each row. refreshData reloads
 * the settings object, redraws every switch and summary from it, and then starts a background load
 * on a single-thread executor, using the active user and playlist ids. The order dialogs build a
 * list of section items, share it with the adapter and callbacks, and move rows one step at a time
 * through moveItem.
 */
package com.albevo.wave_iptv.mywave;

import app.mediator.TabMediator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.k1_2;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.l_2;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.ui.MultiCallback;
import app.ui.DialogShowListener2;
import app.ui.DeferredTask;

import app.dialog.DialogBuilder;
import app.dialog.AppDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui2.DialogUtils;
import app.ui2.MultiActionClickListener;

import app.auth.SessionManager;

import app.support2.MatchFilter;
import app.support2.MyWaveSectionItem;
import app.support2.SectionOrderAdapter;
import app.support2.SectionKey;
import app.support2.SectionType;
import app.support2.SettingsAction;
import app.support2.VisibilityCallback;
import app.support2.OrderDialogShowListener;
import app.support2.InputDialogShowListener;
import wavecore.SectionRowCallback;

import app.util.AppUtils;

/**
 * The view fields are filled once in onCreateView, and bindSettingsToViews then uses most of them
 * without null checks, so any layout that lacks one of those ids fails on the first bind.
 */
public class MyWaveSettingsFragment extends Fragment {

    /**
     * The preference key for the availability switch. It is the same key the switch row writes
     * through bindToggle.
     */
    private static final String KEY_HIDE_UNAVAILABLE_AND_CHECK = "my_wave_hide_unavailable_and_check_items";
    private static final String KEY_SHOW_UNAVAILABLE_BADGE = "my_wave_show_unavailable_badge";

    /**
     * Having only one worker means background loads run one at a time, in the order they were
     * submitted. It is shut down in onDestroy and cannot take tasks afterwards.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AppDatabase database;
    public SharedPreferences prefs;
    public SessionManager waveSource;
    /**
     * This counter goes up on every refreshData call. Each background task gets the value current
     * at submit time.
     */
    public int refreshCount = 0;

    /**
     * The group lists start empty, not null, so the summaries and the dimming checks work before
     * any background load has finished.
     */
    public List<GroupEntity> movieGroups = Collections.emptyList();
    public List<GroupEntity> tvGroups = Collections.emptyList();

    /**
     * Stays null until the first refreshData. bindSettingsToViews does nothing while it is null.
     */
    public MatchFilter settings;

    public View showLastAddedLayout;
    public View showRecentReleasesLayout;
    public View showTrendingLayout;
    public View showPopularLayout;
    public View showTopRatedLayout;
    public View showUpcomingLayout;

    public SwitchCompat switchShowLastAdded;
    public SwitchCompat switchShowRecentReleases;
    public SwitchCompat switchShowTrending;
    public SwitchCompat switchShowPopular;
    public SwitchCompat switchShowTopRated;
    public SwitchCompat switchShowUpcoming;
    public SwitchCompat switchShowMovieCustomGroups;
    public SwitchCompat switchShowTvCustomGroups;

    public View layoutShowMovieCustomGroups;
    public View layoutShowTvCustomGroups;

    public View layoutVisibleMovieCustomGroups;
    public View layoutVisibleTvCustomGroups;
    public TextView tvVisibleMovieCustomGroupsValue;
    public TextView tvVisibleTvCustomGroupsValue;

    public View layoutMaxLastAdded;
    public View layoutMaxRecentReleases;
    public View layoutMaxTrending;
    public View layoutMaxPopular;
    public View layoutMaxTopRated;
    public View layoutMaxUpcoming;

    public TextView tvMaxLastAddedValue;
    public TextView tvMaxRecentReleasesValue;
    public TextView tvMaxTrendingValue;
    public TextView tvMaxPopularValue;
    public TextView tvMaxTopRatedValue;
    public TextView tvMaxUpcomingValue;

    public View layoutMovieOrderPlaceholder;
    public View layoutTvOrder;
    public TextView tvMovieOrderValue;
    public TextView tvTvOrderValue;

    public View layoutShowHero;
    public View layoutHeroCount;
    public View layoutHeroRotation;
    public View layoutAutoRotate;
    public View layoutPauseOnFocus;
    public View layoutHeroSources;

    public SwitchCompat switchShowHero;
    public SwitchCompat switchAutoRotate;
    public SwitchCompat switchPauseOnFocus;

    public TextView tvHeroCountValue;
    public TextView tvHeroRotationValue;
    public TextView tvHeroSourcesValue;

    public View layoutShowUnavailableItems;
    public View layoutShowUnavailableBadge;
    public SwitchCompat switchShowUnavailableItems;
    public SwitchCompat switchShowUnavailableBadge;

    public View layoutPreferLocalPosters;
    public View layoutTmdbFallback;
    public SwitchCompat switchPreferLocalPosters;
    public SwitchCompat switchTmdbFallback;

    public View layoutUseOnTheAir;
    public SwitchCompat switchUseOnTheAir;

    public Button resetDefaultsButton;

    /**
     * The order here matters. All findViewById calls come before refreshData, because the bind it
     * triggers dereferences the switches and text views. Click handlers are attached after that
     * first bind.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_wave_settings, container, false);

        // The preferences come from a file opened in private mode. The database and session
        // objects are fetched with the application context, not the fragment's context.
        prefs = requireContext().getSharedPreferences("MyWavePrefs", Context.MODE_PRIVATE);
        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        waveSource = SessionManager.getInstance(requireContext().getApplicationContext());

        showLastAddedLayout = view.findViewById(R.id.layoutMyWaveShowLastAdded);
        showRecentReleasesLayout = view.findViewById(R.id.layoutMyWaveShowRecentReleases);
        showTrendingLayout = view.findViewById(R.id.layoutMyWaveShowTrending);
        showPopularLayout = view.findViewById(R.id.layoutMyWaveShowPopular);
        showTopRatedLayout = view.findViewById(R.id.layoutMyWaveShowTopRated);
        showUpcomingLayout = view.findViewById(R.id.layoutMyWaveShowUpcoming);

        switchShowLastAdded = view.findViewById(R.id.switchMyWaveShowLastAdded);
        switchShowRecentReleases = view.findViewById(R.id.switchMyWaveShowRecentReleases);
        switchShowTrending = view.findViewById(R.id.switchMyWaveShowTrending);
        switchShowPopular = view.findViewById(R.id.switchMyWaveShowPopular);
        switchShowTopRated = view.findViewById(R.id.switchMyWaveShowTopRated);
        switchShowUpcoming = view.findViewById(R.id.switchMyWaveShowUpcoming);
        layoutShowMovieCustomGroups = view.findViewById(R.id.layoutMyWaveShowMovieCustomGroups);
        layoutShowTvCustomGroups = view.findViewById(R.id.layoutMyWaveShowTvCustomGroups);
        layoutVisibleMovieCustomGroups = view.findViewById(R.id.layoutMyWaveVisibleMovieCustomGroups);
        layoutVisibleTvCustomGroups = view.findViewById(R.id.layoutMyWaveVisibleTvCustomGroups);
        switchShowMovieCustomGroups = view.findViewById(R.id.switchMyWaveShowMovieCustomGroups);
        switchShowTvCustomGroups = view.findViewById(R.id.switchMyWaveShowTvCustomGroups);
        tvVisibleMovieCustomGroupsValue = view.findViewById(R.id.tvMyWaveVisibleMovieCustomGroupsValue);
        tvVisibleTvCustomGroupsValue = view.findViewById(R.id.tvMyWaveVisibleTvCustomGroupsValue);

        layoutMaxLastAdded = view.findViewById(R.id.layoutMyWaveMaxLastAdded);
        layoutMaxRecentReleases = view.findViewById(R.id.layoutMyWaveMaxRecentReleases);
        layoutMaxTrending = view.findViewById(R.id.layoutMyWaveMaxTrending);
        layoutMaxPopular = view.findViewById(R.id.layoutMyWaveMaxPopular);
        layoutMaxTopRated = view.findViewById(R.id.layoutMyWaveMaxTopRated);
        layoutMaxUpcoming = view.findViewById(R.id.layoutMyWaveMaxUpcoming);

        tvMaxLastAddedValue = view.findViewById(R.id.tvMyWaveMaxLastAddedValue);
        tvMaxRecentReleasesValue = view.findViewById(R.id.tvMyWaveMaxRecentReleasesValue);
        tvMaxTrendingValue = view.findViewById(R.id.tvMyWaveMaxTrendingValue);
        tvMaxPopularValue = view.findViewById(R.id.tvMyWaveMaxPopularValue);
        tvMaxTopRatedValue = view.findViewById(R.id.tvMyWaveMaxTopRatedValue);
        tvMaxUpcomingValue = view.findViewById(R.id.tvMyWaveMaxUpcomingValue);

        layoutMovieOrderPlaceholder = view.findViewById(R.id.layoutMyWaveMovieOrder);
        layoutTvOrder = view.findViewById(R.id.layoutMyWaveTvOrder);
        tvMovieOrderValue = view.findViewById(R.id.tvMyWaveMovieOrderValue);
        tvTvOrderValue = view.findViewById(R.id.tvMyWaveTvOrderValue);

        layoutShowHero = view.findViewById(R.id.layoutMyWaveShowHero);
        layoutHeroCount = view.findViewById(R.id.layoutMyWaveHeroCount);
        layoutHeroRotation = view.findViewById(R.id.layoutMyWaveHeroRotation);
        layoutAutoRotate = view.findViewById(R.id.layoutMyWaveAutoRotate);
        layoutPauseOnFocus = view.findViewById(R.id.layoutMyWavePauseOnFocus);
        layoutHeroSources = view.findViewById(R.id.layoutMyWaveHeroSources);

        switchShowHero = view.findViewById(R.id.switchMyWaveShowHero);
        switchAutoRotate = view.findViewById(R.id.switchMyWaveAutoRotate);
        switchPauseOnFocus = view.findViewById(R.id.switchMyWavePauseOnFocus);

        tvHeroCountValue = view.findViewById(R.id.tvMyWaveHeroCountValue);
        tvHeroRotationValue = view.findViewById(R.id.tvMyWaveHeroRotationValue);
        tvHeroSourcesValue = view.findViewById(R.id.tvMyWaveHeroSourcesValue);

        layoutShowUnavailableItems = view.findViewById(R.id.layoutMyWaveShowUnavailableItems);
        layoutShowUnavailableBadge = view.findViewById(R.id.layoutMyWaveShowUnavailableBadge);
        switchShowUnavailableItems = view.findViewById(R.id.switchMyWaveShowUnavailableItems);
        switchShowUnavailableBadge = view.findViewById(R.id.switchMyWaveShowUnavailableBadge);

        layoutPreferLocalPosters = view.findViewById(R.id.layoutMyWavePreferLocalPosters);
        layoutTmdbFallback = view.findViewById(R.id.layoutMyWaveTmdbFallback);
        switchPreferLocalPosters = view.findViewById(R.id.switchMyWavePreferLocalPosters);
        switchTmdbFallback = view.findViewById(R.id.switchMyWaveTmdbFallback);
        // Hide the card holding the poster options, or the rows themselves when no card encloses them
        if (layoutPreferLocalPosters != null) {
            // Walks up from the row through each View parent until it reaches a CardView. The walk
            // ends with null when the chain reaches a parent that is not a View.
            View card = layoutPreferLocalPosters;
            while (card != null && !(card instanceof CardView)) {
                ViewParent parent = card.getParent();
                card = parent instanceof View ? (View) parent : null;
            }
            if (card != null) card.setVisibility(View.GONE);
            else {
                layoutPreferLocalPosters.setVisibility(View.GONE);
                // With no enclosing card, only the two poster rows are hidden. Other rows of that
                // section stay on screen.
                if (layoutTmdbFallback != null) layoutTmdbFallback.setVisibility(View.GONE);
            }
        }

        layoutUseOnTheAir = view.findViewById(R.id.layoutMyWaveUseOnTheAir);
        switchUseOnTheAir = view.findViewById(R.id.switchMyWaveUseOnTheAir);
        if (layoutUseOnTheAir != null) {
            // Same parent walk as above. When no card is found, only the single on-the-air row is
            // hidden.
            View card = layoutUseOnTheAir;
            while (card != null && !(card instanceof CardView)) {
                ViewParent parent = card.getParent();
                card = parent instanceof View ? (View) parent : null;
            }
            if (card != null) card.setVisibility(View.GONE);
            else layoutUseOnTheAir.setVisibility(View.GONE);
        }
        resetDefaultsButton = view.findViewById(R.id.btnMyWaveResetDefaults);

        // Only the last-added and recent-release limit rows stay visible. These four are hidden
        // even though they still get click actions below.
        if (layoutMaxTrending != null) layoutMaxTrending.setVisibility(View.GONE);
        if (layoutMaxPopular != null) layoutMaxPopular.setVisibility(View.GONE);
        if (layoutMaxTopRated != null) layoutMaxTopRated.setVisibility(View.GONE);
        if (layoutMaxUpcoming != null) layoutMaxUpcoming.setVisibility(View.GONE);

        // Each of the seven sections starts collapsed. A header whose content or arrow id is
        // missing gets no listener at all.
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveSections),
                view.findViewById(R.id.contentMyWaveSections),
                view.findViewById(R.id.arrowMyWaveSections)
        );
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveLimits),
                view.findViewById(R.id.contentMyWaveLimits),
                view.findViewById(R.id.arrowMyWaveLimits)
        );
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveOrder),
                view.findViewById(R.id.contentMyWaveOrder),
                view.findViewById(R.id.arrowMyWaveOrder)
        );
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveHero),
                view.findViewById(R.id.contentMyWaveHero),
                view.findViewById(R.id.arrowMyWaveHero)
        );
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveAvailability),
                view.findViewById(R.id.contentMyWaveAvailability),
                view.findViewById(R.id.arrowMyWaveAvailability)
        );
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveImages),
                view.findViewById(R.id.contentMyWaveImages),
                view.findViewById(R.id.arrowMyWaveImages)
        );
        setupCollapsibleHeader(
                view.findViewById(R.id.headerMyWaveUpcoming),
                view.findViewById(R.id.contentMyWaveUpcoming),
                view.findViewById(R.id.arrowMyWaveUpcoming)
        );

        // Fills the switches and summaries before any toggle listener is attached, so the first
        // setChecked calls run with no click handler in place.
        refreshData();

        bindToggle(showLastAddedLayout, switchShowLastAdded, "my_wave_show_last_added");
        bindToggle(showRecentReleasesLayout, switchShowRecentReleases, "my_wave_show_recent_releases");
        bindToggle(showTrendingLayout, switchShowTrending, "my_wave_show_trending");
        bindToggle(showPopularLayout, switchShowPopular, "my_wave_show_popular");
        bindToggle(showTopRatedLayout, switchShowTopRated, "my_wave_show_top_rated");
        bindToggle(showUpcomingLayout, switchShowUpcoming, "my_wave_show_upcoming");

        // The custom-group rows use the same listener class and mode 5 as bindToggle, but pass a
        // VisibilityCallback with its own selector instead of a preference-key callback.
        layoutShowMovieCustomGroups.setOnClickListener(
                new MultiActionClickListener(switchShowMovieCustomGroups, new VisibilityCallback(this, 2), 5));
        layoutShowTvCustomGroups.setOnClickListener(
                new MultiActionClickListener(switchShowTvCustomGroups, new VisibilityCallback(this, 9), 5));

        // Every SettingsAction selector from 0 to 12 is used exactly once across these rows. The
        // row is what decides which action a click runs.
        setClickAction(layoutVisibleMovieCustomGroups, new SettingsAction(this, 12));
        setClickAction(layoutVisibleTvCustomGroups, new SettingsAction(this, 0));
        setClickAction(layoutMaxLastAdded, new SettingsAction(this, 1));
        setClickAction(layoutMaxRecentReleases, new SettingsAction(this, 2));
        setClickAction(layoutMaxTrending, new SettingsAction(this, 3));
        setClickAction(layoutMaxPopular, new SettingsAction(this, 4));
        setClickAction(layoutMaxTopRated, new SettingsAction(this, 5));
        setClickAction(layoutMaxUpcoming, new SettingsAction(this, 6));
        setClickAction(layoutMovieOrderPlaceholder, new SettingsAction(this, 7));
        setClickAction(layoutTvOrder, new SettingsAction(this, 8));

        bindToggle(layoutShowHero, switchShowHero, "my_wave_show_hero");

        setClickAction(layoutHeroCount, new SettingsAction(this, 9));
        setClickAction(layoutHeroRotation, new SettingsAction(this, 10));

        bindToggle(layoutAutoRotate, switchAutoRotate, "my_wave_auto_rotate_hero");
        bindToggle(layoutPauseOnFocus, switchPauseOnFocus, "my_wave_pause_hero_on_focus");

        setClickAction(layoutHeroSources, new SettingsAction(this, 11));

        // Each bindToggle call writes under the key given here. bindToggle dereferences the layout
        // view, so these rows must exist even when their card was hidden above.
        bindToggle(layoutShowUnavailableItems, switchShowUnavailableItems, KEY_HIDE_UNAVAILABLE_AND_CHECK);
        bindToggle(layoutShowUnavailableBadge, switchShowUnavailableBadge, KEY_SHOW_UNAVAILABLE_BADGE);
        bindToggle(layoutPreferLocalPosters, switchPreferLocalPosters, "my_wave_prefer_local_posters");
        bindToggle(layoutTmdbFallback, switchTmdbFallback, "my_wave_tmdb_poster_fallback");
        bindToggle(layoutUseOnTheAir, switchUseOnTheAir, "my_wave_use_on_the_air_tv");

        // The reset button is optional. Without it, no reset handler is attached.
        if (resetDefaultsButton != null) {
            resetDefaultsButton.setOnClickListener(new l_2(this, 27));
        }

        return view;
    }

    /**
     * shutdownNow interrupts a running load and drops any queued ones before the fragment is torn
     * down.
     */
    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Reloads on every return to the screen. On first display, refreshData therefore runs twice:
     * once from onCreateView and once here, each raising refreshCount.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Appends a custom key for each group with a positive id and skips null groups. Duplicates are
     * skipped through SectionKey equality. For example, ids 5, 0, 5, 7 added to an empty list give
     * custom(5) then custom(7).
     */
    public static void addGroupKeys(ArrayList<SectionKey> dest, List<GroupEntity> source) {
        for (GroupEntity group : source) {
            if (group == null || group.getId() <= 0L) {
                continue;
            }

            SectionKey key = SectionKey.ofCustom(group.getId());

            // contains is a linear scan, so adding n groups costs on the order of n squared
            // comparisons. That is fine for short group lists.
            if (!dest.contains(key)) {
                dest.add(key);
            }
        }
    }

    /**
     * The settings object is replaced and the views are redrawn first. Only then come the
     * database, session and attachment checks, so the on-screen values update even when the
     * background load is skipped.
     */
    public final void refreshData() {
        settings = k1_2.myWaveSettings(requireContext());
        bindSettingsToViews();

        if (database == null || waveSource == null || !isAdded()) {
            return;
        }

        // The application context and both ids are read here on the main thread and handed to the
        // task, so the task never has to touch the fragment to get them.
        Context appContext = requireContext().getApplicationContext();

        long userId = waveSource.getActiveUserId();

        long playlistId = waveSource.getActivePlaylistId();

        // Newer refreshes supersede older ones still running in the background
        int currentRefresh = ++refreshCount;

        executor.execute(new DeferredTask(this, userId, appContext, playlistId, currentRefresh, 1));
    }

    /**
     * Redraws every control from the current settings and group lists. It runs again after each
     * save and each refresh, so it only reads state and never writes preferences.
     */
    public final void bindSettingsToViews() {
        if (settings == null) {
            return;
        }

        switchShowLastAdded.setChecked(settings.showLastAdded);
        switchShowRecentReleases.setChecked(settings.showRecentReleases);
        switchShowTrending.setChecked(settings.showTrending);
        switchShowPopular.setChecked(settings.showPopular);
        switchShowTopRated.setChecked(settings.showTopRated);
        switchShowUpcoming.setChecked(settings.showUpcoming);

        switchShowMovieCustomGroups.setChecked(settings.showMovieCustomGroups);
        switchShowTvCustomGroups.setChecked(settings.showTvCustomGroups);

        // All six limit rows use one shared item-count format string, filled with the stored
        // maximum.
        tvMaxLastAddedValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxLastAdded));
        tvMaxRecentReleasesValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxRecentReleases));
        tvMaxTrendingValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxTrending));
        tvMaxPopularValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxPopular));
        tvMaxTopRatedValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxTopRated));
        tvMaxUpcomingValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxUpcoming));

        tvMovieOrderValue.setText(buildItemSummary(settings.movieOrder));
        tvTvOrderValue.setText(buildItemSummary(settings.tvOrder));
        // The group summaries use the lists loaded so far. They read "none" until the background
        // load fills movieGroups and tvGroups.
        tvVisibleMovieCustomGroupsValue.setText(buildGroupSummary(movieGroups));
        tvVisibleTvCustomGroupsValue.setText(buildGroupSummary(tvGroups));

        switchShowHero.setChecked(settings.showHero);
        switchAutoRotate.setChecked(settings.autoRotateHero);
        switchPauseOnFocus.setChecked(settings.pauseHeroOnFocus);
        tvHeroCountValue.setText(getString(R.string.prefs_my_wave_items_format, settings.heroCount));
        // Integer division truncates the rotation time. For example, 7500 ms shows as 7 seconds
        // and 999 ms shows as 0.
        tvHeroRotationValue.setText(getString(R.string.prefs_my_wave_seconds_format, (int) (settings.heroRotationMs / 1000L)));
        tvHeroSourcesValue.setText(buildItemSummary(settings.heroSources));

        switchShowUnavailableItems.setChecked(settings.hideUnavailableAndCheckItems);
        switchShowUnavailableBadge.setChecked(settings.showUnavailableBadge);

        // Both poster switches are always shown as on, whatever is stored under their keys.
        switchPreferLocalPosters.setChecked(true);
        switchTmdbFallback.setChecked(true);
        switchUseOnTheAir.setChecked(settings.useOnTheAirTv);

        boolean heroEnabled = settings.showHero;

        // Every hero sub-row is dimmed and disabled while the hero switch setting is off.
        setEnabledAlpha(layoutHeroCount, heroEnabled);
        setEnabledAlpha(layoutHeroRotation, heroEnabled);
        setEnabledAlpha(layoutAutoRotate, heroEnabled);
        setEnabledAlpha(layoutPauseOnFocus, heroEnabled);
        setEnabledAlpha(layoutHeroSources, heroEnabled);

        // A custom-group row is enabled only when its section switch is on and at least one group
        // of that kind has loaded.
        setEnabledAlpha(
                layoutVisibleMovieCustomGroups,
                settings.showMovieCustomGroups && !movieGroups.isEmpty()
        );

        setEnabledAlpha(
                layoutVisibleTvCustomGroups,
                settings.showTvCustomGroups && !tvGroups.isEmpty()
        );
    }

    /**
     * Keeps only groups whose playlist id equals playlistId exactly. A playlistId of zero or below
     * yields an empty list, and so does a null or empty source. Unlike filterSelected, groups with
     * no playlist are not kept.
     */
    public static List<GroupEntity> filterGroupsByPlaylist(long playlistId, List<GroupEntity> source) {
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }

        if (playlistId <= 0L) {
            return Collections.emptyList();
        }

        ArrayList<GroupEntity> filtered = new ArrayList<>();

        for (GroupEntity group : source) {
            if (group == null) {
                continue;
            }

            if (group.getPlaylistId() == playlistId) {
                filtered.add(group);
            }
        }

        return filtered;
    }

    /**
     * Joins the titles of the first three keys with " / " and adds "+N" for the rest. For example,
     * five keys give "A / B / C +2". The list must not be null.
     */
    public final String buildItemSummary(List<SectionKey> ordered) {
        if (ordered.isEmpty()) {
            return getString(R.string.prefs_my_wave_none);
        }

        StringBuilder summary = new StringBuilder();

        for (int i = 0; i < ordered.size() && i < 3; i++) {
            if (summary.length() > 0) summary.append(" / ");
            summary.append(getSectionTitle(ordered.get(i)));
        }

        if (ordered.size() > 3) summary.append(" +").append(ordered.size() - 3);
        return summary.toString();
    }

    /**
     * Only groups that the settings mark visible are counted and named, so this needs settings to
     * be non-null. For example, four visible groups out of six give "A / B / C +1". When none are
     * visible, the text is "none".
     */
    public final String buildGroupSummary(List<GroupEntity> groups) {
        if (groups.isEmpty()) {
            return getString(R.string.prefs_my_wave_none);
        }
        int count = 0;
        StringBuilder summary = new StringBuilder();

        for (GroupEntity group : groups) {
            if (group == null) continue;
            if (!settings.isGroupVisible(group.getId())) continue;
            // Counting continues past three, so the "+N" suffix reflects every visible group, not
            // just the ones named.
            if (count < 3) {
                if (summary.length() > 0) summary.append(" / ");
                summary.append(getGroupName(group.getId()));
            }
            count++;
        }

        if (count <= 0) {
            return getString(R.string.prefs_my_wave_none);
        }

        if (count > 3) {
            summary.append(" +").append(count - 3);
        }

        return summary.toString();
    }

    /**
     * Searches the movie groups before the TV groups and returns the first id match. An unknown id
     * falls back to the generic custom-groups header title.
     */
    public final String getGroupName(long groupId) {
        for (GroupEntity group : movieGroups) {
            if (group != null && group.getId() == groupId) {
                return resolveGroupTitle(group);
            }
        }

        for (GroupEntity group : tvGroups) {
            if (group != null && group.getId() == groupId) {
                return resolveGroupTitle(group);
            }
        }

        return getString(R.string.custom_groups_header_title);
    }

    /**
     * Tries the custom name, then the original name, then the category id, and trims whichever it
     * picks. A whitespace-only name is not empty by TextUtils, so it is chosen and trims to an
     * empty string.
     */
    public final String resolveGroupTitle(GroupEntity g) {
        String customName = g.getCustomName();

        if (!TextUtils.isEmpty(customName)) {
            return customName.trim();
        }

        String originalName = g.getOriginalName();

        if (!TextUtils.isEmpty(originalName)) {
            return originalName.trim();
        }

        String categoryId = g.getCategoryId();

        if (!TextUtils.isEmpty(categoryId)) {
            return categoryId.trim();
        }

        return getString(R.string.custom_groups_header_title);
    }

    /**
     * A key with no section type is a custom-group key, so its title comes from the group lists by
     * customId.
     */
    public final String getSectionTitle(SectionKey key) {
        SectionType section = key.section;
        if (section == null) {
            return getGroupName(key.customId);
        }

        // The titles follow the declaration order of SectionType, so reordering that enum changes
        // which title each section gets. Any ordinal above 4 shows the upcoming title.
        switch (section.ordinal()) {
            case 0:
                return getString(R.string.ui_my_wave_last_added);
            case 1:
                return getString(R.string.ui_my_wave_recent_releases);
            case 2:
                return getString(R.string.ui_my_wave_trending);
            case 3:
                return getString(R.string.ui_my_wave_popular);
            case 4:
                return getString(R.string.ui_my_wave_top_rated);
            default:
                return getString(R.string.ui_my_wave_upcoming);
        }
    }

    /**
     * An empty group list means no dialog at all. Groups with a non-positive id get no row, and
     * each row starts selected when the settings mark its group visible.
     */
    public final void showSectionOrderDialog(String title, List<GroupEntity> groups) {
        if (groups.isEmpty()) {
            return;
        }

        Context context = requireContext();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_my_wave_section_order, null);

        RecyclerView recyclerView = dialogView.findViewById(R.id.rvMyWaveOrder);

        ArrayList<MyWaveSectionItem> items = new ArrayList<>();
        for (GroupEntity group : groups) {
            if (group != null && group.getId() > 0L) {
                items.add(new MyWaveSectionItem(
                        SectionKey.ofCustom(group.getId()),
                        getGroupName(group.getId()),
                        settings.isGroupVisible(group.getId())
                ));
            }
        }

        // The one-slot array lets the row callback, created first, reach the adapter that is only
        // built on the next line.
        final SectionOrderAdapter[] adapterHolder = new SectionOrderAdapter[1];
        SectionRowCallback callback = new SectionRowCallback(items, adapterHolder, 0);

        SectionOrderAdapter adapter = adapterHolder[0] = new SectionOrderAdapter(
                items,
                callback,
                true
        );

        if (recyclerView != null) {
            // Both order dialogs use the same focus setup: an offset of four items, anchored at
            // the middle of the list.
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            layoutManager.setFocusOffsetItems(4);
            layoutManager.setFocusAnchorFraction(0.5f);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // Both buttons are built with null listeners. The show listener receives the item list and
        // the list view instead.
        DialogUtils.createAndSetupDialog(
                DialogUtils.createAlertBuilder(context)
                        .withTitle(title)
                        .withView(dialogView)
                        .withNegativeButton(R.string.btn_annuler, null)
                        .withPositiveButton(R.string.btn_enregistrer, null),
                new DialogShowListener2(this, items, recyclerView, 6)
        ).show();
    }

    /**
     * prefKind 2 turns on dragging and the order hint, and adds the movies/series sublabel on
     * custom-group rows. Every other kind shows a plain selectable list.
     */
    public final void showItemOrderDialog(
            String title,
            ArrayList<SectionKey> availableSections,
            List<SectionKey> activeOrder,
            int prefKind
    ) {
        Context context = requireContext();

        boolean enableDragAndDrop = prefKind == 2;

        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_my_wave_section_order, null);

        TextView tvHint = dialogView.findViewById(R.id.tvMyWaveOrderHint);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rvMyWaveOrder);

        if (tvHint != null && enableDragAndDrop) {
            tvHint.setText(getString(R.string.prefs_my_wave_order_hint));
            tvHint.setVisibility(View.VISIBLE);
        }

        ArrayList<MyWaveSectionItem> items = new ArrayList<>();

        for (SectionKey key : availableSections) {
            // A row starts selected when its key appears anywhere in the saved order.
            boolean selected = activeOrder.contains(key);

            MyWaveSectionItem item = new MyWaveSectionItem(
                    key,
                    getSectionTitle(key),
                    selected
            );

            String sublabel = null;

            long customId = key.customId;

            // Movie groups are checked first, so an id present in both lists is labelled as
            // movies. Built-in sections keep a null subtitle.
            if (customId > 0L && prefKind == 2) {
                for (GroupEntity group : movieGroups) {
                    if (group != null && group.getId() == customId) {
                        sublabel = getString(R.string.custom_groups_type_movies);
                        break;
                    }
                }

                if (sublabel == null) {
                    for (GroupEntity group : tvGroups) {
                        if (group != null && group.getId() == customId) {
                            sublabel = getString(R.string.custom_groups_type_series);
                            break;
                        }
                    }
                }
            }

            item.subtitle = sublabel;

            items.add(item);
        }

        // Selected sections first in their saved order, then the remaining ones
        ArrayList<SectionKey> cleanedOrder = new ArrayList<>();

        // Saved keys that are no longer available are dropped here. For example, available A, B,
        // C, D with saved C, X, A gives C, A, B, D.
        for (SectionKey key : activeOrder) {
            if (availableSections.contains(key)) {
                cleanedOrder.add(key);
            }
        }

        for (SectionKey key : availableSections) {
            if (!cleanedOrder.contains(key)) {
                cleanedOrder.add(key);
            }
        }

        // Rebuilds items in cleanedOrder by matching each key to its row from the copy. The list
        // object stays the same one that the callback and adapter are given below.
        ArrayList<MyWaveSectionItem> copy = new ArrayList<>(items);
        items.clear();

        for (SectionKey key : cleanedOrder) {
            for (MyWaveSectionItem it : copy) {
                if (it.sectionKey.equals(key)) {
                    items.add(it);
                    break;
                }
            }
        }

        // A value of -1 means no row is grabbed. The same array is shared with the callback, so a
        // move can update the grabbed index in place.
        final int[] grabbedPosition = {-1};
        final SectionOrderAdapter[] adapterHolder = new SectionOrderAdapter[1];

        TabMediator callback = new TabMediator();
        callback.fragment = this;
        callback.items = items;
        callback.adapterHolder = adapterHolder;
        callback.grabbedPosition = grabbedPosition;
        callback.dragEnabled = enableDragAndDrop;

        // The drag flag given to the adapter matches the one stored on the callback, so both agree
        // on whether rows can move.
        SectionOrderAdapter adapter = adapterHolder[0] = new SectionOrderAdapter(
                items,
                callback,
                enableDragAndDrop
        );

        if (recyclerView != null) {
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            layoutManager.setFocusOffsetItems(4);
            layoutManager.setFocusAnchorFraction(0.5f);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // The show listener gets the drag flag and prefKind along with the items, so it has the
        // final row order and selection state when the dialog is saved.
        DialogUtils.createAndSetupDialog(
                DialogUtils.createAlertBuilder(context)
                        .withTitle(title)
                        .withView(dialogView)
                        .withNegativeButton(R.string.btn_annuler, null)
                        .withPositiveButton(R.string.btn_enregistrer, null),
                new OrderDialogShowListener(this, items, enableDragAndDrop, context, prefKind, recyclerView)
        ).show();
    }

    /**
     * The message always names a lower bound of 1 and the given max as the accepted range.
     */
    public final void showInvalidValueToast(int max) {
        AppUtils.makeToast(
                requireContext(),
                getString(
                        R.string.prefs_my_wave_invalid_value,
                        1,
                        max
                ),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * The field starts with the current value and the cursor at its end. Validation against max
     * and the onSaved call are left to the show listener, which gets the field and the dialog.
     */
    public final void showNumberInputDialog(
            String title,
            int currentValue,
            int max,
            VisibilityCallback onSaved
    ) {
        Context context = requireContext();

        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_my_wave_number_input, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvMyWaveNumberTitle);
        EditText editText = dialogView.findViewById(R.id.editTextMyWaveNumber);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        if (editText != null) {
            // TYPE_CLASS_NUMBER with no flags shows a digits-only keyboard, with no sign or
            // decimal point.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setText(String.valueOf(currentValue));

            int len = editText.getText() != null
                    ? editText.getText().length()
                    : 0;

            editText.setSelection(len);
        }

        AppDialog dialog =
                new DialogBuilder(
                        context,
                        R.style.AlertDialogTheme
                )
                        .setView(dialogView)
                        .setCancelable(true)
                        .setPositiveButton(R.string.btn_ok, null)
                        .setNegativeButton(R.string.btn_annuler, null)
                        .create();

        DialogUtils.setupDialog(
                dialog,
                new InputDialogShowListener(max, editText, this, dialog, onSaved)
        );

        dialog.show();
    }

    /**
     * The content always starts hidden with the arrow at 0 degrees, whatever the layout says.
     * Toggling on click is left to the listener in mode 4.
     */
    public static void setupCollapsibleHeader(View header, View content, View arrow) {
        if (header == null || content == null || arrow == null) {
            return;
        }

        content.setVisibility(View.GONE);
        arrow.setRotation(0f);

        header.setOnClickListener(new MultiActionClickListener(content, arrow, 4));
    }

    /**
     * Dims disabled rows to 40% opacity. setEnabled changes only this view, not its children.
     */
    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view == null) {
            return;
        }

        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * The view must not be null, because no check is made before the listener is set.
     */
    public static void setClickAction(View layoutView, Runnable action) {
        layoutView.setOnClickListener(new l_2(action, 26));
    }

    /**
     * The value comes before the key. apply updates the in-memory preferences at once and writes
     * to disk later, so the following refreshData already sees the new value.
     */
    public final void saveIntPref(int value, String key) {
        prefs.edit()
                .putInt(
                        key,
                        value
                )
                .apply();

        refreshData();
    }

    /**
     * Same listener class and mode as the custom-group rows, with a callback that carries the
     * preference key to write.
     */
    public final void bindToggle(View layoutView, SwitchCompat switchView, String key) {
        layoutView.setOnClickListener(
                new MultiActionClickListener(switchView, new MultiCallback(this, key, 7), 5)
        );
    }

    // Moves the grabbed row by dir; returns false when the row at position is not the grabbed one
    public static boolean moveItem(
            MyWaveSettingsFragment fragment,
            int position,
            int dir,
            int[] grabbedPosition,
            ArrayList<MyWaveSectionItem> items,
            SectionOrderAdapter adapter
    ) {
        // For example, with five rows, row 2 grabbed and dir -1, rows 2 and 1 swap, the adapter is
        // told of the move, and both the grabbed index and the selection become 1.
        boolean handled = false;

        int grabbed = grabbedPosition[0];

        if (grabbed != -1 && grabbed == position) {
            int target = dir + position;

            // At either end of the list nothing moves, but the method still returns true, so the
            // key press counts as handled.
            if (target >= 0 && target < items.size()) {
                MyWaveSectionItem tmp = items.get(position);

                items.set(position, items.get(target));

                items.set(target, tmp);

                adapter.notifyItemMoved(position, target);

                grabbedPosition[0] = target;

                adapter.setSelectedPosition(target);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * The custom groups of one playlist: a group stored without a playlist (id 0 or below) belongs
     * to every playlist; a playlist id of 0 or below keeps the whole list.
     */
    public static List filterSelected(long playlistId, List groups) {
        // A null list gives an empty list. Otherwise the result is always a new list, never the
        // one passed in.
        if (groups == null) return Collections.emptyList();
        if (playlistId <= 0) return new java.util.ArrayList<>(groups);
        java.util.ArrayList<GroupEntity> result = new java.util.ArrayList<>();
        // The list is raw, so anything that is not a GroupEntity is skipped. For example, for
        // playlist 3, groups with playlist ids 0, 3 and 4 keep the first two.
        for (Object o : groups) {
            if (o instanceof GroupEntity) {
                GroupEntity group = (GroupEntity) o;
                if (group.playlistId <= 0 || group.playlistId == playlistId) result.add(group);
            }
        }
        return result;
    }
}
