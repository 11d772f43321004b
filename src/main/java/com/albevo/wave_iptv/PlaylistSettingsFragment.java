/*
 * Runs the playlist update settings screen. It binds the views, copies the auto-update options
 * from the "IPTVPrefs" shared preferences into switches, checkboxes and text rows, and writes
 * changes back through listener objects that receive the fragment itself. Update state reaches it
 * in two ways: as SyncState values from an activity-scoped UpdateViewModel, which applyUiState
 * renders, and as UpdateService broadcasts, which updateReceiver gets between onResume and
 * onPause. applyUiState moves the controls between idle and running with disableUpdateUi and
 * enableUpdateUi, tracked by isUpdateInProgress, and both then rebuild the D-pad focus links in
 * updateFocusOrder. Playlist queries run on a single-thread executor that is recreated whenever it
 * was shut down.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;
import androidx.media3.exoplayer.audio.m_2;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import androidx.core.content.ContextCompat;

import concurrency.CoroutineLauncher;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;

import androidx.lifecycle.ViewModelProvider;

import app.auth.SessionManager;


import app.ui2.DialogUtils;

import app.util.ContentType;
import sync.SyncState;
import sync.SyncStatus;

import app.ui.ActionClickListener2;
import ui.DialogShowListener;
import ui.HeaderClickListener;
import ui.IntervalClickListener;
import app.ui.KeyEventHandler;
import app.ui.MultiCallback;
import app.ui.PlaylistCredentialsObserver;
import app.ui.CallbackDispatcher;
import ui.RetryClickListener;
import app.ui.SettingsDialogClickListener;
import ui.StateObserver;
import app.ui.StatusReceiver;
import ui.SwitchCheckListener;
import app.ui.UiTask;
import app.ui.UiUpdateRunnable;

import updates.ManualRefreshLambda;
import app.update.work.UpdateViewModelFactory;

import app.util.AppUtils;

import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most fields are public so that the listener, observer and task classes built with this fragment
 * can use them. Views are null until bindViews runs, and the methods that use them check for null,
 * with a few exceptions noted where they occur.
 */
public class PlaylistSettingsFragment extends Fragment {
    private static final String TAG = "PlaylistSettings";

    /**
     * Registered in onResume for ACTION_STATUS and ACTION_COMPLETE as a non-exported receiver. It
     * is unregistered in onPause and again in onDestroy, and both places catch the
     * IllegalArgumentException that a second unregister throws.
     */
    public final StatusReceiver updateReceiver = new StatusReceiver(this, 1);

    public ViewGroup headerConnection, headerUpdate, headerOptions;
    public ViewGroup contentConnection, contentUpdate, contentOptions;
    public ImageView arrowConnection, arrowUpdate, arrowOptions;
    public Button updateButton, stopButton, managePlaylistsButton;
    public Button manageUsersButton;
    public CheckBox filmsCheckBox, seriesCheckBox, channelsCheckBox, epgCheckBox;
    public Switch activeOnlySwitch, multiSwitch, startupSwitch;

    public Switch keepFavoritesSwitch;
    public ProgressBar progressBar;
    public TextView statusText;
    /**
     * Single-thread executor for playlist loading. onCreateView creates it, and onViewCreated and
     * loadPlaylists recreate it when it is null or shut down. onDestroy shuts it down only when no
     * update is running.
     */
    public ExecutorService executor;
    public Handler handler;
    public AppDatabase database;
    public ViewGroup progressContainer;
    public View filmsProgressRow;
    public TextView filmsProgressText;
    public ImageView filmsDoneIcon;
    public View seriesProgressRow;
    public TextView seriesProgressText;
    public ImageView seriesDoneIcon;
    public View channelsProgressRow;
    public TextView channelsProgressText;
    public ImageView channelsDoneIcon;


    /**
     * Set to true only by disableUpdateUi and to false only by enableUpdateUi. applyUiState
     * compares it with SyncState.isRunning to decide whether the UI must switch mode, so the flag
     * and the enabled state of the controls have to stay in step.
     */
    public boolean isUpdateInProgress = false;

    public UpdateViewModel updateViewModel;

    public View layoutAutoUpdateTime;
    public View layoutAutoUpdateInterval;
    public View layoutAutoUpdateMultiSettings;
    public TextView tvAutoUpdateTime;
    public TextView tvAutoUpdateInterval;
    /**
     * scheduleAutoUpdate posts its "next run" confirmation only while this is true. It clears the
     * flag whenever it does not post the confirmation, and also when scheduling throws.
     */
    public boolean nextRunPending = false;

    /**
     * True only during the setChecked calls that restore saved values in loadSettings and
     * onViewCreated. This marks those check changes as coming from code and not from the user.
     */
    public boolean suppressListeners = false;

    public boolean pendingFlag = false;


    /**
     * Inflated view from onCreateView. setupListeners calls findViewById on it, so it must be set
     * before that call, and updateFocusOrder uses it to find the focused view.
     */
    public View rootView;

    // Déduplication des toasts / dialogues de résultat
    public long lastToastAt = 0L;
    /**
     * Key is "S|" or "F|" followed by the shown text. disableUpdateUi clears it and lastToastAt,
     * so the first result of a new run is never suppressed as a duplicate.
     */
    public String lastToastKey = "";

    public final java.util.HashMap<String, Object> catalogCache = new java.util.HashMap<>();

    /**
     * Stays true until the end of onViewCreated. While it is true, scheduleAutoUpdate does not
     * show a next-run confirmation during the first setup of the screen.
     */
    public boolean isFirstLoad = true;
    /**
     * Last SyncState that applyUiState rendered. onViewCreated resets it to null, so the first
     * state after a new view is rendered even if it equals the one shown on an earlier view.
     */
    public SyncState uiCache = null;


    /**
     * True only for a non-null view that is shown (it and its ancestors are visible and attached),
     * enabled and focusable. A disabled button, such as updateButton during an update, counts as
     * not visible here.
     */
    public static boolean isFocusableVisible(View v) {
        return v != null && v.isShown() && v.isEnabled() && v.isFocusable();
    }

    // --- Rendu progress : OFF au repos / drapeau non sélectionné ---
    public static boolean istypePresent(SyncState ui, ContentType t) {
        // A type counts only when enabledMap maps it to Boolean.TRUE. A null state, a null map, a
        // missing key or FALSE all give false, so the row for that type stays hidden.
        return ui != null && ui.enabledMap != null && Boolean.TRUE.equals(ui.enabledMap.get(t));
    }

    // Lecture de l'intervalle depuis les Prefs (24 h par défaut, borné à 1..168) ; corrige la valeur stockée si besoin.
    public static int getUpdateIntervalHours(SharedPreferences prefs) {
        int stored = prefs.getInt("auto_update_interval_hours", 24);
        int hours = 24;
        // Clamps the stored value into range. A stored 0 or a negative value gives 24, 200 gives
        // 168, and 12 stays 12.
        if (stored > 0) {
            hours = Math.min(168, Math.max(1, stored));
        }
        // Writes back when clamping changed the value or the key is absent. With no key, getInt
        // returns 24, contains is false, and 24 is stored, so later reads find an explicit value.
        if (stored != hours || !prefs.contains("auto_update_interval_hours")) {
            prefs.edit().putInt("auto_update_interval_hours", hours).apply();
        }
        return hours;
    }

    // Charge les playlists en arrière-plan et transmet le résultat au callback
    public final void loadPlaylists(CallbackDispatcher callback) {
        // With no context the callback gets an empty list at once on the calling thread, and no
        // executor is touched. A null callback is allowed.
        if (getContext() == null) {
            if (callback != null) {
                callback.showPlaylistPicker(Collections.emptyList());
            }
            return;
        }
        // The caller's callback is wrapped, and that wrapper is what gets the result. The context
        // is checked again before threads are created.
        MultiCallback resultHandler = new MultiCallback(this, callback, 2);
        if (getContext() == null) {
            resultHandler.applyAutoUpdateSettings(Collections.emptyList());
        } else {
            // onDestroy may have shut the executor down, and a shut-down executor rejects new
            // tasks, so a fresh single-thread executor is made. The main-looper handler is also
            // created lazily.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            executor.execute(new UiTask(this, resultHandler, 25));
        }
    }

    /**
     * Charge les paramètres utilisateur et rafraîchit l’UI.
     * Toujours rendre visible/invisible les sous-panneaux selon les switches.
     */
    public final void loadSettings() {
        SharedPreferences prefs;
        // requireContext throws when the fragment is detached. The observer is bound to the view
        // lifecycle owner, so it stops when the view is destroyed.
        SessionManager session = SessionManager.getInstance(requireContext());
        session.activePlaylist.observe(getViewLifecycleOwner(), new PlaylistCredentialsObserver(this, session, 0));
        prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        ensureKeepFavorites();

        boolean activeOnly = prefs.getBoolean("auto_update_active_only", false);
        boolean multi = prefs.getBoolean("auto_update_multi", true);
        // Multi mode wins. If both flags are stored as true, active-only is forced off, so the two
        // switches never start checked together.
        if (multi) {
            activeOnly = false;
        }
        boolean startupOn = prefs.getBoolean("update_on_startup", false);

        if (activeOnlySwitch != null || multiSwitch != null) {
            // Programmatic restore starts here, and the flag is cleared once both switches are
            // set.
            suppressListeners = true;
            if (activeOnlySwitch != null) {
                activeOnlySwitch.setChecked(activeOnly);
            }
            if (multiSwitch != null) {
                multiSwitch.setChecked(multi);
            }
            suppressListeners = false;
        }
        if (startupSwitch != null) {
            startupSwitch.setChecked(startupOn);
        }

        // Besides setting visibility, this writes both flags back to prefs. A stored pair of
        // true/true is therefore saved as active-only false and multi true.
        updateAutoUpdateVisibility(activeOnly, multi);
        if (activeOnly) {
            // Reschedules the single-playlist job on every load while active-only mode is on.
            // Passing false means no confirmation is shown.
            scheduleAutoUpdate(false);
        }

        // Null callback: the loaded list is handled by the MultiCallback wrapper alone.
        loadPlaylists(null);


        // Prefs internes (heure / intervalle / checkboxes)
        int h = prefs.getInt("auto_update_hour", 4);
        int m = prefs.getInt("auto_update_minute", 0);
        updateTimeText(h, m);

        // Clamped interval, and the stored value is repaired if it was out of range or missing.
        int hours = getUpdateIntervalHours(prefs);
        updateIntervalText(hours);

        // All four content checkboxes default to checked when their key is missing. They are
        // assumed bound here, since they are dereferenced without null checks.
        suppressListeners = true;
        filmsCheckBox.setChecked(prefs.getBoolean("update_films", true));
        seriesCheckBox.setChecked(prefs.getBoolean("update_series", true));
        channelsCheckBox.setChecked(prefs.getBoolean("update_channels", true));
        epgCheckBox.setChecked(prefs.getBoolean("update_epg", true));
        suppressListeners = false;

    }

    /**
     * Runs the DAO query synchronously on the calling thread, so it belongs on the executor and
     * not on the main thread. It returns an empty list when there is no context or when the query
     * throws.
     */
    public final List getPlaylistsForAutoUpdate() {
        Context context = getContext();
        if (context == null) return Collections.emptyList();
        // onDestroy can drop the database reference, so it is fetched again through the
        // application context.
        if (database == null) {
            database = AppDatabase.getInstance(context.getApplicationContext());
        }
        long activeUserId = SessionManager.getInstance(context).getActiveUserId();
        try {
            return database.getPlaylistDao().getPlaylistsByUser(activeUserId);
        } catch (Exception e) {
            Log.w(TAG, "Impossible de charger les playlists pour l'auto-update multi", e);
            return Collections.emptyList();
        }
    }

    // Affiche le résultat d'une mise à jour (dialogue ou toast)
    public final void showUpdateResult(String content, boolean success, boolean fromReceiver) {
        if (!isAdded()) return;

        // Empty or null content falls back to the default success or failure string, chosen by the
        // success flag.
        String defaultMsg = getString(success ? R.string.update_completed_success : R.string.toast_echec_de_la_mise_a_jour);
        String msg = TextUtils.isEmpty(content) ? defaultMsg : content;

        // Anti-spam simple (~4s)
        final long nowMs = SystemClock.elapsedRealtime();
        final String keyUi = (success ? "S" : "F") + "|" + (msg != null ? msg : "");
        // Example: the same failure text arriving twice 2500 ms apart shows once, and a third copy
        // 4100 ms after the first shows again. The S/F prefix keeps a success and a failure with
        // equal text from suppressing each other.
        if (keyUi.equals(lastToastKey) && nowMs - lastToastAt < 4000) return;
        lastToastKey = keyUi; lastToastAt = nowMs;

        // Dialogue si l'appel vient du receiver
        if (fromReceiver) {
            // Results coming from the broadcast receiver are shown as modal dialogs, which stay on
            // screen, while other callers get a toast.
            if (success) showSuccessDialog(msg);
            else         showErrorDialog(msg);
            return;
        }

        // Sinon, simple toast (court si succès, long si erreur)
        if (getContext() != null) {
            AppUtils.makeToast(getContext(), msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }


    // ====== Navigation/UI helpers ======
    public final void openPlaylistManagement() {
        try {
            // Any exception from building or starting the activity is caught and shown in the
            // error dialog together with the exception message.
            Intent intent = new Intent(getActivity(), PlaylistManagementActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            showErrorDialog(getString(R.string.error_impossible_douvrir_la_gestion_des_playlists, e.getMessage()));
        }
    }

    /** Permet de rafraichir le fragment général
     */
    public final void refreshGeneralFragment() {
        try {
            // Works only when the host activity is SettingsActivity. Otherwise, and on any
            // exception, it does nothing.
            if (getActivity() instanceof SettingsActivity) {
                SettingsActivity activity = (SettingsActivity) getActivity();
                PlaylistGeneralFragment generalFragment = activity.getGeneralFragment();
                if (generalFragment != null) {
                    generalFragment.refresh();
                }
            }
        } catch (Exception e) {}
    }

    // Met à jour dynamiquement l'ordre de focus des éléments dans l'interface utilisateur
    public final void updateFocusOrder() {
        // These three are dereferenced without further checks. The checkboxes and headerOptions
        // may be null, because isFocusableVisible returns false for null and the code falls back
        // to other targets.
        if (updateButton == null || stopButton == null || headerUpdate == null) return;

        final boolean updVis = isFocusableVisible(updateButton);
        final boolean stopVis = isFocusableVisible(stopButton);
        final boolean chVis = isFocusableVisible(channelsCheckBox);
        final boolean epgVis = isFocusableVisible(epgCheckBox);

        final int hUpdate = headerUpdate.getId();
        final int idUpd = updateButton.getId();
        final int idStop = stopButton.getId();
        final int fallbackDown = (headerOptions != null) ? headerOptions.getId() : View.NO_ID;

        // DOWN: EPG/Chaînes -> Lancer si visible sinon Stop si visible sinon « tail »
        final int checkboxesDown = updVis ? idUpd : (stopVis ? idStop : fallbackDown);
        if (channelsCheckBox != null) channelsCheckBox.setNextFocusDownId(checkboxesDown);
        if (epgCheckBox      != null) epgCheckBox.setNextFocusDownId(checkboxesDown);

        // Cible « haut » hors boutons : EPG -> Chaînes -> header
        final int upFallback = epgVis ? epgCheckBox.getId()
                : (chVis ? channelsCheckBox.getId()
                : hUpdate);

        // UP depuis Stop: si Lancer visible -> Lancer ; sinon ordre EPG -> Chaînes -> header
        final int stopUp = updVis ? idUpd : upFallback;
        stopButton.setNextFocusUpId(stopUp);

        // Down links are set only on buttons currently shown, so a hidden button keeps its old
        // link until it is shown again.
        if (updateButton.isShown()) {
            updateButton.setNextFocusDownId(stopVis ? idStop : fallbackDown);
        }

        if (stopButton.isShown()) {
            stopButton.setNextFocusDownId(fallbackDown);
        }

        if (headerOptions != null) {
            // UP from the options header lands on the lowest usable control above it: stop, then
            // update, then the EPG, channels and header fallback.
            final int optionsUp = stopVis ? idStop : (updVis ? idUpd : upFallback);
            headerOptions.setNextFocusUpId(optionsUp);
        }

        // Focus de secours si le focus est sur un élément qui vient de disparaître
        View curr = (rootView != null) ? rootView.findFocus() : null;
        if (curr == updateButton && !updVis) {
            if (stopVis)                     stopButton.requestFocus();
            else if (epgVis)                 epgCheckBox.requestFocus();
            else if (chVis)                  channelsCheckBox.requestFocus();
            else if (headerUpdate.isFocusable()) headerUpdate.requestFocus();
        } else if (curr == stopButton && !stopVis) {
            if (updVis)                      updateButton.requestFocus();
            else if (epgVis)                 epgCheckBox.requestFocus();
            else if (chVis)                  channelsCheckBox.requestFocus();
            else if (headerUpdate.isFocusable()) headerUpdate.requestFocus();
        }
    }

    /**
     * Affiche/masque heure + intervalle. En mode multi -> bouton "Paramètres..." visible.
     * Persiste l’état dans les prefs internes.
     */
    public final void updateAutoUpdateVisibility(boolean activeOnlyEnabled, boolean multiEnabled) {
        Context ctx = getContext();
        if (ctx == null) return;

        android.content.SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Writes the two mode flags, and "auto_update" mirrors active-only only. apply() saves
        // asynchronously, but the in-memory prefs are updated at once for later reads.
        prefs.edit()
                .putBoolean("auto_update_active_only", activeOnlyEnabled)
                .putBoolean("auto_update_multi", multiEnabled)
                .putBoolean("auto_update", activeOnlyEnabled)
                .apply();

        // The time row applies only to active-only mode, the multi settings row only to multi
        // mode, and the interval row to either.
        if (layoutAutoUpdateTime != null) {
            layoutAutoUpdateTime.setVisibility(activeOnlyEnabled ? View.VISIBLE : View.GONE);
        }
        if (layoutAutoUpdateMultiSettings != null) {
            layoutAutoUpdateMultiSettings.setVisibility(multiEnabled ? View.VISIBLE : View.GONE);
        }

        boolean anyEnabled = activeOnlyEnabled || multiEnabled;
        if (layoutAutoUpdateInterval != null) {
            layoutAutoUpdateInterval.setVisibility(anyEnabled ? View.VISIBLE : View.GONE);
        }
    }

    // Planifie l'auto-update et calcule la prochaine exécution en fonction de l’heure choisie.
    public final void scheduleAutoUpdate(boolean showConfirmation) {
        Context appContext = getContext();
        if (appContext == null) return;

        try {
            SharedPreferences prefs = appContext.getSharedPreferences(
                    "IPTVPrefs", Context.MODE_PRIVATE);

            int hour = prefs.getInt("auto_update_hour", 4);
            int minute = prefs.getInt("auto_update_minute", 0);
            // The display is refreshed from prefs (default 4:00) before scheduling, so the row
            // matches what is being scheduled.
            updateTimeText(hour, minute);

            // Planification via UpdateService
            UpdateService.scheduleAutoUpdate(appContext);

            // At least 1 hour, so periodMs below is never zero and the division cannot fail.
            int intervalHours = getUpdateIntervalHours(prefs);

            java.util.Calendar now = java.util.Calendar.getInstance();
            java.util.Calendar firstrunCal = java.util.Calendar.getInstance();
            // Anchor is today's date at the chosen hour and minute, in the device's default time
            // zone.
            firstrunCal.set(java.util.Calendar.HOUR_OF_DAY, hour);
            firstrunCal.set(java.util.Calendar.MINUTE, minute);
            firstrunCal.set(java.util.Calendar.SECOND, 0);
            firstrunCal.set(java.util.Calendar.MILLISECOND, 0);

            long nowMs = now.getTimeInMillis();
            long firstMs = firstrunCal.getTimeInMillis();
            long periodMs = java.util.concurrent.TimeUnit.HOURS.toMillis(intervalHours);

            long nextMs = firstMs;
            // Steps forward by whole periods until after now. Example: anchor 04:00, interval 6 h,
            // now 13:30 gives a gap of 9.5 h, 9.5 / 6 = 1, k = 2, next = 16:00. At 03:00 the
            // anchor 04:00 itself is next, and at exactly 04:00, k = 1 gives 10:00.
            if (nowMs >= firstMs) {
                long k = ((nowMs - firstMs) / periodMs) + 1;
                nextMs = firstMs + k * periodMs;
            }

            java.util.Date nextDate = new java.util.Date(nextMs);

            String dateStr = java.text.DateFormat
                    .getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.getDefault())
                    .format(nextDate);
            String timeStr = AppUtils.formatDate(appContext, nextMs);

            // Medium-style date in the default locale, followed by the time as AppUtils formats
            // it.
            String nextStr = dateStr + " " + timeStr;

            // Confirms only on a user-driven call: confirmation asked for, fragment attached,
            // first load finished, and a confirmation pending.
            if (showConfirmation
                    && getActivity() != null
                    && isAdded()
                    && !isFirstLoad
                    && nextRunPending) {

                // Posted 300 ms later on the main looper with the formatted date and time.
                new Handler(android.os.Looper.getMainLooper()).postDelayed(new UiTask(this, nextStr, 24), 300L);
            } else {
                nextRunPending = false;
            }

        } catch (Exception e) {
            // A failure in scheduling or formatting is not reported, and the pending confirmation
            // is dropped.
            nextRunPending = false;
        }
    }


    // ====== Listeners & dialogs (toggles, saisies, pickers, etc.) ======
    /**
     * Déclare les toggles des en-têtes pliables et configure les interactions.
     */
    public final void setupHeaderToggles() {
        // Each section is paired with the control that HeaderClickListener receives when it opens
        // the section.
        setupExpandable(headerConnection, contentConnection, arrowConnection, manageUsersButton);
        setupExpandable(headerUpdate, contentUpdate, arrowUpdate, filmsCheckBox);
        setupExpandable(headerOptions, contentOptions, arrowOptions, activeOnlySwitch);
    }


    /**
     * Installe le comportement d’un bloc pliable : replié au départ,
     * clic et touches sur l’en-tête pour ouvrir/fermer.
     */
    public final void setupExpandable(final ViewGroup header,
                                      final ViewGroup content,
                                      final ImageView arrow,
                                      final View firstFocusable) {
        // Every section starts collapsed with its arrow at 0 degrees. header, content and arrow
        // must be non-null, but firstFocusable may be null when its view was not found.
        content.setVisibility(View.GONE);
        arrow.setRotation(0);

        header.setOnClickListener(new HeaderClickListener(this, content, arrow, firstFocusable, 5));
        // The key handler gets only the header, not the fragment.
        header.setOnKeyListener(new KeyEventHandler(header, 18));
    }

    // Branche les listeners des boutons, lignes cliquables, switches et cases à cocher
    public final void setupListeners() {
        // updateButton is required here, since there is no null check, while the other buttons are
        // optional.
        updateButton.setOnClickListener(new ActionClickListener2(this, 4));
        if (managePlaylistsButton != null) {
            managePlaylistsButton.setOnClickListener(new ActionClickListener2(this, 5));
        }
        if (manageUsersButton != null) {
            manageUsersButton.setOnClickListener(new ActionClickListener2(this, 6));
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new ActionClickListener2(this, 7));
        }
        // Also requires rootView to be set and to contain the time row. The inner checks repeat
        // the outer ones.
        if (rootView.findViewById(R.id.layoutAutoUpdateTime) != null && tvAutoUpdateTime != null) {
            if (layoutAutoUpdateTime != null) {
                layoutAutoUpdateTime.setOnClickListener(new ActionClickListener2(this, 0));
                if (tvAutoUpdateTime != null) {
                    tvAutoUpdateTime.setOnClickListener(new ActionClickListener2(this, 1));
                }
            }
        }
        if (layoutAutoUpdateInterval != null && tvAutoUpdateInterval != null) {
            layoutAutoUpdateInterval.setOnClickListener(new ActionClickListener2(this, 2));
            if (tvAutoUpdateInterval != null) {
                tvAutoUpdateInterval.setOnClickListener(new ActionClickListener2(this, 3));
            }
        }
        if (layoutAutoUpdateMultiSettings != null) {
            layoutAutoUpdateMultiSettings.setOnClickListener(new ActionClickListener2(this, 8));
        }
        if (activeOnlySwitch != null) {
            // Each switch gets its own listener, built with a different integer.
            activeOnlySwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 0));
        }
        if (multiSwitch != null) {
            multiSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 1));
        }
        if (startupSwitch != null) {
            startupSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 2));
        }
        // Listener partagé par les cases de contenu
        SwitchCheckListener contentListener = new SwitchCheckListener(this, 3);
        if (filmsCheckBox != null) {
            filmsCheckBox.setOnCheckedChangeListener(contentListener);
        }
        if (seriesCheckBox != null) {
            seriesCheckBox.setOnCheckedChangeListener(contentListener);
        }
        if (channelsCheckBox != null) {
            channelsCheckBox.setOnCheckedChangeListener(contentListener);
        }
        if (epgCheckBox != null) {
            epgCheckBox.setOnCheckedChangeListener(contentListener);
        }
    }

    // Désactive l’auto-update (travaux planifiés)
    public final void disableAutoUpdate() {
        Context context = getContext();
        if (context == null) return;

        try {
            // Cancels the single-playlist job by unique name and every job tagged for
            // multi-playlist updates. Both must match the name and tag used when the jobs are
            // scheduled.
            WorkManager.getInstance(context).cancelUniqueWork("auto_update_work");
            WorkManager.getInstance(context).cancelAllWorkByTag("auto_update_multi");

            // The confirmation depends on the switches as they are now. If one is still checked,
            // the work is cancelled without a dialog. All exceptions are swallowed.
            if (!isAutoUpdateEnabled() && getActivity() != null && isAdded()) {
                String message = getString(R.string.success_mise_a_jour_automatique_desactivee);
                showSuccessDialog(message);
            }
        } catch (Exception ignored) {
        }
    }

    // Désactive l’auto-update multi-playlists
    public final void disableMultiAutoUpdate() {
        Context context = getContext();
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Only the multi flag is cleared. The active-only flag and the job named
        // "auto_update_work" are left as they are.
        prefs.edit().putBoolean("auto_update_multi", false).apply();

        WorkManager.getInstance(context).cancelAllWorkByTag("auto_update_multi");
    }

    // Désactive les contrôles pendant une mise à jour (empêche les interactions pendant un traitement)
    public final void disableUpdateUi() {
        if (!isAdded() || isDetached() || getContext() == null) {
            Log.w(TAG, "Fragment détaché, impossible de désactiver l'UI");
            return;
        }
        Log.d(TAG, "Désactivation de l'UI de mise à jour");
        // The flag is raised before any view changes, so applyUiState does not call this again for
        // the same run.
        isUpdateInProgress = true;
        lastToastKey = "";
        lastToastAt = 0;

        if (updateButton != null) {
            updateButton.setEnabled(false);
            updateButton.setText(getString(R.string.btn_mise_a_jour_en_cours));
            Log.d(TAG, "Bouton de mise à jour désactivé");
        }
        if (progressBar != null)        progressBar.setVisibility(View.VISIBLE);
        if (statusText != null)         statusText.setVisibility(View.VISIBLE);

        // Content choices are locked for the whole run.
        if (filmsCheckBox != null)    filmsCheckBox.setEnabled(false);
        if (seriesCheckBox != null)   seriesCheckBox.setEnabled(false);
        if (channelsCheckBox != null) channelsCheckBox.setEnabled(false);
        if (epgCheckBox != null)      epgCheckBox.setEnabled(false);

        if (stopButton != null) {
            // Enabled and visible, so isFocusableVisible now counts the stop button and the focus
            // links below route to it.
            stopButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
        }
        // Must come after the enable and visibility changes, because updateFocusOrder reads the
        // current state of the views.
        updateFocusOrder();
    }

    /**
     * Affiche le dialogue d’erreur standardisé. S’aligne sur les autres dialogs de l’app.
     */
    public final void showErrorDialog(String message) {
        if (!isAdded()) return;
        // A null message falls back to the dialog title text. Nothing is shown once the fragment
        // is detached.
        if (message == null) message = getString(R.string.dialog_erreur);
        DialogBuilder b = new DialogBuilder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_erreur))
                .setMessage(message)
                .setPositiveButton(getString(R.string.btn_ok), null);
        AppDialog d = b.create();
        // Styling is applied before show, with no show listener.
        DialogUtils.setupAlertDialog(d, null);
        d.show();
    }

    // Affiche le dialogue de succès standardisé.
    public final void showSuccessDialog(String message) {
        if (!isAdded()) return;
        // Same fallback as the error dialog, using the success title.
        if (message == null) message = getString(R.string.dialog_succes);
        DialogBuilder b = new DialogBuilder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_succes))
                .setMessage(message)
                .setPositiveButton(getString(R.string.btn_ok), null);
        AppDialog d = b.create();
        DialogUtils.setupAlertDialog(d, null);
        d.show();
    }

    // Sélecteur de l’heure de l’auto-update.
    public final void showTimePicker() {
        Context context = getContext();
        // Without the time row there is nothing to update after a pick, so the picker is not
        // opened.
        if (tvAutoUpdateTime == null || context == null) return;

        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Starts from the stored time, 04:00 by default, the same default as loadSettings and
        // scheduleAutoUpdate.
        int currentHour = prefs.getInt("auto_update_hour", 4);
        int currentMinute = prefs.getInt("auto_update_minute", 0);

        TimePicker timePicker = new TimePicker(context);
        // 12- or 24-hour display follows AppUtils.isTimeFormat24h for this context.
        timePicker.setIs24HourView(AppUtils.isTimeFormat24h(context));
        timePicker.setHour(currentHour);
        timePicker.setMinute(currentMinute);

        FrameLayout dialogContainer = new FrameLayout(context);
        dialogContainer.setClipToPadding(false);
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        int horizontalPadding;
        // Narrower screens get less side padding: at most 360 dp gives 4 dp, at most 480 dp gives
        // 8 dp, otherwise 16 dp. Vertical padding is always 12 dp.
        if (screenWidthDp <= 360) horizontalPadding = dpToPx(context, 4);
        else if (screenWidthDp <= 480) horizontalPadding = dpToPx(context, 8);
        else horizontalPadding = dpToPx(context, 16);
        int verticalPadding = dpToPx(context, 12);
        dialogContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        dialogContainer.addView(
                timePicker,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL
                )
        );
        timePicker.setBackground(null);
        timePicker.setBackgroundColor(Color.TRANSPARENT);
        // Retire le fond des en-têtes internes du TimePicker système
        Context pickerCtx = timePicker.getContext();
        if (pickerCtx != null) {
            // getIdentifier returns 0 for a name the platform does not define, and those entries
            // are skipped in the loop. The views found lose their background so they blend with
            // the dialog.
            int[] candidateIds = new int[]{
                    pickerCtx.getResources().getIdentifier("time_header", "id", "android"),
                    pickerCtx.getResources().getIdentifier("header", "id", "android"),
                    pickerCtx.getResources().getIdentifier("input_header", "id", "android"),
                    pickerCtx.getResources().getIdentifier("material_clock_display", "id", "android")
            };
            for (int resId : candidateIds) {
                if (resId == 0) continue;
                View child = timePicker.findViewById(resId);
                if (child != null) {
                    child.setBackground(null);
                    child.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        DialogBuilder b = new DialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.ui_heure_de_mise_a_jour))
                .setView(dialogContainer)
                .setPositiveButton(getString(R.string.btn_ok), new SettingsDialogClickListener(this, timePicker, prefs, 0))
                .setNegativeButton(getString(R.string.btn_annuler), null);

        // DialogShowListener is passed to DialogUtils.setupAlertDialog together with the dialog.
        DialogShowListener showListener = new DialogShowListener(this, 1);
        AppDialog d = b.create();
        DialogUtils.setupAlertDialog(d, showListener);
        d.show();
    }

    public final void updateIntervalText(int hours) {
        // Does nothing without the text view or a context. Note that getResources needs the
        // fragment to be attached.
        if (tvAutoUpdateInterval == null || getContext() == null) return;

        // Intervalle borné à 1..168, 24 h si non défini
        if (hours <= 0) hours = 24;
        hours = Math.max(1, Math.min(168, hours));

        // Utilise les strings existants
        String intervalText = getResources().getQuantityString(
                R.plurals.ui_auto_update_interval_every,
                hours,
                hours
        );
        tvAutoUpdateInterval.setText(intervalText);
    }

    // ====== Progress/Status rendering ======

    /** Formate l'heure choisie affichée dans la ligne "Programmation". */
    public final void updateTimeText(int hour, int minute) {
        if (tvAutoUpdateTime == null) return;
        Context context = getContext();
        if (context == null) return;
        // Today's date is used only to carry the hour and minute into AppUtils.formatDate. Seconds
        // and milliseconds are zeroed.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        String hourStr = AppUtils.formatDate(context, cal.getTimeInMillis());

        tvAutoUpdateTime.setText(hourStr);
    }

    /**
     * Met à jour une ligne de type (Films/Séries/Chaînes) : activé/désactivé, icône coche,
     * valeur du compteur et statut coloré en erreur si nécessaire.
     */
    public final void updateProgressRow(SyncState rs,
                                        ContentType key,
                                        View row,
                                        TextView value,
                                        ImageView done) {
        // Disabled types are hidden, and their text and check icon are cleared, so stale values do
        // not reappear when the row is shown again.
        boolean enabled = istypePresent(rs, key);

        // Masque la ligne si le type n'est pas actif
        if (row != null) row.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (!enabled) {
            // Réinitialise le texte + visibilité de la coche
            if (value != null) value.setText("");
            if (done != null)  done.setVisibility(View.GONE);
            return;
        }

        Context ctx = getContext();
        if (value == null || ctx == null) return;

        // -1 means no count. A missing map or key leaves it at -1, and the row then shows the
        // status or idle text.
        int count = -1;
        if (rs.countMap != null) {
            Integer got = (Integer) rs.countMap.get(key);
            if (got != null) count = got;
        }
        String statusText = (rs.statusMap != null) ? (String) rs.statusMap.get(key) : null;
        // The check icon is driven by the selected map. rs is non-null here, because enabled is
        // true only for a non-null state.
        boolean iscomplete = Boolean.TRUE.equals(rs.selected.get(key));

        String text;
        // Negative counts are shown as 0. Example: 12345 becomes "12,345" under an English locale
        // with grouping.
        if (count >= 0) {
            if (!isAdded()) {
                // getResources throws when the fragment is not attached, so plain digits are used
                // there.
                text = String.valueOf(Math.max(0, count));
            } else {
                java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance(getResources().getConfiguration().getLocales().get(0));
                nf.setGroupingUsed(true);
                text = nf.format(Math.max(0, count));
            }
        } else {
            // Without a count, shows the status text, or the idle string if that is empty.
            text = !TextUtils.isEmpty(statusText) ? statusText
                    : getString(R.string.update_content_row_idle);
        }

        int colorText = ContextCompat.getColor(ctx, R.color.Settings_text_secondary);
        int colorErr  = ContextCompat.getColor(ctx, R.color.error_color);

        value.setTextColor(colorText);
        // The color is reset first, then set to the error color when the status contains the
        // localized lowercase error word, compared in the default locale.
        if (!TextUtils.isEmpty(statusText)) {
            String low = statusText.toLowerCase(Locale.getDefault());
            if (low.contains(getString(R.string.text_erreur_lowercase))) {
                value.setTextColor(colorErr);
            }
        }

        value.setText(text);

        if (done != null) {
            // INVISIBLE and not GONE, so the row keeps its width whether or not the item is
            // complete.
            done.setVisibility(iscomplete ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setIntervalHours(int hours) {
        Context ctx = getContext();
        if (ctx == null) return;

        // Intervalle borné à 1..168, 24 h si <= 0
        if (hours <= 0) hours = 24;
        hours = Math.max(1, Math.min(168, hours));

        SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Saved before the text refresh and before rescheduling, so UpdateService reads the new
        // interval.
        prefs.edit().putInt("auto_update_interval_hours", hours).apply();

        updateIntervalText(hours);
        // Reschedules only while one of the two switches is checked, so changing the interval does
        // not start updates by itself.
        if (isAutoUpdateEnabled()) {
            UpdateService.scheduleAutoUpdate(ctx);
        }
    }

    /**
     * Choisir un intervalle d’auto-update (4/6/12/24 h ou "Personnalisé").
     */
    public final void showIntervalDialog() {
        Context ctx = getContext();
        if (ctx == null) return;

        SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Clamped stored value, used to preselect a choice.
        int currentHours = getUpdateIntervalHours(prefs);

        int[] values = new int[]{4, 6, 12, 24};
        String[] labelsArr = new String[values.length + 1];
        // Preselects the last entry, "custom", when no preset matches. Example: 8 h selects index
        // 4, and 12 h selects index 2.
        int selectedIndex = values.length; // par défaut sur "Personnalisé"

        for (int i = 0; i < values.length; i++) {
            labelsArr[i] = getResources().getQuantityString(R.plurals.hours, values[i], values[i]);
            if (values[i] == currentHours) {
                selectedIndex = i;
            }
        }
        labelsArr[values.length] = getString(R.string.ui_auto_update_interval_custom);

        DialogBuilder b = new DialogBuilder(ctx, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.ui_auto_update_interval_label))
                .setSingleChoiceItems(labelsArr, selectedIndex, null)
                .setPositiveButton(getString(R.string.btn_ok), new IntervalClickListener(this, values, currentHours))
                .setNegativeButton(getString(R.string.btn_annuler), null);

        AppDialog d = b.create();
        DialogUtils.setupAlertDialog(d, null);
        d.show();
    }

    /**
     * Applique l'état de mise à jour à l'UI (ignoré si identique au précédent).
     */
    public final void applyUiState(SyncState rs) {
        // Anti-réentrance : ignorer si inchangé
        if (uiCache != null && rs.equals(uiCache)) return;
        // rs must be non-null, since equals is called on it. The skip depends on SyncState.equals,
        // so a new object with equal contents is also skipped.
        uiCache = rs;
        Log.d(TAG, "=== applyUIState APPELÉ ===");
        // Log des informations de réception d'état
        Log.d(TAG, "État reçu: isRunning=" + rs.isRunning +
                ", status=" + rs.status +
                ", progress=" + rs.progress);
        m_2.x(new StringBuilder("État actuel: isUpdateInProgress="), isUpdateInProgress, TAG);

        // Switches mode only on a change: running while idle disables the UI, stopped while
        // running enables it, and anything else leaves it alone.
        if (rs.isRunning && !isUpdateInProgress) {
            Log.d(TAG, "Désactivation de l'UI (mise à jour en cours)");
            disableUpdateUi();
        } else if (!rs.isRunning && isUpdateInProgress) {
            Log.d(TAG, "Réactivation de l'UI (mise à jour terminée)");
            enableUpdateUi();
        } else {
            Log.d(TAG, "Pas de changement d'état nécessaire");
        }

        // Uses the flag as updated just above, so the bar hides as soon as the run ends.
        updateProgress(rs.progress, isUpdateInProgress);
        if (isUpdateInProgress && progressBar != null) {
            Log.v(TAG, "Progression mise à jour: " + rs.progress + "%");
        }

        // rs.status must be non-null here, because isEmpty is called on it.
        if (isUpdateInProgress && statusText != null && !rs.status.isEmpty()) {
            statusText.setText(rs.status);
            Log.v(TAG, "Statut mis à jour: " + rs.status);
        }

        // An error dialog is shown for each distinct state that carries an error message.
        // Identical states were already skipped at the top.
        if (rs.error != null) {
            String msg = rs.error.message;
            if (msg != null) {
                Log.e(TAG, "Erreur de mise à jour: " + msg);
                boolean canRetry = rs.retryable;
                if (isAdded()) {
                    DialogBuilder b = new DialogBuilder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.dialog_erreur))
                            .setMessage(msg);
                    if (canRetry) {
                        // The retry button appears only for errors flagged as retryable. Otherwise
                        // there is a single OK button.
                        b.setPositiveButton(getString(R.string.btn_reessayer), new RetryClickListener(this, 0));
                        b.setNegativeButton(getString(R.string.btn_annuler), null);
                    } else {
                        b.setPositiveButton(getString(R.string.btn_ok), null);
                    }
                    AppDialog d = b.create();
                    DialogUtils.setupAlertDialog(d, null);
                    d.show();
                }
            }
        }



        // ===== Ligne des progress par-types (repli quand aucune activité et rien de prévu) =====
        if (progressContainer != null && getContext() != null) {
            // The container is shown only if at least one of films, series or channels is enabled
            // in this state.
            boolean hasTypes = istypePresent(rs, ContentType.FILMS)
                    || istypePresent(rs, ContentType.SERIES)
                    || istypePresent(rs, ContentType.CHANNELS);

            // COMPLETED keeps the rows visible after a run, so the final counts and check icons
            // stay on screen.
            boolean anyActive =
                    (rs.isRunning || isUpdateInProgress || rs.syncStatus == SyncStatus.COMPLETED)
                            && hasTypes;

            // on N'affiche que s'il y a des progressions à montrer
            boolean show = anyActive;
            progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);

            if (show) {
                getString(R.string.parallel_vod_processing);
                updateProgressRow(rs, ContentType.FILMS,
                        filmsProgressRow, filmsProgressText, filmsDoneIcon);
                getString(R.string.parallel_series_processing);
                updateProgressRow(rs, ContentType.SERIES,
                        seriesProgressRow, seriesProgressText, seriesDoneIcon);
                getString(R.string.parallel_live_processing);
                updateProgressRow(rs, ContentType.CHANNELS,
                        channelsProgressRow, channelsProgressText, channelsDoneIcon);
            }
        }
    }

    /**
     * Vérifie l’état courant au réveil du fragment
     */
    public final void checkCurrentState() {
        // Reads the current LiveData value synchronously and applies it. Exceptions are logged
        // only.
        if (updateViewModel != null) {
            try {
                SyncState rs = (SyncState) updateViewModel.uiState.getValue();
                if (rs != null) {
                    applyUiState(rs);
                }
            } catch (Exception e) {
                Log.w(TAG, "Erreur lors de la vérification de l'état de mise à jour: " + e.getMessage());
            }
        }
    }

    /**
     * Réactive l’UI après fin de mise à jour (progress, boutons, cases à cocher).
     */
    public final void enableUpdateUi() {
        if (!isAdded() || isDetached() || getContext() == null) {
            Log.w(TAG, "Fragment détaché, impossible de réactiver l'UI");
            return;
        }
        Log.d(TAG, "Réactivation de l'UI de mise à jour");
        // Cleared first, so a later running state can call disableUpdateUi again.
        isUpdateInProgress = false;

        if (updateButton != null) {
            updateButton.setEnabled(true);
            updateButton.setText(getString(R.string.ui_mettre_a_jour_maintenant));
            Log.d(TAG, "Bouton de mise à jour réactivé");
        }
        if (progressBar != null) {
            // Indeterminate mode is turned off before the bar is hidden, so it does not resume
            // spinning when shown again.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
        if (statusText != null) statusText.setVisibility(View.GONE);

        if (filmsCheckBox != null)    filmsCheckBox.setEnabled(true);
        if (seriesCheckBox != null)   seriesCheckBox.setEnabled(true);
        if (channelsCheckBox != null) channelsCheckBox.setEnabled(true);
        if (epgCheckBox != null)      epgCheckBox.setEnabled(true);

        if (stopButton != null) {
            // GONE takes the stop button out of the focus links rebuilt just below.
            stopButton.setVisibility(View.GONE);
        }
        updateFocusOrder();
    }

    // Force l'option « garder les favoris » : switch masqué et toujours actif, préférence alignée.
    public final void ensureKeepFavorites() {
        // The switch is hidden, disabled and forced on, so the user cannot turn it off.
        if (keepFavoritesSwitch != null) {
            keepFavoritesSwitch.setVisibility(View.GONE);
            keepFavoritesSwitch.setEnabled(false);
            if (!keepFavoritesSwitch.isChecked()) {
                keepFavoritesSwitch.setChecked(true);
            }
        }

        Context context = getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            // A missing key counts as true. Only an explicit false is rewritten.
            if (!prefs.getBoolean("keep_favorites", true)) {
                m_2.o(prefs, "keep_favorites", true);
            }
        }
    }

    // Dernier statut de mise à jour enregistré (ou texte de préparation si une mise à jour démarre).
    public final String getLastUpdateStatus(boolean inProgress) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Looks in order at last_update_status, then last_update_content_status, then the
        // preparation text when an update is in progress, and otherwise returns "".
        String status = prefs.getString("last_update_status", "");
        if (TextUtils.isEmpty(status)) {
            status = prefs.getString("last_update_content_status", "");
        }
        if (TextUtils.isEmpty(status) && inProgress) {
            status = getString(R.string.update_preparation);
        }
        return status != null ? status : "";
    }

    // ====== Tiny helpers ======
    public final void bindViews(View v) {
        headerConnection = v.findViewById(R.id.headerConnection);
        headerUpdate = v.findViewById(R.id.headerUpdate);
        headerOptions = v.findViewById(R.id.headerOptions);

        contentConnection = v.findViewById(R.id.contentConnection);
        contentUpdate = v.findViewById(R.id.contentUpdate);
        contentOptions = v.findViewById(R.id.contentOptions);

        arrowConnection = v.findViewById(R.id.arrowConnection);
        arrowUpdate = v.findViewById(R.id.arrowUpdate);
        arrowOptions = v.findViewById(R.id.arrowOptions);

        EditText serverUrlField = v.findViewById(R.id.etServerUrl);
        updateButton = v.findViewById(R.id.btnUpdateContent);
        stopButton = v.findViewById(R.id.btnStopUpdate);
        // Hidden until disableUpdateUi shows it at the start of an update.
        if (stopButton != null) stopButton.setVisibility(View.GONE);
        filmsCheckBox = v.findViewById(R.id.cbAutoUpdateFilms);
        seriesCheckBox= v.findViewById(R.id.cbAutoUpdateSeries);
        channelsCheckBox = v.findViewById(R.id.cbAutoUpdateChannels);
        epgCheckBox = v.findViewById(R.id.cbAutoUpdateEPG);
        startupSwitch = v.findViewById(R.id.switchUpdateOnStartup);
        keepFavoritesSwitch = v.findViewById(R.id.switchKeepFavorites);
        // Called right after the switch is found, so the hidden, forced-on state is in place
        // before any listener is attached.
        ensureKeepFavorites();
        progressBar = v.findViewById(R.id.progressUpdate);
        statusText = v.findViewById(R.id.tvUpdateStatus);

        layoutAutoUpdateTime = v.findViewById(R.id.layoutAutoUpdateTime);
        layoutAutoUpdateInterval = v.findViewById(R.id.layoutAutoUpdateInterval);
        layoutAutoUpdateMultiSettings = v.findViewById(R.id.layoutAutoUpdateMultiSettings);
        progressContainer = v.findViewById(R.id.layoutContentProgress);

        filmsProgressRow = v.findViewById(R.id.rowProgressFilms);
        filmsProgressText = v.findViewById(R.id.tvFilmsProgressValue);
        filmsDoneIcon = v.findViewById(R.id.ivFilmsDone);
        seriesProgressRow = v.findViewById(R.id.rowProgressSeries);
        seriesProgressText = v.findViewById(R.id.tvSeriesProgressValue);
        seriesDoneIcon = v.findViewById(R.id.ivSeriesDone);
        channelsProgressRow = v.findViewById(R.id.rowProgressChannels);
        channelsProgressText = v.findViewById(R.id.tvChannelsProgressValue);
        channelsDoneIcon = v.findViewById(R.id.ivChannelsDone);

        activeOnlySwitch = v.findViewById(R.id.switchAutoUpdateActiveOnly);
        multiSwitch = v.findViewById(R.id.switchAutoUpdateMulti);
        tvAutoUpdateTime = v.findViewById(R.id.tvAutoUpdateTime);
        tvAutoUpdateInterval = v.findViewById(R.id.tvAutoUpdateInterval);

        managePlaylistsButton = v.findViewById(R.id.btnManagePlaylists);
        manageUsersButton     = v.findViewById(R.id.btnManageUsers);

        requireContext().getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Reads the live switch states, not prefs, so it reflects what is on screen, including changes
     * not yet saved.
     */
    public final boolean isAutoUpdateEnabled() {
        return (activeOnlySwitch != null && activeOnlySwitch.isChecked())
                || (multiSwitch != null && multiSwitch.isChecked());
    }

    public final boolean isUpdatingInBackground() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Either flag counts as an update in progress. Both default to false.
        return prefs.getBoolean("is_updating", false)
                || prefs.getBoolean("is_auto_update_in_progress", false);
    }

    public static int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 12 dp at density 2.75 gives 33 px.
        return Math.round(dp * density);
    }

    public static int ensureViewId(View v) {
        // Returns the existing id unchanged. It assigns a generated one only when the view has
        // none.
        if (v.getId() == View.NO_ID) {
            int id = View.generateViewId();
            v.setId(id);
            return id;
        }
        return v.getId();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the running update state outlives recreation of this fragment
        // and is shared with anything else using the same activity provider.
        UpdateViewModelFactory factory = new UpdateViewModelFactory(requireActivity().getApplication());
        updateViewModel = (UpdateViewModel) new ViewModelProvider(requireActivity(), factory)
                .get(UpdateViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle b) {
        rootView = inf.inflate(R.layout.fragment_playlist_settings, cont, false);

        // Initialisation des composants
        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        // Created before bindViews and loadSettings, since loadSettings calls loadPlaylists, which
        // runs on it.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        // Initialisation des vues
        bindViews(rootView);
        setupListeners();
        setupHeaderToggles();
        loadSettings();

        // Initialisation du ViewModel avec la Factory
        if (updateViewModel == null) {
            Log.e(TAG, "UpdateViewModel n'est pas initialisé - utilisation de la Factory");
            UpdateViewModelFactory factory = new UpdateViewModelFactory(requireActivity().getApplication());
            updateViewModel = (UpdateViewModel) new ViewModelProvider(requireActivity(), factory).get(UpdateViewModel.class);
        }
        Log.d(TAG, "UpdateViewModel: " + updateViewModel);

        return rootView;
    }

    // Ne pas libérer les ressources de base de données si une mise à jour tourne
    @Override public final void onDestroy() {
        // An update counts as running only if the ViewModel holds a state with isRunning true.
        // Otherwise resources are released.
        boolean dbWasActive = false;
        if (updateViewModel != null && updateViewModel.uiState != null && updateViewModel.uiState.getValue() != null) {
            dbWasActive = ((SyncState) updateViewModel.uiState.getValue()).isRunning;
        }

        if (dbWasActive) {
            Log.d("FadeMove", "Mise à jour en cours - conservation des ressources de base de données");
            // On notifie l'interface utilisateur qu'elle n'utilise plus la base de données
            try {
                // Only this flag is written, so the running update keeps its own state.
                android.content.SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE);
                prefs.edit()
                        .putBoolean("db_in_use_by_ui", false)
                        .apply();
            } catch (Exception ignore) {}
        }

        // While an update runs, the executor is left running.
        if (executor != null && !dbWasActive) {
            try { executor.shutdown(); } catch (Exception ignore) {}
        }

        try {
            if (getContext() != null) {
                try {
                    // onPause normally unregisters already. The IllegalArgumentException from a
                    // second unregister is ignored.
                    getContext().unregisterReceiver(updateReceiver);
                } catch (IllegalArgumentException ignore) {
                    // Receiver déjà désenregistré
                }
            }
        } catch (Exception ignore) {
        }

        // Ne PAS fermer la BD si une mise à jour est en cours
        if (database != null && !dbWasActive) {
            // Only the reference is dropped, and the shared database instance itself is not
            // closed.
            database = null; // laisser GC la gérer s'il n'y a pas d'utilisation active
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Matches the registration in onResume. A receiver that was never registered throws
            // IllegalArgumentException, which is ignored.
            requireContext().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException ignore) {}
    }

    @Override public final void onResume() {
        super.onResume();
        // onPause unregisters the update receiver; it listens while the screen shows.
        android.content.IntentFilter updateFilter = new android.content.IntentFilter(UpdateService.ACTION_STATUS);
        updateFilter.addAction(UpdateService.ACTION_COMPLETE);
        // Not exported, so only broadcasts from inside the app reach the receiver.
        ContextCompat.registerReceiver(requireContext(), updateReceiver, updateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.d(TAG, "onResume appelé");
        try {
            // Defaults used when the ViewModel has no state yet.
            boolean isUpdating = false;
            String statusMessage = "";
            int progress = 0;

            if (updateViewModel != null && updateViewModel.uiState != null && updateViewModel.uiState.getValue() != null) {
                SyncState ui = (SyncState) updateViewModel.uiState.getValue();
                isUpdating = ui.isRunning;
                statusMessage = ui.status;
                progress = ui.progress;
            }

            // Repli : drapeau de mise à jour en arrière-plan
            if (isUpdatingInBackground()) {
                // The background flags in prefs can also mark the screen as updating when the
                // ViewModel state does not.
                isUpdating = true;
            }

            if (TextUtils.isEmpty(statusMessage)) {
                // Any status already present is kept, otherwise it falls back to the saved prefs
                // text.
                statusMessage = getLastUpdateStatus(isUpdating);
            }

            // A running update with no progress takes the last saved percentage, clamped to
            // 0..100. Example: a stored 130 becomes 100, and -5 becomes 0.
            if (isUpdating && progress <= 0) {
                Context context = getContext();
                if (context != null) {
                    SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    progress = Math.max(0, Math.min(100, prefs.getInt("last_update_progress", 0)));
                } else {
                    progress = 0;
                }
            }

            if (statusMessage != null) {
                if (getActivity() != null) {
                    // Rendering is posted to the UI thread through the activity. Without an
                    // activity, only the log runs.
                    getActivity().runOnUiThread(new UiUpdateRunnable(this, isUpdating, statusMessage, progress, 1));
                }

                Log.d("PlaylistSettingsFragment", "Synchronisation forcée d'état terminée, état final via UpdateState: " + isUpdating + (isUpdating ? ", " + statusMessage + ", " + progress + "%" : ""));
            }
        } catch (Exception e) {
            // silencieux
        }

        // Rafraîchir l'état de mise à jour en arrière-plan
        CoroutineLauncher.launch(ViewModelKt.getViewModelScope(updateViewModel), null,
                new ManualRefreshLambda(updateViewModel, null), 3);
    }

    // Vue créée : initialise vues, handlers, listeners et applique les prefs au départ.
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onDestroy of an earlier instance may have shut the executor down, so a new one is made
        // if needed.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        handler = new Handler(Looper.getMainLooper());

        // view is the same view that onCreateView returned, so the fields are bound again to the
        // same objects.
        bindViews(view);
        setupHeaderToggles();
        loadSettings();

        if (getContext() != null) {
            android.content.SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE);

            if (filmsCheckBox != null) {
                filmsCheckBox.setChecked(prefs.getBoolean("update_films", true));
            }
            if (seriesCheckBox != null) {
                boolean seriesChecked = prefs.getBoolean("update_series", true);
                seriesCheckBox.setChecked(seriesChecked);
                Log.d("FadeMove", "Chargement préférence séries: " + seriesChecked);
            }
            if (channelsCheckBox != null) {
                channelsCheckBox.setChecked(prefs.getBoolean("update_channels", true));
            }
            if (epgCheckBox != null) {
                epgCheckBox.setChecked(prefs.getBoolean("update_epg", true));
            }

            boolean activeOnlyOn = prefs.getBoolean("auto_update_active_only", false);
            boolean multiOn = prefs.getBoolean("auto_update_multi", true);
            if (multiOn) {
                activeOnlyOn = false;
            }
            boolean startupOn = prefs.getBoolean("update_on_startup", false);

            // Restoring the switches is guarded so it counts as a code change and not a user
            // toggle.
            suppressListeners = true;
            if (activeOnlySwitch != null) {
                activeOnlySwitch.setChecked(activeOnlyOn);
            }
            if (multiSwitch != null) {
                multiSwitch.setChecked(multiOn);
            }
            if (startupSwitch != null) {
                startupSwitch.setChecked(startupOn);
            }
            suppressListeners = false;

            // Also saves the normalized pair: multi on forces active-only off.
            updateAutoUpdateVisibility(activeOnlyOn, multiOn);

            loadPlaylists(null);

            ensureKeepFavorites();

            if (tvAutoUpdateTime != null) {
                int hour = prefs.getInt("auto_update_hour", 4);
                int minute = prefs.getInt("auto_update_minute", 0);
                updateTimeText(hour, minute);
            }
            // Clamped and repaired interval, shown only when its text view exists.
            if (tvAutoUpdateInterval != null) {
                int hours = getUpdateIntervalHours(prefs);
                updateIntervalText(hours);
            }
        }
        // Attached again after all the initial values are restored.
        setupListeners();
        // From here on, scheduleAutoUpdate may show its next-run confirmation, and the next
        // SyncState is always rendered because uiCache was cleared.
        isFirstLoad = false;
        uiCache = null;


        // Observer l’état exposé par le ViewModel
        updateViewModel.status.observe(getViewLifecycleOwner(), new StateObserver(this, 0));

        if (updateViewModel != null) {
            updateViewModel.progress.observe(getViewLifecycleOwner(), new StateObserver(this, 1));
        }


    }

    // Affiche la progression (indéterminée si progress <= 0), masquée hors mise à jour
    public final void updateProgress(int progress, boolean isUpdating) {
        if (progressBar == null) return;

        // When idle the bar is reset to 0, set to determinate and hidden.
        if (!isUpdating) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Si progress <= 0 -> indéterminé
        boolean indeterminate = progress <= 0;
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressBar.setProgress(progress);
        }
        progressBar.setVisibility(View.VISIBLE);
    }


    /** Auto-update schedule of each playlist (by playlist id), as last read or edited in the multi-playlist dialog. */
    public final java.util.HashMap<Long, app.ui.AutoUpdateSettings> valueCache = new java.util.HashMap<>();
}
