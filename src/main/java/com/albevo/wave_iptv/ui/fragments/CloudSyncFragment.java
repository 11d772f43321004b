/*
 * Drives a cloud sync screen: playlist choice, pairing-code generation limited by a rate-limit
 * countdown, and sync status. onViewCreated creates helper objects from the application context,
 * binds the views, locks the playlists checkbox as checked, observes three LiveData values of the
 * ViewModel, and attaches click listeners told apart by index. It then queues a load task and a
 * refresh task on ioExecutor. The fields playlists, selectedPlaylistId, rateLimitUntil, isSyncing
 * and isCodeRequestPending together decide whether the generate button is enabled. onDestroyView
 * cancels both timers and shuts the executor down, and the next onViewCreated recreates it.
 */
package com.albevo.wave_iptv.ui.fragments;

import app.sync.StringUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.leanback.widget.c0_2;
import androidx.leanback.widget.SyncError;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.TaggedHolder;
import app.data.dao.MultiDaoImpl;
import app.auth.SessionManager;
import app.support2.WorkHelper;
import core.SyncManagerFactory;

import app.cloudsync.CloudSyncCallback;
import app.cloudsync.CloudSyncClickListener;
import cloudsync.CloudSyncObserver;
import app.cloudsync.CloudSyncTask;
import cloudsync.CountdownTimer;

import androidx.lifecycle.ViewModelProvider;

import helpers.FileNameBuilder;

public class CloudSyncFragment extends Fragment {

    /**
     * These helpers are created in onViewCreated from the application context and are null before
     * that; refreshState does nothing while playlistRepository or cloudSyncClient is still null.
     */
    public WorkHelper syncManager;
    public SessionManager playlistRepository;
    public c0_2 cloudSyncDataStore;
    public MultiDaoImpl cloudSyncSettings;
    public TaggedHolder cloudSyncClient;
    public CloudSyncViewModel viewModel;

    public View authContainer;
    public View contentContainer;
    public TextView authErrorText;
    public ProgressBar authProgress;
    public Button googleSignInButton;
    public Button googleSignOutButton;

    public CheckBox playlistsCheckBox;
    public CheckBox favoritesCheckBox;
    public CheckBox historyProgressCheckBox;

    public TextView selectedPlaylistText;
    public Button selectPlaylistButton;
    public Button generateCodeButton;
    public TextView generatedCodeText;
    public TextView codeCountdownText;
    public TextView rateLimitText;
    public TextView statusMessageText;
    public View codeContainer;

    public ProgressBar syncProgress;
    public TextView syncStatusText;
    public TextView syncBucketText;
    public Button manualPullButton;
    public Button toggleSyncButton;

    /**
     * Both timers are cancelled and set to null in onDestroyView.
     */
    public CountdownTimer codeCountdownTimer;
    public CountdownTimer rateLimitTimer;
    /**
     * While either flag is true, updateGenerateButtonState keeps the generate button disabled.
     */
    public boolean isSyncing;
    public boolean isCodeRequestPending;
    /**
     * A single thread, so background tasks run in the order they are submitted. It is shut down in
     * onDestroyView and recreated in onViewCreated, which is why refreshState checks isShutdown.
     */
    public ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    public final ArrayList<PlaylistEntity> playlists = new ArrayList<>();
    /**
     * -1 means no choice yet; updatePlaylistSelection replaces any id not found in playlists with
     * the first playlist's id.
     */
    public long selectedPlaylistId = -1;
    /**
     * Compared against System.currentTimeMillis() as epoch milliseconds; the default 0 is always
     * in the past, so it means no limit.
     */
    public long rateLimitUntil = 0;

    /**
     * The Activity Result API requires registration before the fragment is created, which is why
     * this happens in the constructor.
     */
    public CloudSyncFragment() {
        // Registers the handler for the sign-in activity result
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CloudSyncCallback(this, 0));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cloud_sync, container, false);
        return root;
    }

    @Override
    public final void onDestroyView() {
        // Cancelling the timers stops their updates to the views being released. shutdownNow
        // interrupts the running task and drops queued ones, and refreshState then returns early
        // until onViewCreated makes a new executor.
        super.onDestroyView();
        if (codeCountdownTimer != null) {
            codeCountdownTimer.cancel();
            codeCountdownTimer = null;
        }
        if (rateLimitTimer != null) {
            rateLimitTimer.cancel();
            rateLimitTimer = null;
        }
        ioExecutor.shutdownNow();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = requireContext();
        syncManager = SyncManagerFactory.getInstance(context.getApplicationContext()).create();
        playlistRepository = SessionManager.getInstance(context.getApplicationContext());
        cloudSyncDataStore = new c0_2(context.getApplicationContext());
        cloudSyncSettings = new MultiDaoImpl(context.getApplicationContext());
        cloudSyncClient = new TaggedHolder(context.getApplicationContext());

        authContainer = view.findViewById(R.id.authContainer);
        contentContainer = view.findViewById(R.id.contentContainer);
        authErrorText = view.findViewById(R.id.tvAuthError);
        authProgress = view.findViewById(R.id.progressAuth);
        googleSignInButton = view.findViewById(R.id.btnGoogleSignIn);

        playlistsCheckBox = view.findViewById(R.id.cbPlaylists);
        favoritesCheckBox = view.findViewById(R.id.cbFavorites);
        historyProgressCheckBox = view.findViewById(R.id.cbHistoryProgress);

        selectedPlaylistText = view.findViewById(R.id.tvSelectedPlaylist);
        selectPlaylistButton = view.findViewById(R.id.btnSelectPlaylist);
        generateCodeButton = view.findViewById(R.id.btnGenerateCode);
        generatedCodeText = view.findViewById(R.id.tvGeneratedCode);
        codeCountdownText = view.findViewById(R.id.tvCodeCountdown);
        rateLimitText = view.findViewById(R.id.tvRateLimit);
        statusMessageText = view.findViewById(R.id.tvStatusMessage);
        codeContainer = view.findViewById(R.id.codeContainer);

        syncProgress = view.findViewById(R.id.progressSync);
        syncStatusText = view.findViewById(R.id.tvSyncStatus);
        syncBucketText = view.findViewById(R.id.tvSyncBucket);
        manualPullButton = view.findViewById(R.id.btnManualPull);
        toggleSyncButton = view.findViewById(R.id.btnToggleSync);
        googleSignOutButton = view.findViewById(R.id.btnGoogleSignOut);

        // Hides and disables the toggle button. The playlists checkbox is forced checked and
        // cannot be clicked or focused, so the user cannot change it and D-pad navigation skips
        // it.
        if (toggleSyncButton != null) {
            toggleSyncButton.setVisibility(View.GONE);
            toggleSyncButton.setEnabled(false);
        }
        if (playlistsCheckBox != null) {
            playlistsCheckBox.setChecked(true);
            playlistsCheckBox.setEnabled(false);
            playlistsCheckBox.setClickable(false);
            playlistsCheckBox.setFocusable(false);
            playlistsCheckBox.setFocusableInTouchMode(false);
        }

        // The ViewModel is scoped to the fragment and outlives view recreation, while the
        // observers are tied to the view lifecycle and are removed with the view.
        ViewModelProvider viewModelHost = new ViewModelProvider(this);
        viewModel = viewModelHost.get(CloudSyncViewModel.class);
        viewModel.googleSignInState.observe(getViewLifecycleOwner(), new CloudSyncObserver(this, 0));
        viewModel.pairingStatus.observe(getViewLifecycleOwner(), new CloudSyncObserver(this, 1));
        viewModel.rateLimitUntil.observe(getViewLifecycleOwner(), new CloudSyncObserver(this, 2));

        generateCodeButton.setOnClickListener(new CloudSyncClickListener(this, 0));
        selectPlaylistButton.setOnClickListener(new CloudSyncClickListener(this, 1));
        googleSignInButton.setOnClickListener(new CloudSyncClickListener(this, 2));
        manualPullButton.setOnClickListener(new CloudSyncClickListener(this, 3));
        toggleSyncButton.setOnClickListener(new CloudSyncClickListener(this, 4));
        if (googleSignOutButton != null) {
            googleSignOutButton.setOnClickListener(new CloudSyncClickListener(this, 5));
        }

        // Starts with the auth area, its progress bar and error text, and both Google buttons
        // hidden, and the main content shown.
        authContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        googleSignInButton.setVisibility(View.GONE);
        if (googleSignOutButton != null) {
            googleSignOutButton.setVisibility(View.GONE);
        }
        authErrorText.setVisibility(View.GONE);
        authProgress.setVisibility(View.GONE);

        // Replaces an executor shut down by an earlier onDestroyView. On one thread, the load task
        // queued here runs before the refresh task that refreshState queues next.
        if (ioExecutor.isShutdown()) {
            ioExecutor = Executors.newSingleThreadExecutor();
        }
        ioExecutor.execute(new CloudSyncTask(this, 0));

        refreshState();
    }

    /**
     * rawCode must be non-null. Codes of up to 8 characters after trimming come back whole; longer
     * ones keep the first and last 4, so "ABCD1234WXYZ" becomes "ABCD...WXYZ".
     */
    public static String maskCode(String rawCode) {
        String normalized = rawCode.trim();
        if (normalized.length() <= 8) {
            return normalized;
        }
        return StringUtils.concat(normalized.substring(0, 4), "...", normalized.substring(normalized.length() - 4));
    }

    /**
     * Falls through name, then username, then serverUrl, and finally a formatted string with the
     * id. TextUtils.isEmpty treats only null and "" as empty, so a whitespace-only name is still
     * returned.
     */
    public final String getPlaylistDisplayName(PlaylistEntity playlist) {
        if (!TextUtils.isEmpty(playlist.name)) {
            return playlist.name;
        }
        if (!TextUtils.isEmpty(playlist.username)) {
            return playlist.username;
        }
        if (!TextUtils.isEmpty(playlist.serverUrl)) {
            return playlist.serverUrl;
        }
        return getString(R.string.cloud_sync_playlist_fallback, playlist.playlistId);
    }

    /**
     * Maps the error kind to codes 0 to 5 through FileNameBuilder.codeOf. A null error or any
     * other code gives the generic message.
     */
    public final String errorMessageFor(SyncError error) {
        if (error == null) {
            return getString(R.string.cloud_sync_error_generic);
        }
        switch (FileNameBuilder.codeOf(error.kind)) {
            case 0:
                return getString(R.string.cloud_sync_error_invalid_code);
            case 1:
                return getString(R.string.cloud_sync_error_expired);
            case 2:
                return getString(R.string.cloud_sync_error_rate_limited);
            case 3:
                return getString(R.string.cloud_sync_error_permission);
            case 4:
                return getString(R.string.cloud_sync_error_not_premium);
            case 5:
                return getString(R.string.cloud_sync_error_network);
        }
        return getString(R.string.cloud_sync_error_generic);
    }

    /**
     * Skipped when the fragment is not added, the helpers are not created yet, or the executor has
     * been shut down; otherwise the refresh task is queued behind any earlier work.
     */
    public final void refreshState() {
        if (!isAdded() || playlistRepository == null || cloudSyncClient == null) {
            return;
        }
        if (ioExecutor.isShutdown()) {
            return;
        }
        ioExecutor.execute(new CloudSyncTask(this, 1));
    }

    /**
     * Enables the select button only when there are playlists and refreshes the generate button,
     * which also depends on the list. It then resolves the selection: with selectedPlaylistId -1
     * and playlists with ids [7, 9], it shows 7 and stores 7.
     */
    public final void updatePlaylistSelection() {
        boolean hasPlaylists = !playlists.isEmpty();
        selectPlaylistButton.setEnabled(hasPlaylists);
        updateGenerateButtonState();
        if (!hasPlaylists) {
            selectedPlaylistText.setText(R.string.cloud_sync_playlist_none);
            return;
        }

        PlaylistEntity selected = null;
        long targetId = selectedPlaylistId;
        for (PlaylistEntity playlist : playlists) {
            if (playlist.playlistId == targetId) {
                selected = playlist;
                break;
            }
        }
        if (selected == null) {
            selected = playlists.get(0);
            selectedPlaylistId = selected.playlistId;
        }
        selectedPlaylistText.setText(getPlaylistDisplayName(selected));
    }

    /**
     * Enabled only when there are playlists, the rate-limit time has passed, and neither sync nor
     * a code request is running. Focusability follows the enabled state, so D-pad navigation skips
     * the button while it is disabled.
     */
    public final void updateGenerateButtonState() {
        if (generateCodeButton == null) {
            return;
        }
        boolean enabled = !playlists.isEmpty()
            && rateLimitUntil <= System.currentTimeMillis()
            && !isSyncing
            && !isCodeRequestPending;

        generateCodeButton.setEnabled(enabled);
        generateCodeButton.setFocusable(enabled);
        generateCodeButton.setFocusableInTouchMode(enabled);
        // Moves focus to the first enabled, visible control in a fixed order; if none qualifies,
        // focus is left where it is.
        if (!enabled && generateCodeButton.hasFocus()) {
            // Move focus away from the disabled button to the first usable control
            View fallback = null;
            if (selectPlaylistButton != null && selectPlaylistButton.isEnabled() && selectPlaylistButton.getVisibility() == View.VISIBLE) {
                fallback = selectPlaylistButton;
            } else if (playlistsCheckBox != null && playlistsCheckBox.isEnabled() && playlistsCheckBox.getVisibility() == View.VISIBLE) {
                fallback = playlistsCheckBox;
            } else if (favoritesCheckBox != null && favoritesCheckBox.isEnabled() && favoritesCheckBox.getVisibility() == View.VISIBLE) {
                fallback = favoritesCheckBox;
            } else if (historyProgressCheckBox != null && historyProgressCheckBox.isEnabled() && historyProgressCheckBox.getVisibility() == View.VISIBLE) {
                fallback = historyProgressCheckBox;
            }
            if (fallback != null) {
                fallback.requestFocus();
            }
        }
    }

    /**
     * Hides the text once no time remains. Otherwise it shows the time rounded up to whole
     * minutes: 3,601,000 ms gives 3,660,999 / 60,000 = 61 minutes, shown as 1 hour plus 1 minute,
     * while exactly 3,600,000 ms gives 60 minutes, shown as just 1 hour.
     */
    public final void showRateLimitCountdown(long remainingMs) {
        if (rateLimitText == null) {
            return;
        }
        if (remainingMs <= 0) {
            if (rateLimitText != null) {
                rateLimitText.setVisibility(View.GONE);
            }
            return;
        }

        // Round up to whole minutes
        long remainingMinutes = (remainingMs + 59_999) / 60_000;
        if (remainingMinutes < 1) {
            remainingMinutes = 1;
        }
        long remainingHours = remainingMinutes / 60;
        long minutesRemainder = remainingMinutes % 60;

        String timeText;
        if (remainingHours > 0) {
            // The count picks the plural form and also fills the placeholder, both narrowed to
            // int.
            timeText = getResources().getQuantityString(R.plurals.hours, (int) remainingHours, (int) remainingHours);
            if (minutesRemainder > 0) {
                timeText = StringUtils.concat(timeText, " ", getResources().getQuantityString(R.plurals.minutes, (int) minutesRemainder, (int) minutesRemainder));
            }
        } else {
            timeText = getResources().getQuantityString(R.plurals.minutes, (int) remainingMinutes, (int) remainingMinutes);
        }

        rateLimitText.setText(getString(R.string.cloud_sync_rate_limit_retry_in, timeText));
        rateLimitText.setVisibility(View.VISIBLE);
    }

}
