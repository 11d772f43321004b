/*
 * Binds the general playlist settings page to the "IPTVPrefs" preferences and to the account data
 * of the current playlist client. onViewCreated restores every control from the preferences before
 * attaching listeners, then either binds the client or reloads. The account request runs through
 * authenticate(), and its callback posts all screen changes to mainHandler. Two static flags stop
 * requests from overlapping across instances. A receiver registered from onStart to onStop listens
 * for the update service's status and completion actions, and updateProgress clamps percentages to
 * 0..100.
 */
package com.albevo.wave_iptv;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.tmdb.ApiClient;
import app.ui.DialogShowHandler;
import app.ui.PlaylistGeneralUpdater;
import app.ui.PlaylistSettingsSwitchListener;
import app.ui.StatusReceiver;
import app.ui.TimeSetListener;
import app.util.AppUtils;

/**
 * General page of the playlist settings: account status and expiry of the active Xtream
 * playlist, last update and running update progress, automatic update (on/off and time), which
 * contents an update refreshes and whether favourites are kept. Settings live in IPTVPrefs.
 */
public class PlaylistGeneralFragment extends Fragment {

    /**
     * Shared by every instance of the fragment. refreshExpiry sets it before starting a request
     * and showAccount clears it. While it is true, further refreshExpiry calls return without
     * sending a request. It is volatile so that a write made on one thread is seen by the others.
     */
    public static volatile boolean expiryLoadInProgress = false;
    /**
     * Set by refresh. While it is true, later refresh calls return at once, so the overlay and the
     * delayed task are not stacked.
     */
    public static volatile boolean refreshInProgress = false;

    /** Client of the active Xtream playlist, set by SettingsActivity; null for M3U playlists. */
    public ApiClient apiClient;
    /**
     * Message of the exception from the last failed account request. It is null when the request
     * did not throw but returned no user_info, and errorDetails then falls back to the
     * unknown-status text.
     */
    public String lastError;

    /**
     * The authenticate() callback may run off the main thread, so every view change it triggers is
     * posted here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Exists only between onStart and onStop.
     */
    public StatusReceiver statusReceiver;

    public CheckBox autoUpdateCheckBox;
    public TextView autoUpdateTimeText;
    public CompoundButton keepFavoritesSwitch;
    public CompoundButton filmsSwitch;
    public CompoundButton seriesSwitch;
    public CompoundButton channelsSwitch;
    public CompoundButton epgSwitch;
    public TextView expiryText;
    public View expiryProgress;
    public TextView statusValueText;
    public TextView statusDateText;
    public TextView statusDetailText;
    public TextView lastUpdateText;
    public TextView updateStatusText;
    public ProgressBar updateProgressBar;
    public View loadingView;
    public View overlayView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_playlist_general, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoUpdateCheckBox = view.findViewById(R.id.cbGeneralAutoUpdate);
        autoUpdateTimeText = view.findViewById(R.id.tvAutoUpdateTime);
        keepFavoritesSwitch = view.findViewById(R.id.switchKeepFavorites);
        filmsSwitch = view.findViewById(R.id.switchGeneralFilms);
        seriesSwitch = view.findViewById(R.id.switchGeneralSeries);
        channelsSwitch = view.findViewById(R.id.switchGeneralChannels);
        epgSwitch = view.findViewById(R.id.switchGeneralEpg);
        expiryText = view.findViewById(R.id.tvExpirationStatus);
        expiryProgress = view.findViewById(R.id.pbGeneralExpiry);
        statusValueText = view.findViewById(R.id.tvGeneralStatusValue);
        statusDateText = view.findViewById(R.id.tvGeneralStatusDate);
        statusDetailText = view.findViewById(R.id.tvGeneralStatusDetail);
        lastUpdateText = view.findViewById(R.id.tvGeneralLastUpdate);
        updateStatusText = view.findViewById(R.id.tvUpdateStatus);
        updateProgressBar = view.findViewById(R.id.pbGeneralUpdate);
        loadingView = view.findViewById(R.id.pbGeneralLoading);
        overlayView = view.findViewById(R.id.generalOverlay);

        // The stored values are applied while no change listeners are set, so setChecked cannot
        // fire a listener and write the same value back.
        loadSettings();
        autoUpdateCheckBox.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 0));
        keepFavoritesSwitch.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 1));
        // One listener instance serves all four content switches.
        PlaylistSettingsSwitchListener contentListener = new PlaylistSettingsSwitchListener(this, 2);
        filmsSwitch.setOnCheckedChangeListener(contentListener);
        seriesSwitch.setOnCheckedChangeListener(contentListener);
        channelsSwitch.setOnCheckedChangeListener(contentListener);
        epgSwitch.setOnCheckedChangeListener(contentListener);
        autoUpdateTimeText.setOnClickListener(v -> showTimePicker());

        // apiClient can be assigned before the view exists. In that case bindPlaylist reads the
        // account now. Otherwise reload shows the no-client texts through refreshExpiry.
        if (apiClient != null) {
            bindPlaylist(apiClient);
        } else {
            reload();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created on each start. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        statusReceiver = new StatusReceiver(this, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateService.ACTION_STATUS);
        filter.addAction(UpdateService.ACTION_COMPLETE);
        ContextCompat.registerReceiver(requireContext(), statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        if (statusReceiver != null) {
            // The same instance that was registered is unregistered. Nulling it keeps a second
            // onStop from unregistering twice.
            requireContext().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        super.onStop();
    }

    public final SharedPreferences prefs() {
        // requireContext throws if the fragment is not attached, so only call this while it is
        // added.
        return requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
    }

    /** Puts the stored settings into the controls, before their listeners are attached. */
    public final void loadSettings() {
        SharedPreferences prefs = prefs();
        autoUpdateCheckBox.setChecked(prefs.getBoolean("auto_update", false));
        keepFavoritesSwitch.setChecked(prefs.getBoolean("keep_favorites", true));
        filmsSwitch.setChecked(prefs.getBoolean("update_films", true));
        seriesSwitch.setChecked(prefs.getBoolean("update_series", true));
        channelsSwitch.setChecked(prefs.getBoolean("update_channels", true));
        epgSwitch.setChecked(prefs.getBoolean("update_epg", true));
        // The stored hour and minute, defaulting to 3 and 0, fill the text_02d02d format string in
        // the default locale.
        autoUpdateTimeText.setText(String.format(Locale.getDefault(), getString(R.string.text_02d02d),
                prefs.getInt("auto_update_hour", 3), prefs.getInt("auto_update_minute", 0)));
        // A stored value of 0 means no update has run yet, so only positive timestamps are
        // formatted and shown.
        long lastUpdate = prefs.getLong("last_update_time", 0L);
        if (lastUpdate > 0) {
            mainHandler.post(new app.ui.UiTask(this,
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(lastUpdate)), 21));
        }
        String lastStatus = prefs.getString("last_update_status", "");
        // Progress is restored only while is_updating is stored as true. An update still running
        // then shows its last percentage and status when the page is recreated.
        if (prefs.getBoolean("is_updating", false)) {
            updateProgress(prefs.getInt("last_update_progress", 0), lastStatus);
        }
    }

    public final void saveSetting(String key, boolean value) {
        // apply() writes to disk in the background and does not report failure.
        prefs().edit().putBoolean(key, value).apply();
    }

    public final void showTimePicker() {
        SharedPreferences prefs = prefs();
        // The picker opens on the stored time, or 3:00 by default. The last argument selects the
        // 24-hour view.
        TimePickerDialog dialog = new TimePickerDialog(requireContext(), new TimeSetListener(this),
                prefs.getInt("auto_update_hour", 3), prefs.getInt("auto_update_minute", 0), true);
        dialog.setOnShowListener(new DialogShowHandler(this, dialog, 3));
        dialog.show();
    }

    /** Plans the automatic updates with the stored interval and time, and tells the user. */
    public final void scheduleAutoUpdate() {
        Context context = getContext();
        // getContext() is null once the fragment is detached, and nothing is scheduled then.
        if (context == null) {
            return;
        }
        // The application context is passed because it outlives this fragment.
        UpdateService.scheduleAutoUpdate(context.getApplicationContext());
        // The confirmation needs the fragment attached for getString, and it quotes whatever time
        // text is currently shown.
        if (isAdded() && autoUpdateTimeText != null) {
            showMessage(getString(R.string.playlist_general_auto_update_scheduled, autoUpdateTimeText.getText()));
        }
    }

    /**
     * Same as scheduleAutoUpdate.
     */
    public final void rescheduleAutoUpdate() {
        scheduleAutoUpdate();
    }

    public final void showMessage(String message) {
        Context context = getContext();
        // A null message produces no toast.
        if (context != null && message != null) {
            AppUtils.makeToast(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Uses this playlist's client and reads its account status. */
    public final void bindPlaylist(ApiClient client) {
        // The client is stored even when the fragment is not added, so that onViewCreated can use
        // it later.
        apiClient = client;
        if (isAdded()) {
            refreshExpiry();
        }
    }

    /** Reads the settings and the account status again. */
    public final void reload() {
        // A null checkbox means the view has not been created yet.
        if (!isAdded() || autoUpdateCheckBox == null) {
            return;
        }
        refreshExpiry();
    }

    /** Full reload: every control from the preferences, then the account status. */
    public final void reloadAll() {
        if (!isAdded() || autoUpdateCheckBox == null) {
            return;
        }
        // The listeners on these two controls are removed so that loadSettings can restore their
        // values without firing them. New listeners are attached right after.
        autoUpdateCheckBox.setOnCheckedChangeListener(null);
        keepFavoritesSwitch.setOnCheckedChangeListener(null);
        loadSettings();
        autoUpdateCheckBox.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 0));
        keepFavoritesSwitch.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 1));
        refreshExpiry();
    }

    /** Shows the overlay while the account status is read again; PlaylistGeneralUpdater hides it. */
    public final void refresh() {
        if (refreshInProgress || !isAdded()) {
            return;
        }
        // Set before the overlay is shown, so a second call during the 500 ms delay is ignored.
        refreshInProgress = true;
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        refreshExpiry();
        mainHandler.postDelayed(new PlaylistGeneralUpdater(this, 4), 500L);
    }

    /**
     * Asks the provider for the account (player_api.php user_info): status, expiry date and
     * connections. Without an Xtream client only the "no information" status is shown.
     */
    public final void refreshExpiry() {
        if (!isAdded() || expiryText == null) {
            return;
        }
        ApiClient client = apiClient;
        // Without a client, the expiry progress is left as it is and no request is made.
        if (client == null) {
            expiryText.setText(getString(R.string.btn_date_dexpiration_non_disponible));
            setExpiryStatus(getString(R.string.playlist_general_not_xtream));
            return;
        }
        if (expiryLoadInProgress) {
            return;
        }
        expiryLoadInProgress = true;
        expiryProgress.setVisibility(View.VISIBLE);
        // The callback receives either the response JSON or an error, and touches no views itself.
        client.authenticate().whenComplete((json, error) -> {
            // Three cases count as failure: an exception, a null response, or a response without
            // user_info. The error is recorded first, then two updater tasks are posted in this
            // order.
            if (error != null || json == null || !json.has("user_info")) {
                // String.valueOf turns a null exception message into the text "null".
                lastError = error != null ? String.valueOf(error.getMessage()) : null;
                mainHandler.post(new PlaylistGeneralUpdater(this, 1));
                mainHandler.post(new PlaylistGeneralUpdater(this, 3));
                return;
            }
            // optJSONObject returns null when user_info is not an object. showAccount then only
            // clears the flag.
            mainHandler.post(() -> showAccount(json.optJSONObject("user_info")));
        });
    }

    /** Puts the account fields on screen (main thread). */
    public final void showAccount(JSONObject userInfo) {
        // The flag is cleared before the early return, so a detached fragment does not block later
        // requests.
        expiryLoadInProgress = false;
        if (!isAdded() || userInfo == null) {
            return;
        }
        expiryProgress.setVisibility(View.GONE);
        // exp_date holds seconds since the epoch, for example "1700000000", which becomes
        // 1700000000000 ms below. An empty value or "null" shows the not-available text, and a
        // value that is not numeric is shown as it is.
        String expDate = userInfo.optString("exp_date", "");
        String dateText;
        if (expDate.isEmpty() || "null".equals(expDate)) {
            dateText = getString(R.string.btn_date_dexpiration_non_disponible);
        } else {
            try {
                long seconds = Long.parseLong(expDate);
                // Long date style in the default locale.
                dateText = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(seconds * 1000L));
            } catch (NumberFormatException e) {
                dateText = expDate;
            }
        }
        expiryText.setText(getString(R.string.btn_date_dexpiration_format, dateText));
        expiryText.setVisibility(View.VISIBLE);
        statusDateText.setText(dateText);
        String status = userInfo.optString("status", "");
        // Only "Active", compared case-insensitively, is green; every other value is red. For
        // example, "Expired" shows the expired label and an empty status shows the unknown label,
        // both in red.
        boolean active = "Active".equalsIgnoreCase(status);
        showStatus(active ? getString(R.string.playlist_general_status_active)
                : (status.isEmpty() ? getString(R.string.ui_statut_inconnu) : getString(R.string.playlist_general_status_expired)),
                active ? "#4CAF50" : "#F44336");
        // Missing fields default to "0" active connections and "-" for the maximum.
        statusDetailText.setText(getString(R.string.playlist_general_connections,
                userInfo.optString("active_cons", "0"), userInfo.optString("max_connections", "-")));
        // This replaces the label set just above with the raw status text, or the unknown text.
        // The colour chosen by showStatus stays.
        setExpiryStatus(status.isEmpty() ? getString(R.string.ui_statut_inconnu) : status);
        mainHandler.post(new PlaylistGeneralUpdater(this, 2));
    }

    public final void setExpiryStatus(String status) {
        if (statusValueText != null) {
            statusValueText.setText(status);
        }
    }

    /** Status line in the given colour (#RRGGBB). */
    public final void showStatus(String text, String color) {
        if (statusValueText == null) {
            return;
        }
        statusValueText.setText(text);
        try {
            statusValueText.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
            // A colour that does not parse keeps the current one.
        }
    }

    /** Update finished: the last status is shown without progress. */
    public final void showStatus(String text) {
        if (updateStatusText != null) {
            updateStatusText.setText(text != null ? text : "");
        }
    }

    /** Update failed or stopped: the message stays, the progress bar goes. */
    public final void hideStatus(String text) {
        // The bar is cleared first, then the message is written.
        clearProgress();
        showStatus(text);
    }

    public final void clearProgress() {
        if (updateProgressBar != null) {
            // Reset to 0 before hiding, so the next update does not briefly show the old
            // percentage.
            updateProgressBar.setProgress(0);
            updateProgressBar.setVisibility(View.GONE);
        }
    }

    /** Running update: percentage and status text. */
    public final void updateProgress(int progress, String status) {
        // A null bar means the view was never created.
        if (!isAdded() || updateProgressBar == null) {
            return;
        }
        updateProgressBar.setVisibility(View.VISIBLE);
        // Values are clamped to 0..100, so 130 shows as 100 and -5 as 0.
        updateProgressBar.setProgress(Math.max(0, Math.min(100, progress)));
        // A null status keeps the previous text.
        if (status != null) {
            updateStatusText.setText(status);
        }
    }

    /** Technical detail of the last failed status request. */
    public final String errorDetails() {
        // Falls back to the unknown-status text when no exception message was recorded.
        return lastError != null ? lastError : getString(R.string.ui_statut_inconnu);
    }
}
