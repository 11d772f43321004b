/*
 * Runs a TV-style browsing screen: a hero panel shows one entry's backdrop, poster, title, rating,
 * year and overview above a vertical list of sections of entries. onViewCreated wires the views
 * and listeners, observes the session's LiveData and the view model's state, and asks the view
 * model to load; applySettings recreates the section adapter whenever the filter changes, and
 * bindHero fills the hero and starts an asynchronous detail lookup. Opening or acting on an entry
 * either shows the unavailable popup, acts on its single entity, or shows a chooser first;
 * beginPendingLoad and cancelPendingLoad keep at most one lookup in flight. A busy counter drives
 * a focus-grabbing loading overlay, and updateHeroState saves focus when the overlay appears and
 * restores it when it goes. Most fields are read and written on the main thread; the image URL
 * cache is read under cacheLock, and pendingUrls is a synchronized set because prefetch tasks run
 * on their own executor.
 */
package com.albevo.wave_iptv;

import app.data.dao.MultiDaoImpl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.u0_2;
import androidx.leanback.app.p_2;
import androidx.leanback.widget.k1_2;
import androidx.media3.exoplayer.audio.b_2;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

import app.lookup.ContentMatcher;
import app.lookup.CachedTitleLookup;
import app.lookup.PlaybackTask;
import app.lookup.LookupResult;

import app.ui.ResultConsumer;
import app.ui.ResultConsumer2;
import app.ui.ChoiceConsumer;
import app.ui.ClickHandler2;
import app.ui.DialogShowListener3;
import app.ui.ResultCallback;
import app.ui.ResultCallback2;
import app.ui.ResponseCallback;
import app.ui.ResultCallback3;
import app.ui.FavoriteStateConsumer;
import app.ui.OptionListAdapter;
import app.ui.TaskRunnable2;
import app.ui.StringPair;
import app.ui.FocusLayoutTask;
import app.ui.MyWaveObserver;
import app.ui.FavoritesManager;
import app.ui.ResultWrapper;
import app.ui.DismissAction;
import app.ui.UiTask;
import app.ui.NoOpClickListener;
import app.ui.GroupChoiceClickListener;
import app.ui.SelectionDismissListener;
import app.ui.TextScroller;
import app.ui.ItemOpenCallback;
import app.ui.ScrollRunnable;
import app.ui.FocusChangeListener;
import app.ui.KeyEventHandler;
import app.ui.SectionHost;
import app.ui.SectionHost2;
import app.ui.OptionHost;
import app.ui.PlayerHost;
import app.ui.MediaDiagnosticsHost;
import app.ui.OpenHost;
import app.ui.OpenHost2;

import app.tmdb.TmdbApi;

import app.auth.SessionManager;

import app.util.AppUtils;
import app.util.MultiHelper;
import app.util.TopCropTransformation;
import app.util.BackgroundExecutor;

import app.support2.LoadRequest;
import app.support2.MatchFilter;
import app.support2.SectionAdapter;
import app.support2.WorkHelper;
import app.support2.ViewHolderItem;
import app.support2.FocusScroller;
import app.support2.ItemBucket;
import app.support2.SectionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.RequestOptions;

import json.JsonFieldUtils;

import app.text.FileNameBuilder;

import app.collections.ListUtils;

public class MyWaveFragment extends Fragment {

    /**
     * Supplies the filter, the content repository (with its executor), the preference manager and
     * loadWave; it is scoped to the fragment, so it outlives each recreated view.
     */
    public MyWaveViewModel viewModel;
    public SessionManager dataRepository;
    public AppDatabase database;
    /**
     * The view fields below are looked up in onViewCreated and stay null before it; several are
     * null-checked later because the layout may lack them.
     */
    public TextView playlistName;
    public View playlistSwitcher;
    public TextView tabFilms;
    public TextView tabSeries;
    public View searchButton;
    public View heroContainer;
    public View loadingContainer;
    public View heroFrame;
    public ImageView heroBackdrop;
    public ImageView heroPoster;
    public TextView heroTitle;
    public TextView heroRating;
    public View heroMetaRow;
    public View heroRatingIcon;
    public TextView heroReleaseDate;
    public TextView heroOverview;
    public TextView heroUnavailable;
    public Button heroWatchButton;
    public Button heroTrailerButton;
    public RecyclerView sectionsList;
    public SectionAdapter sectionsAdapter;
    /**
     * Main-thread handler for auto-advance and posted focus restores; onDestroyView removes
     * everything queued on it, so nothing posted runs against a destroyed view.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted by scheduleAutoAdvance after settings.heroRotationMs; it is removed before every
     * reschedule, so at most one copy is queued at a time.
     */
    public final p_2 autoAdvanceAction = new p_2(this, 29);
    /**
     * Single-threaded, created per view in onViewCreated; onDestroyView calls shutdown, so tasks
     * already queued may still finish.
     */
    public ExecutorService loadExecutor;

    /**
     * Runs the backdrop URL lookups that loadHeroImage queues, one at a time; shutdownNow in
     * onDestroyView interrupts the running one and drops the rest.
     */
    public ExecutorService prefetchExecutor;
    /**
     * loadHeroImage reads urlCache while holding this lock.
     */
    public final Object cacheLock = new Object();
    /**
     * Maps a "prefix|tmdbId" key to a resolved image URL; holds at most 48 entries and evicts the
     * least recently used.
     */
    public final LruCache<String, String> urlCache = new LruCache<>(48);
    /**
     * Keys whose prefetch is queued or running; Set.add returning false stops the same key from
     * being queued twice, and the set is cleared when the executor is shut down.
     */
    public final Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

    public final Object stateLock = new Object();

    public long lastRequestId = 0L;

    /**
     * Playlist id to display name, used by showChooser to label each row; an id without a
     * non-empty name falls back to a default label with the id.
     */
    public final LinkedHashMap<Long, String> playlistNames = new LinkedHashMap<>();

    /**
     * The filter now in force: applySettings compares a new one against it with equals, bindHero
     * reads showUnavailableBadge, and scheduleAutoAdvance reads autoRotateHero and heroRotationMs.
     */
    public MatchFilter settings = MatchFilter.defaults();

    /**
     * Sections as the fragment knows them; applyPendingUpdate replaces a changed SectionData with
     * a new instance instead of writing into its item list.
     */
    public final ArrayList<SectionData> sections = new ArrayList<>();

    /**
     * The hero rotation list; auto-advance is scheduled only when it holds at least two entries.
     */
    public final ArrayList<LoadRequest> items = new ArrayList<>();
    public int heroPosition = 0;
    /**
     * The entry last bound to the hero, already merged with its first entity's details;
     * applySettings rebinds it and applyPendingUpdate matches it by key().
     */
    public LoadRequest currentItem;
    public FocusChangeListener focusChangeListener;
    /**
     * updateHeroState enables it only while trailerLoad is set, so BACK is intercepted just while
     * a lookup is pending; onDestroyView disables it.
     */
    public u0_2 onBackPressedCallback;
    /**
     * The single lookup started by beginPendingLoad; while it is non-null, further
     * beginPendingLoad calls return at once. cancelPendingLoad clears it.
     */
    public WorkHelper trailerLoad;
    /**
     * An entry patch waiting to be merged: primary carries the entry whose key() is matched and
     * second the patch; applyPendingUpdate consumes it once, from onResume.
     */
    public MultiHelper pendingUpdate;
    /**
     * At most one options popup is shown, because showOptionsPopup dismisses the previous one
     * before building a new one.
     */
    public PopupWindow optionsPopup;

    public View optionsAnchor;

    /**
     * Position of the focused section row; -1 in either this or selectedItem makes
     * restoreSectionFocus fall back to the hero. focusFirstSection sets both to the first
     * non-empty section and item 0.
     */
    public int selectedSection = -1;

    public int selectedItem = -1;
    /**
     * When set as the overlay goes away, the saved focus is dropped instead of restored;
     * setHeroBusy(true) clears it, so each new busy period starts with a restore.
     */
    public boolean refreshingAfterDetailsClose = false;
    /**
     * Nesting count of busy callers: each setHeroBusy(true) expects a matching false, and the
     * count never drops below 0. Two starts followed by three ends give 1, 0, 0, 0.
     */
    public int busyCount = 0;

    /**
     * A second busy source besides busyCount; the overlay shows while either is active.
     */
    public boolean loadingActive = false;
    /**
     * While true, scheduleAutoAdvance only removes the queued advance and never posts a new one.
     */
    public boolean autoAdvancePaused = false;
    /** Hero entries shown so far in this list (the rotation index); reset with every new list. */
    public int loadCount;
    /** Set once focus was first moved to the hero's watch button (a one-shot flag). */
    public boolean loading;
    /** Last playlist-list and user timestamps seen; a change triggers a reload. */
    public long lastRefreshTime = -1L;
    public long lastSnapshotTime = -1L;
    public boolean sectionFocusPending = false;
    /**
     * Layout height the hero frame had when the view was created, kept as WRAP_CONTENT when the
     * frame or its params are missing; setHeroHeight(true) puts it back.
     */
    public int heroDefaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Whether the overlay was showing after the last updateHeroState; only the false-to-true and
     * true-to-false transitions save and restore focus.
     */
    public boolean heroBusyVisible = false;
    /**
     * When set, onResume restores section focus once, but only if the overlay is not visible; the
     * unavailable popup and cancelPendingLoad(true) clear it.
     */
    public boolean shouldRestoreFocus = false;
    public boolean savedFocusUsed = false;

    /**
     * The view focused just before the overlay appeared, kept only when it lies inside the
     * fragment's root and is not the overlay itself.
     */
    public View savedFocus;

    /**
     * Bumped by every beginPendingLoad and cancelPendingLoad; the completion callback gets the
     * value from its start, so a result from an older or cancelled lookup can be told apart.
     */
    public long trailerTaskToken = 0L;

    /**
     * The same stale-result guard for the bindHero detail lookup; onDestroyView also bumps it.
     */
    public long itemImageTaskToken = 0L;

    public long lastFavoritesRefreshAt = -1L;

    public long lastSubscriptionRefreshAt = -1L;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wave, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both come from singletons fetched for each new view.
        dataRepository = SessionManager.getInstance(requireContext());
        database = AppDatabase.getInstance(requireContext());
        viewModel = new ViewModelProvider(this).get(MyWaveViewModel.class);
        // Both executors belong to this view: onDestroyView shuts them down.
        loadExecutor = Executors.newSingleThreadExecutor();
        prefetchExecutor = Executors.newSingleThreadExecutor();
        playlistName = view.findViewById(R.id.tvMyWavePlaylistName);
        playlistSwitcher = view.findViewById(R.id.myWavePlaylistSwitcher);
        tabFilms = view.findViewById(R.id.tabMyWaveFilms);
        tabSeries = view.findViewById(R.id.tabMyWaveSeries);
        searchButton = view.findViewById(R.id.btnMyWaveSearch);
        loadingContainer = view.findViewById(R.id.myWaveLoadingContainer);

        // Made focusable and clickable with a click handler that does nothing, so the visible
        // overlay can hold focus and swallow clicks; its key listener gets the keys pressed while
        // it is focused.
        if (loadingContainer != null) {
            loadingContainer.setFocusable(true);
            loadingContainer.setFocusableInTouchMode(true);
            loadingContainer.setClickable(true);
            loadingContainer.setOnClickListener(new NoOpClickListener());
            loadingContainer.setOnKeyListener(new KeyEventHandler(this, 17));
        }

        onBackPressedCallback = new u0_2(this, 3);
        // Registered with the view's lifecycle owner, so the dispatcher drops this callback when
        // the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);

        heroFrame = view.findViewById(R.id.myWaveHeroFrame);

        // Reads the frame's layout height before setHeroHeight can change it, so the default can
        // be restored later.
        if (heroFrame != null) {
            android.view.ViewGroup.LayoutParams lp = heroFrame.getLayoutParams();

            if (lp != null) {
                heroDefaultHeight = lp.height;
            }
        }

        heroContainer = view.findViewById(R.id.myWaveHeroContainer);
        heroBackdrop = view.findViewById(R.id.ivMyWaveHeroBackdrop);
        heroPoster = view.findViewById(R.id.ivMyWaveHeroPoster);
        heroTitle = view.findViewById(R.id.tvMyWaveHeroTitle);
        heroRating = view.findViewById(R.id.tvMyWaveHeroRating);
        heroMetaRow = view.findViewById(R.id.myWaveHeroMetaRow);
        heroRatingIcon = view.findViewById(R.id.ivMyWaveHeroRatingIcon);
        heroReleaseDate = view.findViewById(R.id.tvMyWaveHeroReleaseDate);
        heroOverview = view.findViewById(R.id.tvMyWaveHeroOverview);
        heroUnavailable = view.findViewById(R.id.tvMyWaveHeroUnavailable);
        heroWatchButton = view.findViewById(R.id.btnMyWaveHeroWatch);
        heroTrailerButton = view.findViewById(R.id.btnMyWaveHeroTrailer);
        sectionsList = view.findViewById(R.id.rvMyWaveSections);
        // Throws IllegalStateException when the fragment is not attached, before the list is
        // configured.
        requireContext();
        sectionsList.setLayoutManager(new TopSnappingLinearLayoutManager(1));
        // Without an item animator, item changes from applyPendingUpdate redraw in place with no
        // change animation.
        sectionsList.setItemAnimator(null);

        // Runs before any adapter exists, so applySettings takes its first branch: it stores the
        // filter, loads, and creates the adapter. The false skips the hero rebind because nothing
        // is bound yet.
        applySettings(k1_2.myWaveSettings(requireContext()), false);

        // Each control gets its own SectionHost with a separate action code; the search button
        // gets one only when the layout has it.
        playlistSwitcher.setOnClickListener(new SectionHost(this, 0));
        tabFilms.setOnClickListener(new SectionHost(this, 1));
        tabSeries.setOnClickListener(new SectionHost(this, 2));
        View search = searchButton;

        if (search != null) {
            search.setOnClickListener(new SectionHost(this, 3));
        }

        heroWatchButton.setOnClickListener(new SectionHost(this, 4));
        heroTrailerButton.setOnClickListener(new SectionHost(this, 5));

        // All four observers are tied to the view's lifecycle owner, so they stop at onDestroyView
        // and are added again by the next onViewCreated.
        dataRepository.activePlaylistLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 1));
        dataRepository.playlistsLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 2));
        dataRepository.userLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 3));
        viewModel.stateLive.observe(getViewLifecycleOwner(), new MyWaveObserver(this, 0));

        viewModel.loadWave();

        // Kept in a field so onDestroyView can remove this same listener from the same tree
        // observer.
        focusChangeListener = new FocusChangeListener(this, 0);
        heroContainer.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // The settings may have changed while the screen was away; true rebinds the hero even when
        // the filter is unchanged.
        applySettings(k1_2.myWaveSettings(requireContext()), true);
        // Merges any entry patch collected while the fragment was paused.
        applyPendingUpdate();

        // Focus is restored only when the loading overlay is not visible; otherwise the flag stays
        // set for the next resume.
        if (shouldRestoreFocus) {
            View loading = loadingContainer;
            if (loading == null || loading.getVisibility() != View.VISIBLE) {
                shouldRestoreFocus = false;
                restoreSectionFocus();
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Drops queued auto-advances and posted focus restores before the views go away.
        mainHandler.removeCallbacksAndMessages(null);
        heroBusyVisible = false;
        // Cancels any pending lookup and forgets saved focus; the busy fields are then reset by
        // hand, because other busy callers may still have been counted.
        cancelPendingLoad(false);
        loadingActive = false;
        busyCount = 0;
        // Makes any in-flight bindHero detail lookup stale, so its late result is not applied to a
        // dead view.
        itemImageTaskToken += 1L;
        savedFocus = null;
        pendingUpdate = null;
        dismissOptions();

        View focusRoot = heroContainer;

        // Removed from heroContainer's tree observer, the same one onViewCreated added it to.
        if (focusRoot != null && focusChangeListener != null) {
            focusRoot.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        }

        u0_2 backPressedCallback = onBackPressedCallback;

        if (backPressedCallback != null) {
            backPressedCallback.setEnabled(false);
        }

        // shutdownNow interrupts the running prefetch and drops queued ones, while shutdown lets
        // queued loads finish. Neither executor accepts work afterwards; onViewCreated makes new
        // ones, and the dropped prefetches' keys are cleared so the new view can queue them again.
        prefetchExecutor.shutdownNow();
        pendingUrls.clear();
        loadExecutor.shutdown();
        super.onDestroyView();
    }

    public final void loadHeroImage(LoadRequest item) {
        // The cache key needs a tmdbId; without one, no cached URL is read and no prefetch is
        // queued.
        String cacheKey = TextUtils.isEmpty(item.tmdbId)
                ? null
                : JsonFieldUtils.mediaPrefix(item.mediaType) + "|" + item.tmdbId.trim();
        String cachedUrl = null;

        if (cacheKey != null) {
            synchronized (cacheLock) {
                cachedUrl = urlCache.get(cacheKey);
            }
        }

        // Candidates in priority order with no empty strings or duplicates: the cached URL, then
        // backdropUrl, localBackdropUrl, posterUrl and localPosterUrl.
        ArrayList<String> urls = new ArrayList<>();

        if (!TextUtils.isEmpty(cachedUrl)) {
            addUnique(cachedUrl, urls);
        }

        addUnique(item.backdropUrl, urls);
        addUnique(item.localBackdropUrl, urls);
        addUnique(item.posterUrl, urls);
        addUnique(item.localPosterUrl, urls);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new TopCropTransformation());

        // With no candidate at all, the default drawable is loaded directly.
        if (urls.isEmpty()) {
            Glide.with(this).load(R.drawable.default_image).apply(options).into(heroBackdrop);
            return;
        }

        // Each earlier URL is tried first, falling back to the later ones.
        RequestBuilder manager = Glide.with(this).load((String) ListUtils.getFromEnd(1, urls)).apply(options);

        // Builds the chain from the back: for [a, b, c] the builder starts as c, then becomes b
        // with error(c), then a with error(b with error(c)). So a loads first, b on failure, then
        // c, and the error drawable last.
        for (int i = urls.size() - 2; i >= 0; i --) {
            manager = Glide.with(this).load(urls.get(i)).apply(options).error(manager);
        }

        manager.into(heroBackdrop);

        // A prefetch is queued only when there is a key, nothing was cached, the entry has no
        // backdrop of its own, TMDB is enabled, and the key is not already pending. add comes
        // last, so it only reserves the key when every other test passed.
        if (cacheKey != null && cachedUrl == null && TextUtils.isEmpty(item.backdropUrl) && TmdbApi.isEnabled() && pendingUrls.add(cacheKey)) {
            prefetchExecutor.execute(new TaskRunnable2(this, item, cacheKey, 15));
        }
    }

    public final void dismissOptions() {
        // Does nothing when no popup is showing; the field is left set either way.
        PopupWindow popup = optionsPopup;

        if (popup != null && popup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    public final void setHeroBusy(boolean busy) {
        // A new busy period clears refreshingAfterDetailsClose, so its end restores focus unless
        // that flag is set again.
        if (busy) {
            busyCount += 1;
            refreshingAfterDetailsClose = false;
        } else {
            // Clamped at 0, so an extra unbalanced end cannot make the count negative.
            busyCount = Math.max(0, busyCount - 1);
        }

        updateHeroState();
    }

    public final void setHeroHeight(boolean collapsed) {
        View targetFrame = heroFrame;

        if (targetFrame == null) {
            return;
        }

        android.view.ViewGroup.LayoutParams params = targetFrame.getLayoutParams();

        if (params == null) {
            return;
        }

        // true restores the height recorded in onViewCreated; false lets the frame wrap its
        // content.
        int height = collapsed ? heroDefaultHeight : ViewGroup.LayoutParams.WRAP_CONTENT;

        // Layout params are set again only when the height really changes, which avoids a needless
        // layout pass.
        if (params.height != height) {
            params.height = height;
            heroFrame.setLayoutParams(params);
        }
    }

    public final void applySettings(MatchFilter repository, boolean reapplySelectedItem) {
        // The first call, from onViewCreated, always ends up here: with no adapter yet, the filter
        // is applied and the adapter built without comparing.
        if (sectionsAdapter == null) {
            settings = repository;
            viewModel.filter = repository;
            viewModel.loadWave();
            initSections();

            if (reapplySelectedItem && currentItem != null) {
                bindHero(currentItem, true);
            }

            return;
        }

        MatchFilter currentSettings = settings;

        // Any changed setting triggers a rebuild (MatchFilter.equals compares every field).
        if (!currentSettings.equals(repository)) {
            settings = repository;
            viewModel.filter = repository;
            viewModel.loadWave();
            initSections();

            if (reapplySelectedItem && currentItem != null) {
                bindHero(currentItem, true);
            }

            return;
        }

        // Same filter: the list is kept as it is, and the hero is only rebound when asked.
        if (reapplySelectedItem && currentItem != null) {
            bindHero(currentItem, true);
        }
    }

    public static void addUnique(String value, ArrayList<String> values) {
        // Keeps the first occurrence and its position; contains is a linear scan, which is cheap
        // for the five candidates loadHeroImage adds.
        if (!TextUtils.isEmpty(value) && !values.contains(value)) {
            values.add(value);
        }
    }

    public final void applyPendingUpdate() {
        MultiHelper update = this.pendingUpdate;

        if (update == null) {
            return;
        }

        // Cleared before the merge starts, so the same patch is never applied twice.
        this.pendingUpdate = null;

        // Every entry with an equal key() is patched, in every section and in the hero list, not
        // only the first match.
        String key = ((LoadRequest) update.primary).key();
        ArrayList<int[]> indexes = new ArrayList<>();
        boolean heroMatched = false;

        // Copy on write: a section's list is copied only at its first match, so unmatched sections
        // keep their SectionData instance. A key at items 0 and 5 of section 2 adds [2,0] and
        // [2,5] to indexes and builds one new SectionData.
        for (int i = 0; i < sections.size(); i ++) {
            SectionData data = sections.get(i);
            List<LoadRequest> targetItems = data.items;
            List<LoadRequest> replacement = null;

            for (int j = 0; j < targetItems.size(); j ++) {
                LoadRequest item = targetItems.get(j);

                if (key.equals(item.key())) {
                    if (replacement == null) {
                        replacement = new ArrayList<>(targetItems);
                    }

                    replacement.set(j, mergeEntries(item, (LoadRequest) update.second));
                    indexes.add(new int[] {i, j});
                }
            }

            if (replacement != null) {
                sections.set(i, new SectionData(data.key, data.title, replacement));
            }
        }

        // The hero list is patched in place; heroMatched records that at least one of its entries
        // matched.
        for (int i = 0; i < items.size(); i ++) {
            LoadRequest item = items.get(i);

            if (key.equals(item.key())) {
                items.set(i, mergeEntries(item, (LoadRequest) update.second));
                heroMatched = true;
            }
        }

        // The on-screen list is patched only when the adapter and RecyclerView both exist; before
        // that, the fragment's sections alone are updated.
        if (!indexes.isEmpty() && sectionsAdapter != null && sectionsList != null) {
            for (int[] index : indexes) {
                int sectionIndex = index[0];
                int itemIndex = index[1];
                LoadRequest item = sections.get(sectionIndex).items.get(itemIndex);
                SectionAdapter adapter = sectionsAdapter;
                RecyclerView rv = sectionsList;

                // The adapter keeps its own section list, which can differ in size from sections,
                // so indexes out of its range are skipped.
                if (sectionIndex < 0 || sectionIndex >= adapter.sections.size()) {
                    continue;
                }

                SectionData sectionData = (SectionData) adapter.sections.get(sectionIndex);

                if (itemIndex >= 0 && itemIndex < sectionData.items.size()) {
                    ArrayList<LoadRequest> sectionItems = new ArrayList<>(sectionData.items);
                    sectionItems.set(itemIndex, item);
                    adapter.sections.set(sectionIndex, new SectionData(sectionData.key, sectionData.title, sectionItems));

                    // A bound row gets its nested bucket patched directly: an attached item view
                    // is rebound at once, otherwise the item is notified with the refresh payload.
                    // An unbound row is notified as a whole.
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(sectionIndex);

                    if (holder instanceof ViewHolderItem) {
                        ViewHolderItem sectionHolder = (ViewHolderItem) holder;
                        ItemBucket bucket = sectionHolder.bucket;

                        // Once the adapter holds the new data, a bucket that is too short skips
                        // only the on-screen rebind for this index.
                        if (itemIndex < 0 || itemIndex >= bucket.items.size()) {
                            continue;
                        }

                        bucket.items.set(itemIndex, item);
                        RecyclerView nested = sectionHolder.recyclerView;
                        RecyclerView.ViewHolder nestedHolder = nested == null ? null : nested.findViewHolderForAdapterPosition(itemIndex);

                        if (nestedHolder instanceof FocusScroller) {
                            ((FocusScroller) nestedHolder).bindItem(item, bucket.options);
                        } else {
                            bucket.notifyItemChanged(itemIndex, ItemBucket.PAYLOAD_REFRESH);
                        }
                    } else if (!rv.isComputingLayout()) {
                        adapter.notifyItemChanged(sectionIndex);
                    } else {
                        rv.post(new b_2(adapter, sectionIndex, 20));
                    }
                }
            }
        }

        // The hero is rebound when the current hero itself has the key; a match elsewhere in the
        // hero list leaves it alone. With no current hero, the raw secondary entry is bound when a
        // hero list item matched.
        if (currentItem == null ? heroMatched : key.equals(currentItem.key())) {
            LoadRequest heroItem = currentItem;
            bindHero(heroItem == null ? (LoadRequest) update.second : mergeEntries(heroItem, (LoadRequest) update.second), false);
        }

    }

    public static LoadRequest mergeEntries(LoadRequest current, LoadRequest patch) {
        // Each field takes the patch's value when it is set (non-empty text, a positive number, a
        // non-empty entity list) and the current value otherwise; for example, current rating 7.2
        // with patch 0.0 stays 7.2. mediaType always comes from current, multiple is an OR, and
        // the three flags checkable, requiresChoice and available always come from the patch. The
        // arguments are passed in the constructor's order.
        String title = !TextUtils.isEmpty(patch.tmdbId) ? patch.tmdbId : current.tmdbId;
        String subtitle = !TextUtils.isEmpty(patch.title) ? patch.title : current.title;
        String overview = !TextUtils.isEmpty(patch.overview) ? patch.overview : current.overview;
        String year = !TextUtils.isEmpty(patch.releaseDate) ? patch.releaseDate : current.releaseDate;
        double rating = patch.rating > 0.0D ? patch.rating : current.rating;
        String backdrop = !TextUtils.isEmpty(patch.posterUrl) ? patch.posterUrl : current.posterUrl;
        String poster = !TextUtils.isEmpty(patch.backdropUrl) ? patch.backdropUrl : current.backdropUrl;
        String logo = !TextUtils.isEmpty(patch.localPosterUrl) ? patch.localPosterUrl : current.localPosterUrl;
        String trailer = !TextUtils.isEmpty(patch.localBackdropUrl) ? patch.localBackdropUrl : current.localBackdropUrl;
        int kind = current.mediaType;
        List<Object> containedItems = !patch.entities.isEmpty() ? patch.entities : current.entities;
        boolean multiple = patch.multiple || current.multiple;
        long playlistId = patch.playlistId > 0L ? patch.playlistId : current.playlistId;
        long typeId = patch.typeId > 0L ? patch.typeId : current.typeId;
        boolean hasImage = patch.checkable;
        boolean hasTrailer = patch.requiresChoice;
        boolean available = patch.available;

        return new LoadRequest(title, subtitle, overview, year, rating, backdrop, poster, logo, trailer, available, hasImage, hasTrailer, kind, containedItems, multiple, playlistId, typeId);
    }

    public final void openContent(LoadRequest item) {
        // An entry with no entities shows the unavailable popup. A single entity with no forced
        // choice opens directly; anything else goes through the chooser without a delay.
        if (item.entities.isEmpty()) {
            showMyWaveUnavailablePopup(item);
            return;
        }

        List<Object> candidates = item.entities;

        if (candidates.size() == 1 && !item.requiresChoice) {
            openEntity(candidates.get(0));
            return;
        }

        showChooser(candidates, new ItemOpenCallback(this), false);
    }

    public final void openEntity(Object entity) {
        // Entities are opened only when the host is a FilmsActivity; with any other host the call
        // does nothing.
        if (!(getActivity() instanceof FilmsActivity)) {
            return;
        }

        ((FilmsActivity) getActivity()).openItem(entity);
    }

    public final void openTrailerForContent(LoadRequest item) {
        // The trailer lookup needs a tmdbId; without one, a toast is shown and nothing runs.
        if (TextUtils.isEmpty(item.tmdbId)) {
            showTrailerUnavailableToast();
            return;
        }

        String languageTag = Locale.getDefault().toLanguageTag();
        ContentMatcher repository = viewModel.repository;
        // The lookup runs on the repository's executor with the device's language tag; its result,
        // or failure, goes to ResultCallback together with the entry.
        CompletableFuture.supplyAsync(new CachedTitleLookup(repository, item.tmdbId, languageTag, item.mediaType), repository.executor).whenComplete(new ResultCallback(this, item, 1));
    }

    public final void showOptionsPopup(View anchor, Object item) {
        String itemTitle;

        // Without an attachment, requireContext below would throw.
        if (!isAdded()) {
            return;
        }

        dismissOptions();
        optionsAnchor = anchor;
        Context context = requireContext();
        View popupRoot = LayoutInflater.from(context).inflate(R.layout.film_options_tooltip, null);
        TextView title = popupRoot.findViewById(R.id.tvTooltipTitle);
        TextView subtitle = popupRoot.findViewById(R.id.tvContentTitle);
        title.setText(context.getString(R.string.ui_options));

        // The subtitle comes from the entity's own name field; any other type shows an empty
        // string.
        if (item instanceof FilmEntity) {
            itemTitle = ((FilmEntity) item).name;
        } else if (item instanceof SerieEntity) {
            itemTitle = ((SerieEntity) item).title;
        } else {
            itemTitle = "";
        }

        subtitle.setText(itemTitle);
        // A TextView scrolls marquee text only while it is selected.
        subtitle.setSelected(true);
        subtitle.post(new TextScroller(subtitle, 3));

        LinearLayout favoriteOption = popupRoot.findViewById(R.id.llFavoriteOption);
        ImageView favoriteIcon = popupRoot.findViewById(R.id.ivFavoriteIcon);
        TextView favoriteText = popupRoot.findViewById(R.id.tvFavoriteOption);

        // The favourite row stays disabled until the asynchronous check reports the entity's
        // state; types other than film and series hide the row.
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            favoriteOption.setEnabled(false);
            FavoritesManager.getInstance(context).checkFilmFavorite(film.id, new FavoriteStateConsumer(this, favoriteIcon, favoriteText, context, favoriteOption, film, item, 0));
        } else if (item instanceof SerieEntity) {
            SerieEntity series = (SerieEntity) item;
            favoriteOption.setEnabled(false);
            FavoritesManager.getInstance(context).checkSerieFavorite(series.id, new FavoriteStateConsumer(this, favoriteIcon, favoriteText, context, favoriteOption, series, item, 1));
        } else {
            favoriteOption.setVisibility(View.GONE);
        }

        LinearLayout addToGroupOption = popupRoot.findViewById(R.id.llAddToGroupOption);

        if (addToGroupOption != null) {
            FilmsActivity activity = getActivity() instanceof FilmsActivity ? (FilmsActivity) getActivity() : null;
            // The group option shows only when the host activity reports the item as selected;
            // otherwise its click listener is removed.
            boolean selected = activity != null && activity.isSelected(item);
            addToGroupOption.setVisibility(selected ? View.VISIBLE : View.GONE);

            if (selected) {
                addToGroupOption.setOnClickListener(new ClickHandler2(this, activity, item, anchor, 3));
            } else {
                addToGroupOption.setOnClickListener(null);
            }
        }

        // Hidden until the background task, given this view, reports back.
        LinearLayout watchedOption = popupRoot.findViewById(R.id.llWatchedOption);
        watchedOption.setVisibility(View.GONE);

        BackgroundExecutor.EXECUTOR.execute(new TaskRunnable2(context, item, new ResultConsumer2(this, watchedOption, item, 9), 13));

        popupRoot.findViewById(R.id.llPlayOption).setOnClickListener(new SectionHost2(this, item, 0));
        popupRoot.findViewById(R.id.llDetailsOption).setOnClickListener(new SectionHost2(this, item, 1));
        // Focusable, so remote keys go to the popup while it is open; its width is 240dp.
        optionsPopup = new PopupWindow(popupRoot, dp(240), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsPopup.setFocusable(true);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        popupRoot.setElevation(24f);
        optionsPopup.setOnDismissListener(new DismissAction(this, 2));
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int popupWidth = dp(240);
        int xOffset = 0;

        // Horizontal clamp: with density 2 on a 1920px screen, the popup is 480px and the margin
        // 32px. An anchor at x=1600 gets xOffset=1920-1600-480-32=-192, ending 32px from the right
        // edge; an anchor at x=10 gets 32-10=22, starting 32px from the left.
        if (xy[0] + popupWidth > screenWidth) {
            xOffset = screenWidth - xy[0] - popupWidth - dp(16);
        } else if (xy[0] < dp(16)) {
            xOffset = dp(16) - xy[0];
        }

        // Moved up by the anchor's height plus 80dp from where a plain drop-down would sit.
        optionsPopup.showAsDropDown(anchor, xOffset, -anchor.getHeight() - dp(80), android.view.Gravity.TOP);
        // Posted so the favourite row is focused only after the popup has laid out.
        popupRoot.post(new FocusLayoutTask(favoriteOption, 1));
    }

    public final void openOptionsForContent(View anchor, LoadRequest item) {
        // Same three cases as openContent, but these lead to the options popup, and the chooser is
        // shown with the delay.
        if (item.entities.isEmpty()) {
            showMyWaveUnavailablePopup(item);
            return;
        }

        List<Object> candidates = item.entities;

        if (candidates.size() == 1 && !item.requiresChoice) {
            showOptionsPopup(anchor, candidates.get(0));
            return;
        }

        showChooser(candidates, new OptionHost(this, anchor, 0), true);
    }

    public final void showTrailerUnavailableToast() {
        // Does nothing when detached, where requireContext would throw.
        if (!isAdded()) {
            return;
        }

        AppUtils.makeToast(requireContext(), getString(R.string.toast_trailer_not_available), Toast.LENGTH_SHORT).show();
    }

    public final void showMyWaveUnavailablePopup(LoadRequest item) {
        if (!isAdded()) {
            return;
        }

        // Cleared so onResume does not move focus while the popup is up; closing the popup handles
        // focus instead.
        shouldRestoreFocus = false;
        Dialog dialog = new Dialog(requireContext(), R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_wave_unavailable);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();

        if (window != null) {
            // A transparent window background lets the layout's own background and shape show.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        ImageView poster = dialog.findViewById(R.id.ivMyWaveUnavailablePoster);
        TextView title = dialog.findViewById(R.id.tvMyWaveUnavailableTitle);
        TextView rating = dialog.findViewById(R.id.tvMyWaveUnavailableRating);
        TextView year = dialog.findViewById(R.id.tvMyWaveUnavailableYear);
        TextView badge = dialog.findViewById(R.id.tvMyWaveUnavailableBadge);
        View ratingIcon = dialog.findViewById(R.id.ivMyWaveUnavailableRatingIcon);
        View metaDivider = dialog.findViewById(R.id.viewMyWaveUnavailableMetaDivider);
        View metaRow = dialog.findViewById(R.id.myWaveUnavailableMetaRow);
        TextView message = dialog.findViewById(R.id.tvMyWaveUnavailableMessage);
        TextView overview = dialog.findViewById(R.id.tvMyWaveUnavailableOverview);
        Button trailer = dialog.findViewById(R.id.btnMyWaveUnavailableTrailer);
        Button close = dialog.findViewById(R.id.btnMyWaveUnavailableClose);
        title.setText(item.title);

        if (badge != null) {
            badge.setText(getString(R.string.ui_my_wave_unavailable));
        }

        message.setText(getString(R.string.ui_my_wave_no_available_title));
        // The year is the first four characters of releaseDate; an empty result hides the year
        // view.
        String releaseYear = extractYear(item.releaseDate);

        if (TextUtils.isEmpty(releaseYear)) {
            year.setVisibility(View.GONE);
        } else {
            year.setVisibility(View.VISIBLE);
            year.setText(releaseYear);
        }

        // Rating, rating icon and divider are shown or hidden together; the value has one decimal
        // in the device locale.
        boolean hasRating = item.rating > 0.0D;

        if (hasRating) {
            rating.setText(String.format(java.util.Locale.getDefault(), "%.1f", item.rating));
            rating.setVisibility(View.VISIBLE);
            ratingIcon.setVisibility(View.VISIBLE);
            metaDivider.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
            ratingIcon.setVisibility(View.GONE);
            metaDivider.setVisibility(View.GONE);
        }

        // The meta row disappears only when both the rating and the year are missing.
        if (!hasRating && TextUtils.isEmpty(releaseYear)) {
            metaRow.setVisibility(View.GONE);
        } else {
            metaRow.setVisibility(View.VISIBLE);
        }

        String details = item.overview;

        if (TextUtils.isEmpty(details)) {
            overview.setText(getString(R.string.btn_resume_indisponible));
        } else {
            overview.setText(details);
        }

        // The image prefers localPosterUrl, then posterUrl, then the default drawable.
        String posterOrLogo = null;
        String posterUrl = item.localPosterUrl;

        if (!TextUtils.isEmpty(posterUrl)) {
            posterOrLogo = posterUrl;
        }

        if (TextUtils.isEmpty(posterOrLogo)) {
            String backdrop = item.posterUrl;

            if (!TextUtils.isEmpty(backdrop)) {
                posterOrLogo = backdrop;
            }
        }

        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image);

        if (!TextUtils.isEmpty(posterOrLogo)) {
            Glide.with(this).load(posterOrLogo).apply(imageOptions).into(poster);
        } else {
            Glide.with(this).load(R.drawable.default_image).apply(imageOptions).into(poster);
        }

        trailer.setOnClickListener(new PlayerHost(this, dialog, item, 4));
        close.setOnClickListener(new MediaDiagnosticsHost(dialog, 1));
        dialog.setOnShowListener(new OpenHost(this, dialog, trailer, 2));
        dialog.setOnDismissListener(new OpenHost2(this, 3));
        dialog.show();
    }

    public static String normalizeRating(String value) {
        // Returns the trimmed text, or null when it is empty, "0", or "null" in any case. " 7.5 "
        // gives "7.5", " 0 " gives null, and "0.0" is kept as it is.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        value = value.trim();

        if (!value.isEmpty() && !"0".equals(value) && !"null".equalsIgnoreCase(value)) {
            return value;
        }

        return null;
    }

    public static String normalizeValue(String value) {
        // Returns the trimmed text, or null when it is empty, "null" or "n/a" in any case.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        value = value.trim();

        if (!value.isEmpty() && !"null".equalsIgnoreCase(value) && !"n/a".equalsIgnoreCase(value)) {
            return value;
        }

        return null;
    }

    public static String formatTitleWithYear(String title, String date) {
        // ("Dune", "2021-10-22") gives "Dune (2021)"; a null title with that date gives " (2021)",
        // and with no year the title is returned alone.
        if (title == null) {
            title = "";
        }

        String year = extractYear(date);

        if (TextUtils.isEmpty(year)) {
            return title;
        }

        return title + " (" + year + ")";
    }

    public static String extractYear(String value) {
        // Takes the first four characters after trimming, with no check for digits: "2021-10-22"
        // gives "2021", "99" gives "99", and null or empty gives "".
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        value = value.trim();

        if (value.length() >= 4) {
            return value.substring(0, 4);
        }

        return value;
    }

    public static String resolveLocalizedTitle(LoadRequest item) {
        // Needs a tmdbId, otherwise null. The language chain is "en,null" for English or no
        // language, and e.g. "fr,en,null" for French; mediaType 1 uses the series lookup and any
        // other value the movie lookup.
        String title = item.tmdbId;

        if (TextUtils.isEmpty(title)) {
            return null;
        }

        String language = Locale.getDefault().getLanguage();
        String cleanLanguage = language == null ? "" : language.trim();
        String languageChain = cleanLanguage.isEmpty() || "en".equalsIgnoreCase(cleanLanguage) ? "en,null" : cleanLanguage + ",en,null";
        String regionTag = Locale.getDefault().toLanguageTag();

        return item.mediaType == 1
                ? (String) TmdbApi.lookupSeries(title, language, languageChain, regionTag).value
                : (String) TmdbApi.lookupMovie(title, language, languageChain, regionTag).value;
    }

    public final String buildTrailerQuery(String title) {
        // Null for an empty title; otherwise the title is joined with the localized trailer search
        // text.
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        return FileNameBuilder.startWith(title, " ").append(getString(R.string.search_trailer)).toString();
    }

    public final void openTrailer(Uri primaryUri, Uri fallbackUri, String query) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        ComponentName preferred = AppUtils.loadComponentName(requireContext(), "pref_trailer_player_package", "pref_trailer_player_activity");

        // A saved preferred player is tried with the primary URI, then the fallback URI, then a
        // search; success returns. If all of them fail, the saved preference is removed, a toast
        // is shown, and the installed players are tried next.
        if (preferred != null) {
            boolean opened = AppUtils.startBrowsableIntent(requireActivity(), preferred, primaryUri, null);

            if (!opened && fallbackUri != null) {
                opened = AppUtils.startBrowsableIntent(requireActivity(), preferred, fallbackUri, null);
            }

            if (!opened && !TextUtils.isEmpty(query)) {
                opened = launchSearchIntent(preferred.getPackageName(), query);
            }

            if (opened) {
                return;
            }

            AppUtils.removePrefs(requireContext(), "pref_trailer_player_package", "pref_trailer_player_activity");
            AppUtils.makeToast(requireContext(), getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT).show();
        }

        java.util.List<ResolveInfo> players = AppUtils.findVideoPlayerApps(requireContext());

        // With no known player, a plain VIEW intent for the primary URI is started; when nothing
        // handles it either, a toast says no player is available.
        if (players.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, primaryUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppUtils.makeToast(requireContext(), getString(R.string.toast_video_player_not_available), Toast.LENGTH_SHORT).show();
            }
        } else if (players.size() == 1) {
            ResolveInfo single = players.get(0);
            boolean opened = AppUtils.launchResolveInfoWithData(requireActivity(), single, primaryUri);

            if (!opened && fallbackUri != null) {
                opened = AppUtils.launchResolveInfoWithData(requireActivity(), single, fallbackUri);
            }

            if (!opened && !TextUtils.isEmpty(query) && single.activityInfo != null) {
                opened = launchSearchIntent(single.activityInfo.packageName, query);
            }

            if (!opened) {
                AppUtils.makeToast(requireContext(), getString(R.string.toast_video_player_not_available), Toast.LENGTH_SHORT).show();
            }
        } else {
            AppUtils.showComponentChooser(requireActivity(), players, null, false, new app.chooser.ChooserCallback(requireActivity(), primaryUri, fallbackUri, query, 13), R.string.chooser_title_open_with);
        }
    }

    public final boolean launchSearchIntent(String packageName, String query) {
        if (!isAdded()) {
            return false;
        }

        // ACTION_SEARCH is limited to the player's package and carries the query extra; it is
        // started only when the package manager resolves it, and any exception counts as not
        // opened, so callers move on to their next step.
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setPackage(packageName);
            intent.putExtra("query", query);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public final boolean cancelPendingLoad(boolean keepFocus) {
        WorkHelper pending = this.trailerLoad;

        // Returns false when nothing is pending, so callers can tell whether a BACK press
        // cancelled anything.
        if (pending == null) {
            return false;
        }

        this.trailerLoad = null;
        // The token is bumped before cancelling, so the completion triggered by the cancel is
        // already stale.
        trailerTaskToken += 1L;
        ResultWrapper request = (ResultWrapper) pending.target;
        ((CompletableFuture) request.future).cancel(true);
        java.util.concurrent.Future task = (java.util.concurrent.Future) request.count;

        if (task != null && !task.isDone()) {
            task.cancel(true);
        }

        // keepFocus true keeps savedFocus for the restore and stops onResume from also moving
        // focus. If the overlay closes in setHeroBusy, the restore is posted with the saved view
        // before the false branch below can clear it.
        if (keepFocus) {
            shouldRestoreFocus = false;
        }

        setHeroBusy(false);

        if (!keepFocus) {
            savedFocus = null;
        }

        return true;
    }

    public final void beginPendingLoad(LoadRequest item, ChoiceConsumer media) {
        // A second request while one is pending is ignored entirely, without touching the busy
        // count.
        if (trailerLoad != null) {
            return;
        }

        setHeroBusy(true);
        long token = ++trailerTaskToken;
        ResultWrapper request;
        MyWaveViewModel viewModel = this.viewModel;
        SessionManager repository = viewModel.preferenceManager;
        long userId = repository.getUserId();
        long playlistId = repository.getPlaylistId();
        ContentMatcher ui = viewModel.repository;

        // Three ways to resolve: an entry already available, or no user or playlist id, resolves
        // to itself; a cached lookup result is applied at once; otherwise a PlaybackTask is
        // submitted and completes the future.
        if (item.available || userId <= 0 || playlistId <= 0) {
            request = new ResultWrapper(CompletableFuture.completedFuture(item), null, false);
        } else {
            // Try cache first for instant response
            String cacheKey = ContentMatcher.cacheKey(item.mediaType, playlistId, userId, item.tmdbId, item.title, item.releaseDate);
            LookupResult cached = ui.getCachedResult(cacheKey);

            if (cached != null) {
                request = new ResultWrapper(CompletableFuture.completedFuture(ContentMatcher.applyLookupResult(item, cached)), null, false);
            } else {
                CompletableFuture<LoadRequest> future = new CompletableFuture<>();
                Future<?> task = ui.executor.submit(new PlaybackTask(ui, item, userId, playlistId, cacheKey, future));
                request = new ResultWrapper(future, task, false);
            }
        }

        trailerLoad = new WorkHelper(request);
        CompletableFuture future = ((CompletableFuture) trailerLoad.source);
        // For an already completed future, whenComplete runs the callback on this thread before
        // the method returns; the token from the start of the lookup goes along with it.
        future.whenComplete(new ResultConsumer(this, token, item, media));
    }

    public final void showChooser(List<Object> items, ResultCallback3 callback, boolean defer) {
        if (!isAdded()) {
            return;
        }

        ArrayList<StringPair> rows = new ArrayList<>();

        // Each row has a label and an optional playlist text. A film shows "name (year)"; a series
        // prefers imdbId over title and uses studio as the date. A playlist id of 4 with no known
        // name shows the default label formatted with 4.
        for (Object item : items) {
            String label;
            String type;
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                label = formatTitleWithYear(film.name, film.releaseDate);
            } else if (item instanceof SerieEntity) {
                SerieEntity series = (SerieEntity) item;
                String title = !TextUtils.isEmpty(series.imdbId) ? series.imdbId : series.title;
                label = formatTitleWithYear(title, series.studio);
            } else {
                label = item.toString();
            }

            long playlistId;
            if (item instanceof FilmEntity) {
                playlistId = ((FilmEntity) item).playlistId;
            } else if (item instanceof SerieEntity) {
                playlistId = ((SerieEntity) item).playlistId;
            } else {
                playlistId = -1L;
            }

            if (playlistId <= 0L) {
                type = null;
            } else {
                type = playlistNames.get(playlistId);

                if (TextUtils.isEmpty(type)) {
                    type = getString(R.string.text_playlist_default, playlistId);
                }
            }

            rows.add(new StringPair(label, type));
        }

        // When deferred, a deadline 350ms ahead on the uptime clock, otherwise 0; it goes to both
        // the click listener and the show listener, which also share the one-element rendered
        // flag.
        long delay = defer ? SystemClock.uptimeMillis() + 350L : 0L;
        boolean[] rendered = new boolean[]{false};
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SubtitlesDialogTheme);
        Context themedContext = requireContext();
        // 16dp converted to pixels; the bottom padding is half of that.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, themedContext.getResources().getDisplayMetrics());
        LinearLayout titleLayout = new LinearLayout(themedContext);
        titleLayout.setPadding(padding, padding, padding, padding / 2);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(themedContext);
        title.setText(getString(R.string.ui_my_wave_choose_title));

        title.setTextColor(ContextCompat.getColor(themedContext, R.color.text_primary));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);

        TextView subtitle = new TextView(themedContext);
        subtitle.setText(getString(R.string.ui_my_wave_choose_title_subtitle));

        subtitle.setTextColor(ContextCompat.getColor(themedContext, R.color.text_secondary));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleLayout.addView(title);
        titleLayout.addView(subtitle);
        builder.setCustomTitle(titleLayout);
        Context dialogContext = requireContext();
        builder.setAdapter(new OptionListAdapter(dialogContext, rows), new GroupChoiceClickListener(this, delay, items, rendered, callback));
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener3(delay, dialog, this, callback, items, rendered));
        dialog.setOnDismissListener(new SelectionDismissListener(this, rendered, 3));
        // The window width is set after show, as an AlertDialog's window layout is applied when it
        // is shown; it is 64% of the screen width, for example 1228px on a 1920px screen.
        dialog.show();
        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.64f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final void initSections() {
        // A new adapter with the current filter replaces the previous one each time, so section
        // rows are rebuilt from scratch.
        sectionsAdapter = new SectionAdapter(settings, new ItemOpenCallback(this), new ItemOpenCallback(this), new ItemOpenCallback(this));
        sectionsList.setAdapter(sectionsAdapter);
    }

    public final void bindHero(LoadRequest selected, boolean updateDetails) {
        // An entry without a tmdbId takes details from its first entity: a patch is built from
        // that entity's fields and merged, so the entity's values win only where they are set. The
        // flags, media type, entities and ids are copied from the entry itself, so the merge keeps
        // them.
        if (TextUtils.isEmpty(selected.tmdbId) && !selected.entities.isEmpty()) {
            Object first = selected.entities.get(0);

            if (first instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) first;
                String rating = normalizeRating(film.tmdbId);
                String plot = film.name == null ? "" : film.name.trim();
                String releaseDate = film.plot;
                String year = film.releaseDate;
                String durationText = film.rating;
                double duration = 0.0D;

                // Text that does not parse leaves 0.0, and mergeEntries then keeps the entry's
                // current value for that field.
                if (!TextUtils.isEmpty(durationText)) {
                    try {
                        duration = Double.parseDouble(durationText);
                    } catch (NumberFormatException ignored) {
                    }
                }

                String backdrop = normalizeValue(film.coverUrl);
                String logo = normalizeValue(film.backdropUrl);
                selected = mergeEntries(selected, new LoadRequest(rating, plot, releaseDate, year, duration, selected.posterUrl, selected.backdropUrl, backdrop, logo, selected.available, selected.checkable, selected.requiresChoice, selected.mediaType, selected.entities, selected.multiple, selected.playlistId, selected.typeId));
            } else if (first instanceof SerieEntity) {
                SerieEntity series = (SerieEntity) first;
                String title = !TextUtils.isEmpty(series.imdbId) ? series.imdbId : series.title;
                String rating = normalizeRating(series.tmdbId);
                String plot = title == null ? "" : title.trim();
                String releaseDate = series.genre;
                String year = series.studio;
                String durationText = series.plot;
                double duration = 0.0D;

                if (!TextUtils.isEmpty(durationText)) {
                    try {
                        duration = Double.parseDouble(durationText);
                    } catch (NumberFormatException ignored) {
                    }
                }

                String backdrop = normalizeValue(series.tvgId);
                String logo = normalizeValue(series.rating);
                selected = mergeEntries(selected, new LoadRequest(rating, plot, releaseDate, year, duration, selected.posterUrl, selected.backdropUrl, backdrop, logo, selected.available, selected.checkable, selected.requiresChoice, selected.mediaType, selected.entities, selected.multiple, selected.playlistId, selected.typeId));
            }
        }

        // Stored after the merge, so later rebinds and key comparisons use the enriched entry.
        currentItem = selected;
        heroTitle.setText(selected.title);
        heroOverview.setText(TextUtils.isEmpty(selected.overview) ? "" : selected.overview);
        double rating = selected.rating;

        if (rating > 0) {
            heroMetaRow.setVisibility(View.VISIBLE);
            // One decimal in the device locale: 7.25 gives "7.3", or "7,3" in a locale that uses a
            // decimal comma.
            heroRating.setText(String.format(java.util.Locale.getDefault(), "%.1f", rating));
            heroRating.setVisibility(View.VISIBLE);

            if (heroRatingIcon != null) {
                heroRatingIcon.setVisibility(View.VISIBLE);
            }
        } else {
            heroRating.setVisibility(View.GONE);

            if (heroRatingIcon != null) {
                heroRatingIcon.setVisibility(View.GONE);
            }
        }

        String releaseYear = extractYear(selected.releaseDate);

        if (TextUtils.isEmpty(releaseYear)) {
            heroReleaseDate.setVisibility(View.GONE);
        } else {
            heroReleaseDate.setText(releaseYear);
            heroReleaseDate.setVisibility(View.VISIBLE);
        }

        // The badge needs both the setting and an unavailable entry; checkable entries get the
        // "check" text instead of "unavailable".
        boolean showUnavailable = settings.showUnavailableBadge && !selected.available;

        if (showUnavailable) {
            heroUnavailable.setText(getString(selected.checkable ? R.string.ui_my_wave_check : R.string.ui_my_wave_unavailable));
        }

        heroUnavailable.setVisibility(showUnavailable ? View.VISIBLE : View.GONE);
        loadHeroImage(selected);
        // localPosterUrl is used only for available entries, with posterUrl as the error fallback;
        // otherwise posterUrl is loaded alone, or the default drawable when there is none.
        String posterUrl = selected.available ? selected.localPosterUrl : null;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image);

        if (!TextUtils.isEmpty(posterUrl)) {
            String backdropUrl = selected.posterUrl;
            if (!TextUtils.isEmpty(backdropUrl)) {
                Glide.with(this).load(posterUrl).apply(options)
                        .error(Glide.with(this).load(backdropUrl).apply(options))
                        .into(heroPoster);
            } else {
                Glide.with(this).load(posterUrl).apply(options).into(heroPoster);
            }
        } else if (!TextUtils.isEmpty(selected.posterUrl)) {
            Glide.with(this).load(selected.posterUrl).apply(options).into(heroPoster);
        } else {
            Glide.with(this).load(R.drawable.default_image).apply(options).into(heroPoster);
        }

        // The detail lookup runs only on request and with a tmdbId; the token lets a newer bind,
        // or onDestroyView, make this result stale.
        if (updateDetails && !TextUtils.isEmpty(selected.tmdbId)) {
            long token = ++itemImageTaskToken;
            MyWaveViewModel ui = viewModel;
            String documentLanguage = Locale.getDefault().toLanguageTag();
            ContentMatcher repository = ui.repository;
            CompletableFuture.supplyAsync(new CachedTitleLookup(repository, selected.mediaType, selected.tmdbId, documentLanguage), repository.executor).whenComplete(new ResponseCallback(this, selected, token));
        }
    }

    public final void updateHeroState() {
        if (loadingContainer == null) {
            return;
        }

        // The overlay shows while either busy source is active, and BACK is intercepted only while
        // a lookup is pending.
        boolean busy = loadingActive || busyCount > 0;

        if (onBackPressedCallback != null) {
            onBackPressedCallback.setEnabled(trailerLoad != null);
        }

        loadingContainer.setVisibility(busy ? View.VISIBLE : View.GONE);

        if (busy) {
            // On entering busy, focus inside the fragment is remembered, but never the overlay
            // itself; every busy call then brings the overlay to the front and gives it focus.
            if (!heroBusyVisible) {
                View focused = null;

                if (isAdded()) {
                    View current = requireActivity().getCurrentFocus();
                    if (current != null && loadingContainer != current
                            && isDescendant(requireView(), current)) {
                        focused = current;
                    }
                }

                savedFocus = focused;
                savedFocusUsed = false;
            }

            loadingContainer.bringToFront();
            loadingContainer.requestFocus();
        } else if (heroBusyVisible) {
            if (refreshingAfterDetailsClose) {
                refreshingAfterDetailsClose = false;
                savedFocus = null;
            } else {
                View oldFocus = savedFocus;
                savedFocus = null;

                mainHandler.post(new UiTask(this, oldFocus, 19));
            }
        }

        heroBusyVisible = busy;
    }

    public static boolean isDescendant(View root, View view) {
        // Walks up the parent chain; the root itself counts as a descendant, and a null on either
        // side gives false.
        if (root == null || view == null) {
            return false;
        }

        View current = view;

        while (current != null) {
            if (current == root) {
                return true;
            }

            android.view.ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }

        return false;
    }

    public final void focusHeroButton() {
        View watchBtn = heroWatchButton;

        // Falls back to the first non-empty section only when the list, adapter and data exist;
        // otherwise focus stays where it is.
        if (watchBtn != null && watchBtn.isShown() && watchBtn.isFocusable()) {
            watchBtn.requestFocus();
        } else if (sectionsList != null && sectionsAdapter != null && !sections.isEmpty()) {
            focusFirstSection();
        }
    }

    public final void restoreSectionFocus() {
        if (sectionsList == null || sectionsAdapter == null) {
            return;
        }

        // With no remembered row, the hero gets focus; otherwise the scroll is posted so it runs
        // after pending layout.
        if (selectedSection == -1 || selectedItem == -1) {
            focusHeroButton();
            return;
        }

        sectionsList.post(new ScrollRunnable(this, 0));
    }

    public final void focusFirstSection() {
        // focusHeroButton cannot loop back here from this branch, because its own fallback needs
        // both the list and the adapter.
        if (sectionsList == null || sectionsAdapter == null) {
            focusHeroButton();
            return;
        }

        for (int i = 0; i < sections.size(); i++) {
            SectionData section = sections.get(i);

            if (section == null || section.items.isEmpty()) {
                continue;
            }

            // The first section with items wins, and its first item is selected.
            selectedSection = i;
            selectedItem = 0;
            sectionsAdapter.scrollToSection(sectionsList, i, 0);
            return;
        }

        // No section has items: the hero takes the focus only when its watch button can, as
        // focusHeroButton would otherwise come straight back here.
        if (heroWatchButton != null && heroWatchButton.isShown() && heroWatchButton.isFocusable()) {
            focusHeroButton();
        }
    }

    public final void scheduleAutoAdvance() {
        // Removing first keeps at most one advance queued. With rotation on, two or more entries
        // and no pause, it fires after heroRotationMs, e.g. 8000 gives 8 seconds.
        mainHandler.removeCallbacks(autoAdvanceAction);

        if (!settings.autoRotateHero || items.size() <= 1 || autoAdvancePaused) {
            return;
        }

        mainHandler.postDelayed(autoAdvanceAction, settings.heroRotationMs);
    }

    public final int dp(int value) {
        // Truncates toward zero: 240dp at density 1.5 gives 360px, and 16dp gives 24px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Set while something else takes focus back after the unavailable popup; when false, closing
     * the popup posts the focus restore. Its trailer button clears it before closing.
     */
    public boolean resumeFocus;

    /** Looks up and opens the entry's trailer (the unavailable popup's trailer button). */
    public final void fetchDetails(LoadRequest item) {
        openTrailerForContent(item);
    }

    /** A BACK press was consumed on its way down (a pending load was cancelled); its key-up is consumed too. */
    public boolean focusSaved;
}
