/*
 * Lets the active user manage their playlists: add a playlist, make one active, move playlists up
 * or down, and follow deletion progress, all driven by a shared view model. If the profile is
 * PIN-protected, views are built only after the PIN check; otherwise they are built straight away.
 * Four flags (deleteInProgress, isSaving, isClosing, reordering) block new actions and drive both
 * the control state and the loading overlay. Order changes are kept in the view model and saved on
 * pause, on stop, or on back press, where the screen waits for the save result before closing. For
 * TV navigation, a pending focus request records which row and button should regain focus after
 * the list changes.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import adapters.PlaylistAdapter;

import androidx.activity.MultiActionRunnable;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.exoplayer.audio.g_2;
import androidx.media3.transformer.ProfilePinCheck;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PendingRowFocus;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.l_2;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.ui.PlaylistManagementTask;
import app.ui.PlaylistObserver;
import common.PlaylistResultCallback;
import common.PlaylistScrollListener;
import app.ui.UiTask;
import app.ui.TaskRunnable;

import androidx.activity.result.ActivityResultLauncher;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import app.data.PlaylistCacheEntry;
import playlists.PlaylistUpdateTask;

import app.auth.ActiveUserResolver;
import app.auth.SessionManager;

public class PlaylistManagementActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The session supplies the active user id, and profileStore decides whether that profile needs
     * a PIN.
     */
    public SessionManager userSession;
    public PlaylistDao playlistDao;
    public ActiveUserResolver profileStore;
    /**
     * Ensures the PIN request is made at most once per activity instance.
     */
    public boolean profileLoaded = false;

    public RecyclerView playlistList;
    public PlaylistAdapter adapter;
    public StickyFocusLinearLayoutManager layoutManager;
    public View loadingOverlay;
    public TextView titleView;
    public TextView operationText;
    public View addButton;
    /**
     * A pending focus target, set before an action changes the list and cleared once focus is
     * placed or given up.
     */
    public PendingRowFocus focusRestore;

    public boolean deleteInProgress = false;
    public boolean isSaving = false;
    public boolean isClosing = false;
    public boolean reordering = false;
    public boolean finishAfterSave = false;
    public boolean shouldRestoreFocus = true;

    public PlaylistManagementViewModel viewModel;
    public ActivityResultLauncher addPlaylistLauncher;

    @Override
    public final void onBackPressed() {
        handleBackPress();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playlist_management);

        viewModel = new ViewModelProvider(this)
                .get(PlaylistManagementViewModel.class);
        
        userSession = SessionManager.getInstance(this);
        profileStore = ActiveUserResolver.getInstance(this);
        playlistDao = AppDatabase.getInstance(this).getPlaylistDao();
        // Registered here, before the PIN check: initViews may run later, once the activity is resumed.
        addPlaylistLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PlaylistResultCallback(this));

        long activeUserId = userSession.getActiveUserId();
        if (profileStore.isProfileProtected(activeUserId)) {
            PlaylistManagementTask initializePlaylistManagement = new PlaylistManagementTask(this, 5);
            // Stops if the activity is already going away, so the PIN dialog is never shown for a
            // dead screen.
            if (profileStore == null || isFinishing() || isDestroyed()) {
                finish();
                return;
            }
            if (profileLoaded) return;
            profileLoaded = true;
            String displayName = null;
            // Falls back to a generic profile label when the user is missing or the name is blank.
            UserEntity currentUser = userSession != null ? (UserEntity) userSession.activeUser.getValue() : null;
            if (currentUser != null) {
                displayName = currentUser.getName();
            }
            if (displayName == null || displayName.trim().isEmpty()) {
                displayName = getString(R.string.text_profil);
            }
            // Hands off the display name, the user id and the deferred initialisation step.
            profileStore.requestAccess(new ProfilePinCheck(this, displayName, activeUserId, initializePlaylistManagement, 5));
        } else {
            initViews();
        }
    }

    /**
     * Finds the views, configures the list for remote-control focus, and subscribes to the view
     * model. It runs either directly from onCreate or after the PIN check.
     */
    public final void initViews() {
        playlistList = (RecyclerView) findViewById(R.id.rvPlaylistsManagement);
        titleView = (TextView) findViewById(R.id.tvPlaylistManagementTitle);
        operationText = (TextView) findViewById(R.id.tvPlaylistManagementOperationText);
        addButton = findViewById(R.id.btnAddPlaylistTop);
        loadingOverlay = findViewById(R.id.loadingOverlayPlaylistManagement);

        if (titleView != null) {
            titleView.setText(R.string.ui_gerer_playlists);
        }

        if (addButton != null) {
            addButton.setOnClickListener(new l_2(this, 10));
            addButton.setFocusable(true);
        }

        adapter = new PlaylistAdapter(this, this);
        
        // TV layout manager: stable focus for vertically navigable rows
        StickyFocusLinearLayoutManager sticky = new StickyFocusLinearLayoutManager();
        layoutManager = sticky;
        layoutManager.stickyFocusEnabled = true;
        layoutManager.setStickyThreshold(1);
        layoutManager.setFocusRatio(0.33f);
        layoutManager.keepFocusVisible = true;

        playlistList.setLayoutManager(layoutManager);
        playlistList.setAdapter(adapter);
        // Turning off change animations stops rows from cross-fading when updateControls forces a
        // full rebind. Moves still animate, over 180 ms.
        playlistList.setHasFixedSize(true);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setMoveDuration(180);
        playlistList.setItemAnimator(animator);

        playlistList.addOnScrollListener(new PlaylistScrollListener());

        // Copied from the view model so that a delete still running after the activity is
        // recreated keeps the controls locked.
        deleteInProgress = viewModel.deleteInProgress.get();
        updateControls();

        // Observe view model state
        viewModel.playlists.observe(this, new PlaylistObserver(this, 4));
        viewModel.deletionState.observe(this, new PlaylistObserver(this, 5));
        viewModel.statusMessages.observe(this, new PlaylistObserver(this, 0));
        viewModel.activationRunning.observe(this, new PlaylistObserver(this, 1));
        viewModel.exitResult.observe(this, new PlaylistObserver(this, 2));
        viewModel.errors.observe(this, new PlaylistObserver(this, 3));
    }

    public final void openAddPlaylist() {
        if (isBusy()) {
            return;
        }

        Intent intent = new Intent(this, AppIntroActivity.class);
        long userId = userSession.getActiveUserId();
        
        // A value of -1 means no active user, so a toast is shown instead of the add screen.
        if (userId != -1) {
            intent.putExtra("user_id", userId);
            intent.putExtra("is_additional_playlist", true);
            intent.putExtra("skip_welcome_slide", true);
            addPlaylistLauncher.launch(intent);
        } else {
            AppUtils.makeToast(this, getString(R.string.toast_aucun_utilisateur_actif_slectionn), Toast.LENGTH_SHORT).show();
        }
    }

    public final void setActivePlaylist(PlaylistCacheEntry item) {
        if (isBusy()) {
            return;
        }

        PlaylistEntity playlist = item.playlist;
        long playlistId = playlist.getPlaylistId();
        // The button ids are listed in order of preference, so focus returns to the first one in
        // that row that can take it.
        focusRestore = new PendingRowFocus(
                new int[]{
                        R.id.btnSetActive,
                        R.id.btnEditPlaylist,
                        R.id.btnMoveUpPlaylist,
                        R.id.btnMoveDownPlaylist,
                        R.id.btnDeletePlaylist
                },
                playlistId
        );

        PlaylistManagementViewModel model = viewModel;
        long userOwnerId = playlist.getUserOwnerId();
        long activePlaylistId = playlist.getPlaylistId();
        // compareAndSet ensures only one activation runs at a time. A second tap while one is
        // pending sets up focus but starts nothing.
        if (model.activationPending.compareAndSet(false, true)) {
            model.activationRunning.setValue(Boolean.TRUE);
            model.runAsync(new PlaylistUpdateTask(model, userOwnerId, activePlaylistId, 1));
        }
    }



    /**
     * direction is added to the row's current index. For example, index 3 with direction -1 swaps
     * with index 2. A move past either end leaves the order unchanged.
     */
    public final void movePlaylist(PlaylistCacheEntry item, int direction, int upButtonId, int downButtonId) {
        if (isBusy()) {
            return;
        }

        if (adapter == null || playlistList == null) {
            return;
        }

        // Gives up early if the adapter no longer shows this playlist.
        int position = adapter.positionOf(item.playlist.getPlaylistId());
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        long playlistId = item.playlist.getPlaylistId();
        // The caller's up and down button ids come first, so focus stays on the arrow that was
        // pressed if it is still usable.
        focusRestore = new PendingRowFocus(
                new int[]{
                        upButtonId,
                        downButtonId,
                        R.id.btnEditPlaylist,
                        R.id.btnDeletePlaylist,
                        R.id.btnSetActive
                },
                playlistId
        );

        PlaylistManagementViewModel model = viewModel;
        long movedPlaylistId = item.playlist.getPlaylistId();
        int targetIndex = -1;
        ArrayList orderUpdates = null;
        // Swap the playlist with its neighbour while holding the view model's order lock
        synchronized (model.orderLock) {
            int currentIndex = model.playlistOrder.indexOf(movedPlaylistId);
            if (currentIndex >= 0) {
                int newIndex = direction + currentIndex;
                // On the first row, moving up gives 0 + (-1) = -1, which fails this check and
                // leaves targetIndex at -1.
                if (newIndex >= 0 && newIndex < model.playlistOrder.size()) {
                    Collections.swap(model.playlistOrder, currentIndex, newIndex);
                    model.refreshPlaylists();
                    model.orderChanged.set(true);
                    orderUpdates = model.buildOrderUpdates();
                    targetIndex = newIndex;
                }
            }
        }
        // A move that did nothing must not leave a stale focus request behind.
        if (targetIndex == -1) {
            focusRestore = null;
            return;
        }
        // Called outside the lock, using the update list built inside it.
        model.applyOrder(orderUpdates);
    }

    public final void scheduleFocus(boolean useAnimation) {
        if (playlistList == null || adapter == null) {
            return;
        }
        // Posting defers the focus work until after the list has laid out its rows.
        playlistList.post(new g_2(7, this, useAnimation));
    }

    /**
     * Focuses the best control in the requested row. If the row is not yet laid out, it scrolls to
     * the row and posts a retry carrying the attempt count, and stops retrying once attempt
     * reaches 2.
     */
    public final void restoreFocus(PendingRowFocus request, int attempt) {
        if (adapter == null || playlistList == null) {
            focusRestore = null;
            return;
        }

        int position = adapter.positionOf(request.b);
        if (position == RecyclerView.NO_POSITION) {
            focusRestore = null;
            return;
        }

        RecyclerView.ViewHolder holder = playlistList.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // After the last attempt, focus goes to the list itself so the user does not lose
            // focus entirely.
            if (attempt >= 2) {
                focusRestore = null;
                playlistList.requestFocus();
                return;
            }
            if (layoutManager != null) {
                // Puts the row at the top, so it gets a view holder on the next layout pass.
                layoutManager.scrollToPositionWithOffset(position, 0);
            } else {
                playlistList.scrollToPosition(position);
            }
            playlistList.post(new MultiActionRunnable(this, request, attempt, 14));
            return;
        }

        focusRestore = null;
        View row = holder.itemView;
        View target = null;
        int[] viewIds = (int[]) request.c;
        // Picks the first id in the request's list whose view is visible, enabled and focusable.
        for (int viewId : viewIds) {
            View candidate = row.findViewById(viewId);
            if (candidate != null && candidate.getVisibility() == View.VISIBLE && candidate.isEnabled() && candidate.isFocusable()) {
                target = candidate;
                break;
            }
        }

        if (target == null && row.isFocusable()) {
            target = row;
        }

        if (target != null) {
            target.requestFocus();
        } else {
            holder.itemView.requestFocus();
        }
    }

    /**
     * Only a running delete explains itself with a toast. Saving, closing and reordering block the
     * action silently.
     */
    public final boolean isBusy() {
        if (deleteInProgress) {
            AppUtils.makeToast(this, getString(R.string.playlist_management_error_delete_in_progress), Toast.LENGTH_SHORT).show();
            return true;
        }
        return (isSaving || isClosing || reordering);
    }

    public final void updateControls() {
        // Controls stay enabled only while none of the four busy flags is set.
        boolean enabled = !deleteInProgress && !isSaving && !isClosing && !reordering;

        // The full rebind happens only when the enabled state actually changes, so repeated calls
        // cost nothing.
        if (adapter != null && adapter.controlsEnabled != enabled) {
            adapter.controlsEnabled = enabled;
            adapter.notifyDataSetChanged();
        }

        if (addButton != null) {
            addButton.setEnabled(enabled);
            addButton.setFocusable(enabled);
            // 0.55 alpha dims the add button while it is disabled.
            addButton.setAlpha(enabled ? 1.0f : 0.55f);
        }

        // A delete has its own message. The other three busy states share the saving message.
        if (deleteInProgress) {
            showOverlay(R.string.playlist_management_deleting_progress, true);
        } else if (reordering) {
            showOverlay(R.string.ui_sauvegarde_en_cours, true);
        } else if (isSaving) {
            showOverlay(R.string.ui_sauvegarde_en_cours, true);
        } else if (isClosing) {
            showOverlay(R.string.ui_sauvegarde_en_cours, true);
        } else {
            showOverlay(0, false);
        }
    }

    /**
     * A textResId of 0 keeps the current text. Showing is idempotent, and hiding fades out over
     * 200 ms before the end action runs.
     */
    public final void showOverlay(int textResId, boolean visible) {
        if (loadingOverlay == null) return;
        if (visible) {
            if (operationText != null && textResId != 0) {
                operationText.setText(textResId);
            }
            loadingOverlay.animate().cancel();
            // If the overlay is already visible, including partway through a fade-out, it snaps
            // back to full opacity instead of restarting the fade-in.
            if (loadingOverlay.getVisibility() == View.VISIBLE) {
                loadingOverlay.setAlpha(1f);
                return;
            }
            loadingOverlay.setAlpha(0f);
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.animate().alpha(1f).setDuration(250L).start();
        } else {
            // Hiding an overlay that is already hidden does nothing, so no end action is queued
            // for it.
            if (loadingOverlay.getVisibility() != View.VISIBLE) return;
            loadingOverlay.animate().cancel();
            loadingOverlay.animate().alpha(0f).setDuration(200L).withEndAction(new PlaylistManagementTask(this, 0)).start();
        }
    }


    /**
     * Ignores back while a delete, reorder or close is running. During a save it only marks
     * finishAfterSave. If the order changed, it saves before closing, and the close finishes in
     * handleExitResult.
     */
    public final void handleBackPress() {
        if (deleteInProgress) {
            return;
        }

        if (reordering) {
            return;
        }

        if (isSaving) {
            finishAfterSave = true;
            updateControls();
            return;
        }

        if (isClosing) {
            return;
        }

        // With nothing reordered, the screen closes at once, with no save.
        if (!viewModel.orderChanged.get()) {
            super.onBackPressed();
            return;
        }

        isClosing = true;
        updateControls();
        PlaylistManagementViewModel model = viewModel;
        List orderUpdates = model.getOrderUpdates();
        // With no pending updates, it reports success directly, so the exit handler closes the
        // screen without a background save.
        if (orderUpdates.isEmpty()) {
            model.exitResult.setValue(Boolean.TRUE);
        } else {
            model.runAsync(new TaskRunnable(model, orderUpdates, true, 19));
        }
    }

    /**
     * Acts only while a close is in progress. A true result closes the screen, and anything else,
     * including null, unlocks it so the user can try again.
     */
    public static void handleExitResult(PlaylistManagementActivity activity, Boolean saved) {
        if (!activity.isClosing) {
            return;
        }

        if (Boolean.TRUE.equals(saved)) {
            activity.superOnBackPressed();
        } else {
            activity.isClosing = false;
            activity.updateControls();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (playlistList == null || adapter == null) {
            return;
        }

        // A pending focus request from an earlier action takes priority over the default focus.
        if (focusRestore != null) {
            PendingRowFocus request = focusRestore;
            playlistList.post(new UiTask(this, request, 22));
            return;
        }

        if (shouldRestoreFocus) {
            scheduleFocus(false);
        }
    }

    @Override
    public final void onPause() {
        // Saves any pending order changes with the flag false, so this save does not close the
        // screen.
        PlaylistManagementViewModel model = viewModel;
        List orderUpdates = model.getOrderUpdates();
        if (!orderUpdates.isEmpty()) {
            model.runAsync(new TaskRunnable(model, orderUpdates, false, 19));
        }
        super.onPause();
    }

    @Override
    public final void onStop() {
        // Repeats the pause-time save in case order changes arrived after onPause.
        PlaylistManagementViewModel model = viewModel;
        List orderUpdates = model.getOrderUpdates();
        if (!orderUpdates.isEmpty()) {
            model.runAsync(new TaskRunnable(model, orderUpdates, false, 19));
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The isShutdown guard avoids a second shutdown call.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    // Bypasses the overridden onBackPressed so the activity really closes
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
