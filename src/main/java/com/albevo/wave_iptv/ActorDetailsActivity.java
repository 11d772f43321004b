/*
 * Shows an actor's detail page and a grid of that actor's credits. The launching intent supplies
 * the actor id, name and profile URL, which fill the header views. A person lookup then runs on
 * the cache manager's executor and a credits loader runs separately. The user and playlist scope
 * comes from the intent, with the session's active user and playlist as fallbacks. For D-pad focus
 * moves into grid rows that are not laid out yet, the grid scrolls and focusRetryRunnable is
 * posted every 40 ms. Meanwhile up-focus and the bio's focusability are redirected, and
 * restoreFocusState puts them back once focus lands or the retries give up.
 */
package com.albevo.wave_iptv;

import app.task.ActorCreditsLoader;

import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.google.android.material.datepicker.l_2;

import app.lookup.AppCacheManager;
import app.lookup.TmdbPersonFetcher;

import app.ui.AppRepositories;
import app.ui.ChildAttachListener;
import app.ui.ActorResultConsumer;
import app.ui.FocusRetryRunnable;
import app.ui.GridSpacingDecoration;
import app.ui.KeyEventHandler;

import app.callbacks.CallbackAdapter;

import app.util.AppUtils;

import app.auth.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ActorDetailsActivity extends BaseActivity {

    // Static Values
    public static final int DEFAULT_FLAG = 0;

    public ImageView profileImage;
    public TextView nameText;
    public LinearLayout birthdayRow;
    public TextView birthdayText;
    public LinearLayout alsoKnownAsRow;
    public TextView alsoKnownAsText;
    public LinearLayout popularityRow;
    public TextView popularityText;
    public TextView bioLabel;
    public TextView bioText;
    public RecyclerView creditsList;
    public LinearLayout loadingContainer;
    public LinearLayout emptyStateContainer;
    public TextView emptyMessage;
    public AppRepositories creditsAdapter;
    public AppDatabase database;
    public AppCacheManager actorRepository;
    /**
     * Set only when the intent carries a non-empty profile URL; otherwise it stays null.
     */
    public String profileUrl;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Adapter position still waiting for focus; NO_POSITION means no retry sequence is running,
     * and retryFocus and onListScrollIdle then do nothing.
     */
    public int pendingFocusPosition = RecyclerView.NO_POSITION;
    /**
     * Failed retryFocus attempts since the last focusGridPosition; cancelFocusRetry and
     * focusGridPosition reset it to zero.
     */
    public int focusRetryCount = 0;
    public final FocusRetryRunnable focusRetryRunnable = new FocusRetryRunnable(this, 0);
    /**
     * True from the redirect set up in focusGridPosition until restoreFocusState, so the original
     * focus settings are saved once and restored once per sequence.
     */
    public boolean focusRedirectActive = false;
    /**
     * The grid's own next-focus-up id, captured only while still NO_ID so a redirected value is
     * never saved over it.
     */
    public int savedNextFocusUpId = View.NO_ID;
    /**
     * The bio's focusability before the redirect turned it off, written back by restoreFocusState.
     */
    public boolean savedFocusable = true;

    public boolean allPlaylists = false;
    /**
     * -1 means no single playlist chosen; onCreate may replace it with the session's active
     * playlist.
     */
    public long playlistId = -1L;
    public long userId = -1L;
    /**
     * Positive, duplicate-free playlist ids built in onCreate.
     */
    public final ArrayList<Long> playlistIds = new ArrayList<>();
    /**
     * refreshAdapter hands the adapter a copy of this map, so later edits here reach the adapter
     * only on the next refresh.
     */
    public final HashMap<Long, String> extraMap = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor_details);

        actorRepository = new AppCacheManager(this);
        database = AppDatabase.getInstance(this);

        profileImage = findViewById(R.id.ivActorProfile);
        nameText = findViewById(R.id.tvActorName);
        birthdayRow = findViewById(R.id.rowActorBirthday);
        birthdayText = findViewById(R.id.tvActorBirthday);
        alsoKnownAsRow = findViewById(R.id.rowActorAlsoKnownAs);
        alsoKnownAsText = findViewById(R.id.tvActorAlsoKnownAs);
        popularityRow = findViewById(R.id.rowActorPopularity);
        popularityText = findViewById(R.id.tvActorPopularityValue);
        bioLabel = findViewById(R.id.tvActorBioLabel);
        bioText = findViewById(R.id.tvActorBio);
        creditsList = findViewById(R.id.rvActorCredits);
        loadingContainer = findViewById(R.id.loadingContainer);
        emptyStateContainer = findViewById(R.id.emptyStateContainer);
        emptyMessage = findViewById(R.id.tvEmptyMessage);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int cardWidth = getResources()
                .getDimensionPixelSize(R.dimen.search_card_width);

        // Columns fit whole cards across the screen with a floor of two: 1920 px wide with 300 px
        // cards gives 6, while 500 px gives 1, which is raised to 2.
        int gridColumns = Math.max(2, screenWidth / cardWidth);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, gridColumns);
        creditsList.setLayoutManager(gridLayoutManager);
        creditsList.setFocusable(true);
        creditsList.setFocusableInTouchMode(true);
        creditsList.setHasFixedSize(true);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        creditsList.addItemDecoration(new GridSpacingDecoration(gridColumns, spacing));

        creditsAdapter = new AppRepositories(this);
        creditsAdapter.enabled = false;
        creditsList.setAdapter(creditsAdapter);
        // Runs before the intent's scope extras are read below, so at this point allPlaylists is
        // false and playlistId is -1, which makes playlistActive false.
        refreshAdapter();

        // Saves the grid's original up-focus target before any focus redirect can overwrite it.
        if (savedNextFocusUpId == View.NO_ID) {
            savedNextFocusUpId = creditsList.getNextFocusUpId();
        }
        if (creditsList != null) {
            creditsList.setOnKeyListener(new KeyEventHandler(this, 0));
            creditsList.addOnChildAttachStateChangeListener(new ChildAttachListener(this, 0));
            creditsList.addOnScrollListener(new androidx.leanback.app.MultiTypeScrollListener(this, 3));
        }
        if (bioText != null) {
            bioText.setOnClickListener(new l_2(this, 1));
        }

        String actorId = getIntent().getStringExtra("extra_actor_id");
        // Without an actor id nothing can be looked up, so the screen closes before any background
        // work starts.
        if (TextUtils.isEmpty(actorId)) {
            finish();
            return;
        }
        String actorName = getIntent().getStringExtra("extra_actor_name");
        String actorProfileUrl = getIntent().getStringExtra("extra_actor_profile_url");
        if (!TextUtils.isEmpty(actorName)) {
            nameText.setText(actorName);
        }
        if (!TextUtils.isEmpty(actorProfileUrl)) {
            profileUrl = actorProfileUrl;
            loadProfileImage(actorProfileUrl);
        }
        String language = getLocale().toLanguageTag();
        // The person lookup uses the first configured locale's language tag and runs on
        // actorRepository.executor; it is already started when the user check below may still
        // finish the activity.
        CompletableFuture.supplyAsync(new TmdbPersonFetcher(actorRepository, actorId, language),
                actorRepository.executor).thenAccept(new ActorResultConsumer(this, 1));

        // The intent's user wins; the session's active user is the fallback, and the screen closes
        // if neither gives one.
        userId = getIntent().getLongExtra("extra_search_user_id", -1L);
        if (userId == -1L)
            userId = SessionManager.getInstance(this).getActiveUserId();

        if (userId == -1L) {
            finish();
            return;
        }
        allPlaylists = getIntent().getBooleanExtra("extra_search_all_playlists", false);
        playlistId = getIntent().getLongExtra("extra_search_playlist_id", -1L);
        long[] incomingPlaylistIds = getIntent().getLongArrayExtra("extra_search_playlist_ids");
        playlistIds.clear();
        // Keeps only positive ids and drops repeats: incoming [3, 0, 3, 7] gives [3, 7].
        if (incomingPlaylistIds != null) {
            for (long id : incomingPlaylistIds) {
                if (id > 0 && !playlistIds.contains(id)) {
                    playlistIds.add(id);
                }
            }
        }
        // In single-playlist mode the chosen playlist is added too. For example, with [3, 7], no
        // intent playlist and session playlist 5, the list becomes [3, 7, 5].
        if (!allPlaylists) {
            if (playlistId == -1L) {
                playlistId = SessionManager.getInstance(this).getActivePlaylistId();
            }
            if (playlistId != -1L && !playlistIds.contains(playlistId)) {
                playlistIds.add(playlistId);
            }
        }
        // No executor is given, so the credits loader runs on the common ForkJoinPool.
        CompletableFuture.runAsync(new ActorCreditsLoader(this, actorId, 26));
    }

    public final void loadProfileImage(String url) {
        if (profileImage == null) {
            return;
        }
        // The same person icon stands in while the image loads and when loading fails; the photo
        // itself is cropped to a circle.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_person_outline)
                .error(R.drawable.ic_person_outline)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(profileImage);
    }

    /**
     * Prefers the first entry of the configuration's locale list, then the older single
     * config.locale, and finally the JVM default.
     */
    public final Locale getLocale() {
        android.content.res.Configuration config = getResources().getConfiguration();
        LocaleList locales = config.getLocales();
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        if (config.locale != null) {
            return config.locale;
        }
        return Locale.getDefault();
    }

    public final boolean checkUserSession() {
        SessionManager sessionManager = SessionManager.getInstance(this);
        long currentUserId = sessionManager.getActiveUserId();
        long currentPlaylistId = sessionManager.getActivePlaylistId();
        // Both an active user and an active playlist are required; if either is -1 a toast is
        // shown and false is returned.
        if (currentUserId == -1L || currentPlaylistId == -1L) {
            AppUtils.makeToast(this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public final void refreshAdapter() {
        if (creditsAdapter == null) {
            return;
        }
        creditsAdapter.extraMap = extraMap != null
                ? new HashMap<>(extraMap)
                : new HashMap<>();
        creditsAdapter.notifyDataSetChanged();
        creditsAdapter.allPlaylists = allPlaylists;
        creditsAdapter.notifyDataSetChanged();

        long currentPlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
        // True only for a single chosen playlist that is also the session's active one. Playlist 5
        // with active 5 installs the long-click callback, while all-playlists mode clears it.
        boolean active = !allPlaylists && playlistId != -1L &&
                playlistId == currentPlaylistId;
        creditsAdapter.playlistActive = active;
        creditsAdapter.notifyDataSetChanged();
        if (creditsAdapter.playlistActive) {
            creditsAdapter.setOnItemLongClickListener(new CallbackAdapter(this, 25));
        } else {
            creditsAdapter.setOnItemLongClickListener(null);
        }
    }

    public final boolean handleGridKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled, and only DPAD_DOWN is consumed; other keys return
        // false so normal focus search applies.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (creditsList == null || creditsList.getAdapter() == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = creditsList.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return false;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        RecyclerView.ViewHolder viewHolder = creditsList.findContainingViewHolder(v);
        if (viewHolder == null) {
            return false;
        }
        int position = viewHolder.getAdapterPosition();
        // A holder not bound to a current adapter position cannot be used to compute a target.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int spanCount = gridLayoutManager.getSpanCount();
        int itemCount = creditsList.getAdapter().getItemCount();
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN: {
                // Down moves one row, which is spanCount positions. With 4 columns and 10 items,
                // position 5 targets 9. Position 6 targets 10, which is past the end, so the key
                // is consumed without moving and any pending retry is dropped.
                int targetPosition = position + spanCount;
                if (targetPosition >= itemCount) {
                    cancelFocusRetry();
                    restoreFocusState();
                    return true;
                }
                focusGridPosition(gridLayoutManager, targetPosition);
                return true;
            }
        }
        return false;
    }

    public final void focusGridPosition(GridLayoutManager layoutManager, int position) {
        View existing = layoutManager.findViewByPosition(position);
        // Fast path: the target row is already laid out, so focus goes there directly and any
        // earlier retry state is cleared.
        if (existing != null && existing.isFocusable()) {
            cancelFocusRetry();
            restoreFocusState();
            existing.requestFocus();
            return;
        }
        // First miss of a sequence: up-focus from the grid points back at the grid and the bio is
        // made unfocusable, which keeps focus from escaping upward while the target row scrolls
        // in.
        if (!focusRedirectActive) {
            focusRedirectActive = true;
            if (creditsList != null) {
                if (savedNextFocusUpId == View.NO_ID) {
                    savedNextFocusUpId = creditsList.getNextFocusUpId();
                }
                creditsList.setNextFocusUpId(creditsList.getId());
            }
            if (bioText != null) {
                savedFocusable = bioText.isFocusable();
                bioText.setFocusable(false);
                bioText.setFocusableInTouchMode(false);
            }
        }
        if (creditsList != null) {
            // The grid itself holds focus while the target view is not yet attached.
            creditsList.requestFocus();
        }
        pendingFocusPosition = position;
        focusRetryCount = 0;
        layoutManager.scrollToPosition(position);
        // Removing before posting keeps at most one pending retry.
        handler.removeCallbacks(focusRetryRunnable);
        handler.postDelayed(focusRetryRunnable, 40);
    }

    public final void retryFocus() {
        if (creditsList == null || pendingFocusPosition == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.ViewHolder holder = creditsList.findViewHolderForAdapterPosition(pendingFocusPosition);
        if (holder != null && holder.itemView != null && holder.itemView.isFocusable()) {
            holder.itemView.requestFocus();
            cancelFocusRetry();
            restoreFocusState();
            return;
        }
        focusRetryCount++;
        // Reposts while the count stays at six or less, so the seventh failed attempt gives up and
        // leaves focus on the grid.
        if (focusRetryCount <= 6) {
            handler.removeCallbacks(focusRetryRunnable);
            handler.postDelayed(focusRetryRunnable, 40);
        } else {
            cancelFocusRetry();
            restoreFocusState();
            creditsList.requestFocus();
        }
    }

    public final void cancelFocusRetry() {
        // Clears only the pending target and counter; the focus redirect stays in place, which is
        // why callers follow this with restoreFocusState.
        pendingFocusPosition = RecyclerView.NO_POSITION;
        focusRetryCount = 0;
        handler.removeCallbacks(focusRetryRunnable);
    }

    public final void restoreFocusState() {
        // Does nothing unless a redirect is active, so repeated calls are harmless.
        if (!focusRedirectActive) {
            return;
        }
        focusRedirectActive = false;
        if (creditsList != null) {
            creditsList.setNextFocusUpId(savedNextFocusUpId);
        }
        if (bioText != null) {
            bioText.setFocusable(savedFocusable);
            bioText.setFocusableInTouchMode(savedFocusable);
        }
    }

    public final void showEmptyState(String message) {
        // The empty state replaces both the grid and the loading indicator.
        emptyStateContainer.setVisibility(View.VISIBLE);
        emptyMessage.setText(message);

        creditsList.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    public final void setLoadingVisible(boolean visible) {
        // Hiding the loader does not bring back the grid or the empty state; the caller must show
        // whichever applies.
        loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            creditsList.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The credits grid came to rest (scroll listener kind 3): a focus target still waiting for its
     * holder is tried at once instead of on the next 40 ms retry.
     */
    public final void onListScrollIdle() {
        if (creditsList == null || pendingFocusPosition == RecyclerView.NO_POSITION) return;
        handler.removeCallbacks(focusRetryRunnable);
        retryFocus();
    }
}
