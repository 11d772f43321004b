/*
 * Shows the profiles in a vertical, focus-driven RecyclerView and gates actions on the active
 * profile behind its PIN. Observers registered in onCreate feed the screen from the view model and
 * the SessionManager, while refreshProfileState copies the lock manager's unlocked and session ids
 * into the adapter and restores focus. runAfterProfileUnlock finds the active user for
 * requireProfileUnlock, which keeps at most one PIN check pending through pinDialogShowing;
 * onPinVerified clears that flag, marks the user unlocked and runs the waiting action. With no
 * fragments stacked, back is refused while the active profile is locked; otherwise, as task root,
 * it opens the startup screen stored in preferences.
 */
package com.albevo.wave_iptv;

import adapter.BackStackListener;
import app.playlist.ui.ProfileListAdapter;
import app.ActivePlaylistObserver;
import app.ui.FocusChangeListener;
import app.ui.LayoutChangeListener;
import app.ui.ProfileSelectionCallback;
import app.ui.ProfileSelectionClickListener;
import app.ui.ProfileSelectionObserver;
import app.ui.ProfileUnlockCallback;
import app.ScrollFocusRunnable;
import app.ui.SpacingItemDecoration;
import app.StartupRunnable;
import app.auth.ActiveUserResolver;
import app.auth.SessionManager;
import androidx.lifecycle.ViewModelProvider;
import app.support.CommonUtils;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.g_2;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProfileSelectionActivity extends BaseActivity
        implements BackStackListener, FragmentManager.OnBackStackChangedListener {

    /**
     * onActivityResult acts only when this request code comes back together with result code 2;
     * every other combination is logged and ignored.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    // ── Views ──────────────────────────────────────────────────────────────
    public TextView            activePlaylistSelector;
    public RecyclerView        profilesRecycler;
    public Button              manageProfilesButton;
    public View                modalContainer;

    // ── Core components ────────────────────────────────────────────────────
    public ProfileSelectionViewModel viewModel;
    public ProfileListAdapter        profileAdapter;
    public SessionManager            activeProfileStore;
    public ActiveUserResolver        profileLockManager;
    public ActivityResultLauncher<Intent> resultLauncher;

    // ── State ──────────────────────────────────────────────────────────────
    public boolean     pinDialogShowing = false;
    public List<UserEntity> profileList = new ArrayList<>();

    // ── Activity lifecycle ─────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_selection);

        // ViewModelProvider scopes the view model to this activity, so the same instance and its
        // LiveData survive configuration changes.
        viewModel = (ProfileSelectionViewModel) new ViewModelProvider(this).get(ProfileSelectionViewModel.class);
        // Methods below still check these two for null: runAfterProfileUnlock then runs its action
        // with no lock check, while requireProfileUnlock does nothing at all.
        activeProfileStore = SessionManager.getInstance(this);
        profileLockManager = ActiveUserResolver.forActivity(this);

        TextView tvTitle = findViewById(R.id.tvProfileSelectionTitle);
        profilesRecycler       = findViewById(R.id.rvProfiles);
        manageProfilesButton   = findViewById(R.id.btnManageProfiles);
        modalContainer         = findViewById(R.id.modal_fragment_container);
        activePlaylistSelector = findViewById(R.id.tvActivePlaylistSelector);

        // Starts with an empty list; runAfterProfileUnlock and refreshProfileState both read
        // profileAdapter.profiles, so they find no users until that list holds rows.
        profileAdapter = new ProfileListAdapter(new ArrayList<>(), this);

        StickyLinearLayoutManager stickyLayoutManager = new StickyLinearLayoutManager();
        stickyLayoutManager.stickyEnabled = true;
        stickyLayoutManager.setOrientationMode(RecyclerView.VERTICAL);
        stickyLayoutManager.setStickyRatio(0.5f);

        profilesRecycler.setLayoutManager(stickyLayoutManager);
        profilesRecycler.setPadding(0, 0, 0, 0);
        profilesRecycler.setClipToPadding(false);
        profilesRecycler.setAdapter(profileAdapter);
        // Tells RecyclerView that its own bounds do not depend on the adapter's contents, so item
        // changes do not force a relayout of the list's size.
        profilesRecycler.setHasFixedSize(true);
        profilesRecycler.setFocusable(true);
        // Child rows are offered focus first, and the RecyclerView keeps focus itself only when no
        // descendant takes it, so the requestFocus call below lands on a row when one is
        // focusable.
        profilesRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        int spacing = getResources().getDimensionPixelSize(R.dimen.profile_item_spacing);
        // The gap comes from a dimension resource in pixels, so it scales with screen density.
        profilesRecycler.addItemDecoration(new SpacingItemDecoration(spacing));
        profilesRecycler.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));

        manageProfilesButton.setOnClickListener(new ProfileSelectionClickListener(this, 0));
        activePlaylistSelector.setOnClickListener(new ProfileSelectionClickListener(this, 1));

        // Each observer is tied to this activity's lifecycle, so values are delivered only while
        // it is at least started and observation ends when it is destroyed.
        viewModel.pending.observe(this, new ProfileSelectionObserver(this, 2));
        viewModel.selectedUser.observe(this, new ProfileSelectionObserver(this, 3));
        viewModel.profiles.observe(this, new ProfileSelectionObserver(this, 4));
        viewModel.mutablePlaylist.observe(this, new ProfileSelectionObserver(this, 5));
        viewModel.activePlaylist.observe(this, new ProfileSelectionObserver(this, 6));
        viewModel.activeProfile.observe(this, new ProfileSelectionObserver(this, 7));
        activeProfileStore.userIdLiveData.observe(this, new ProfileSelectionObserver(this, 0));
        activeProfileStore.playlistIdLiveData.observe(this, new ActivePlaylistObserver(0));
        viewModel.mutableStatus.observe(this, new ProfileSelectionObserver(this, 1));

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Runs once here and again from onResume, so on first start the adapter's lock state is
        // filled twice.
        refreshProfileState();
        profilesRecycler.requestFocus();
        profilesRecycler.setOnFocusChangeListener(new FocusChangeListener(8));

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why the launcher is registered in onCreate rather than where it is used.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProfileSelectionCallback(this, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshProfileState();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ProfileSelectionAct", "onActivityResult: requestCode=" + requestCode
                + ", resultCode=" + resultCode);
        // Result code 2: open the loading screen for the active playlist.
        if (requestCode == DEFAULT_REQUEST_CODE && resultCode == 2) {
            Intent loadIntent = new Intent(this, M3ULoadingActivity.class);
            loadIntent.putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            startActivity(loadIntent);
            // finish() removes this screen, so backing out of the loading screen does not return
            // to the profile list.
            finish();
        }
    }

    @Override
    public final void onBackStackChanged() {
        // Fragment back‑stack changes do not require extra handling here.
    }

    @Override
    public final void onBackPressed() {
        // True when the fragment back stack is empty; the lock check runs only then, so a stacked
        // fragment is popped even while the active profile is locked.
        boolean hasBackStack = getSupportFragmentManager().getBackStackEntryCount() == 0;
        if (hasBackStack && profileLockManager != null && activeProfileStore != null) {
            long activeUserId = activeProfileStore.getActiveUserId();
            // Example: active user 7 is locked and nothing is stacked, so a toast asks for an
            // unlock, focus goes back to the list and the press is consumed.
            if (profileLockManager.isLocked(activeUserId)) {
                AppUtils.makeToast(this,
                        getString(R.string.toast_profile_unlock_required),
                        Toast.LENGTH_SHORT).show();
                if (profilesRecycler != null) {
                    profilesRecycler.requestFocus();
                }
                return;
            }
        }
        // Stacked fragments are popped first; with none, a task-root activity opens the startup
        // screen instead of closing the app, and any other one takes the default, which finishes
        // it and returns to the previous activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (isTaskRoot()) {
            openStartupScreen();
        } else {
            super.onBackPressed();
        }
    }

    // ── Profile actions ────────────────────────────────────────────────────

    /**
     * Runs a given action after unlocking the active profile if it is locked.
     */
    public final void runAfterProfileUnlock(Runnable runnable) {
        // When either collaborator is null the action runs straight away with no lock check.
        if (activeProfileStore != null && profileLockManager != null) {
            long activeUserId = activeProfileStore.getActiveUserId();
            // -1 means no profile is active, so there is nothing to unlock.
            if (activeUserId == -1L) {
                runnable.run();
                return;
            }
            UserEntity user = null;
            if (profileAdapter != null) {
                // Iterates a copy of the adapter's list and stops at the first non-null user whose
                // id matches.
                for (UserEntity candidate : new ArrayList<>(profileAdapter.profiles)) {
                    if (candidate != null && candidate.getUserId() == activeUserId) {
                        user = candidate;
                        break;
                    }
                }
            }
            // An active id with no row in the list is still checked: a new user object with that
            // id and the generic profile label carries it to requireProfileUnlock.
            if (user == null) {
                user = new UserEntity();
                user.setUserId(activeUserId);
                user.setName(getString(R.string.text_profil));
            }
            requireProfileUnlock(user, runnable);
            return;
        }
        runnable.run();
    }

    /**
     * Requires a profile to be unlocked before proceeding.
     */
    public final void requireProfileUnlock(UserEntity user, Runnable runnable) {
        // With a null user or lock manager nothing happens and the runnable is never run.
        if (user != null && profileLockManager != null) {
            long userId = user.getUserId();
            // A PIN is asked only for a profile that has one and is not yet in this session's
            // unlocked ids; any other profile runs the action at once.
            if (profileLockManager.hasPin(userId)
                    && !profileLockManager.sessionUserIds.contains(userId)) {
                // A PIN prompt is already pending
                if (pinDialogShowing) {
                    // The second request's runnable is dropped, not queued, so only the first
                    // prompt's action can run.
                    return;
                }
                pinDialogShowing = true;
                String name = user.getName();
                // Blank names fall back to the generic label, e.g. a name of two spaces shows as
                // R.string.text_profil.
                String label = name == null || name.trim().isEmpty()
                        ? getString(R.string.text_profil) : name;
                profileLockManager.checkPin(new g_2(10, this, user, runnable, label));
                return;
            }
            runnable.run();
        }
    }

    /**
     * The PIN check let the profile through: it stays unlocked for this session, the prompt is
     * closed and the pending action runs.
     */
    public final void onPinVerified(UserEntity user, Runnable onDone) {
        // Cleared first so a later requireProfileUnlock can open a new prompt.
        pinDialogShowing = false;
        if (profileLockManager != null && user != null) {
            profileLockManager.setUnlocked(user.getUserId(), true);
        }
        // The adapter is refreshed before the action runs, so the profile already shows as
        // unlocked when the action starts.
        refreshProfileState();
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Shows a PIN dialog to create a new profile PIN.
     */
    public final void showCreatePinDialog(UserEntity user, Runnable onSuccess) {
        // Both callbacks receive this activity; the first also carries the user and the action to
        // run on success.
        CommonUtils.showCreatePinDialog(
                this,
                getString(R.string.dialog_create_pin_title),
                getString(R.string.dialog_profile_pin_create_message),
                getString(R.string.dialog_create_pin_button),
                new ProfileUnlockCallback(this, user, onSuccess),
                new ProfileSelectionCallback(this, 2));
    }

    // ── Navigation ─────────────────────────────────────────────────────────


    public final void openStartupScreen() {
        try {
            // Lire les préférences sauvegardées
            SharedPreferences sharedPrefs = getSharedPreferences(
                    "IPTVPrefs", Context.MODE_PRIVATE);

            // Missing preferences give startup "last" and last screen "films"; "last" and
            // "profiles" both resolve to the remembered last screen.
            String startupScreen = sharedPrefs.getString(
                    "startup_screen",
                    "last");
            String lastScreen = sharedPrefs.getString(
                    "last_screen",
                    "films");

            String targetScreen = startupScreen;
            if ("last".equalsIgnoreCase(startupScreen)
                    || "profiles".equalsIgnoreCase(startupScreen)) {
                targetScreen = lastScreen;
            }

            // This target starts StartupRunnable on a new thread and returns without calling
            // finish here.
            if ("live_player_epg".equalsIgnoreCase(targetScreen)) {
                // Handled on a background thread
                new Thread(new StartupRunnable(this, 2)).start();
                return;
            }

            // Déterminer l'activité cible et l'extra pour "mywave"
            Intent startActivity;
            // Every target other than "epg" and the live player above opens FilmsActivity.
            if ("epg".equalsIgnoreCase(targetScreen)) {
                startActivity = new Intent(this, MainActivity2.class);
                startActivity.putExtra("navigateTo", "epg");
            } else {
                startActivity = new Intent(this, FilmsActivity.class);

                boolean myWave = "mywave".equalsIgnoreCase(targetScreen);
                SharedPreferences playerPrefs = getSharedPreferences(
                        "WaveIPTVPrefs", Context.MODE_PRIVATE);

                // Déterminer le type de contenu à ouvrir
                String determinedContentType;
                // These test startupScreen, not targetScreen: for "last", the content type comes
                // from lastContentType even when the remembered screen is "series"; with that key
                // unset the result is "films".
                boolean isMovies = "films".equalsIgnoreCase(startupScreen);
                boolean isSeries = "series".equalsIgnoreCase(startupScreen);
                if (isSeries) determinedContentType = "series";
                else if (isMovies) determinedContentType = "films";
                else determinedContentType = playerPrefs.getString("lastContentType", "films");

                if (determinedContentType != null) {
                    startActivity.putExtra("initialContentType", determinedContentType);

                    // Charger la dernière catégorie visitée par type
                    String lastGroup = null;
                    // The per-type group key is read first and the shared lastGroup key is its
                    // default; when both are missing no initialGroup extra is added.
                    if ("films".equalsIgnoreCase(determinedContentType)) {
                        lastGroup = playerPrefs.getString(
                                "lastGroup_films",
                                playerPrefs.getString("lastGroup", null));
                    } else if ("series".equalsIgnoreCase(determinedContentType)) {
                        lastGroup = playerPrefs.getString(
                                "lastGroup_series",
                                playerPrefs.getString("lastGroup", null));
                    }
                    if (lastGroup != null) {
                        startActivity.putExtra("initialGroup", lastGroup);
                    }
                }

                if (myWave) {
                    startActivity.putExtra("openMyWave", true);
                }
            }

            // Toujours transmettre le focus sur la catégorie
            startActivity.putExtra("focusTarget", "films");

            startActivity(startActivity);
            finish();
        } catch (Exception e) {
            // Fallback: ouvrir l'écran des films en cas d'erreur
            try {
                Intent fallback = new Intent(this, FilmsActivity.class);
                fallback.putExtra("focusTarget", "films");
                startActivity(fallback);
            } catch (Exception e2) {
                // ignore
            }
            // finish() runs whether or not the fallback launch succeeded, so this screen closes on
            // every failure.
            finish();
        }
    }

    // ── State management ───────────────────────────────────────────────────

    public final void refreshProfileState() {
        // Both are set in onCreate, so this returns early only when called before that setup.
        if (profileAdapter == null || profileLockManager == null) {
            return;
        }
        // -1 means nothing focused; focus is captured before notifyDataSetChanged, which rebinds
        // the visible rows and can drop it.
        int focusedPosition = -1;
        int focusedViewId = -1;
        View focusedView = null;

        if (profilesRecycler != null) {
            focusedView = profilesRecycler.findFocus();
        }
        if (focusedView != null) {
            RecyclerView.ViewHolder holder =
                    profilesRecycler.findContainingViewHolder(focusedView);
            if (holder != null) {
                focusedPosition = holder.getAdapterPosition();
            }
            focusedViewId = focusedView.getId();
        }

        // The adapter gets a new set built from the lock manager's ids, so later changes there
        // show only after the next refresh.
        ArrayList<Long> unlockedIds = new ArrayList<>(profileLockManager.getUnlockedUserIds());
        profileAdapter.unlockedProfiles = new HashSet<>(unlockedIds);
        profileAdapter.notifyDataSetChanged();

        List<Long> sessionIds = new ArrayList<>();
        if (profileAdapter != null) {
            // Only users present in the adapter are tested, so a session id with no matching row
            // is left out of activeSessionProfiles.
            for (UserEntity user : new ArrayList<>(profileAdapter.profiles)) {
                if (profileLockManager.sessionUserIds.contains(user.getUserId())) {
                    sessionIds.add(user.getUserId());
                }
            }
        }
        profileAdapter.activeSessionProfiles = new HashSet<>(sessionIds);
        profileAdapter.notifyDataSetChanged();

        // Restore the focus on the previously focused item
        if (profilesRecycler != null && focusedPosition != -1) {
            final int position = focusedPosition;
            final int viewId = focusedViewId;
            // Posted so it runs after the rebind's layout pass; example: focus on the view with id
            // X in row 3 is handed to ScrollFocusRunnable as 3 and X.
            profilesRecycler.post(
                    new ScrollFocusRunnable(position, viewId, 2, this));
        }
    }
}
