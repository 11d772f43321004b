/*
 * Builds and runs a settings screen. onCreateView inflates the layout, reads stored values from
 * the IPTVPrefs and wave_iptv_prefs preference files and from the player preference object, fills
 * in each row's label, switch or indicator icon, and attaches a listener object to every row, many
 * of them given this fragment and a small integer variant. Companion helpers format labels, map
 * buffer presets to millisecond values and write preferences only when they differ. Premium state
 * decides whether section headers carry a badge, and in applyPremiumState it resets premium-only
 * options to free defaults before a binder refreshes their views. Slow work runs on two
 * single-thread executors, and onDestroy cancels the delayed task, dismisses the pending dialog
 * and shuts both executors down.
 */
package com.albevo.wave_iptv

import app.auth.ActiveUserResolver
import app.auth.SubscriptionManager
import app.playlist.ui.PreferencesAdapter
import app.dialog.AlertDialogBuilder
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.RowFocusAttempt
import androidx.leanback.app.f_2
import androidx.media3.exoplayer.audio.i_2
import androidx.media3.exoplayer.audio.m_2
import androidx.media3.exoplayer.hls.a_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wave_iptv.workers.BackupWorker
import app.dialog.AppDialog
import app.dialog.DialogBuilder
import app.ui2.DialogUtils
import labels.LabelUtils
import app.mediator.TabMediator
import pin.PinDialog
import res.ResourceUtils
import app.ui.ActionClickListener
import ui.BufferConfig
import app.ui.CheckedChangeListener
import ui.ChoiceClickListener
import app.ui.ClickToggleListener
import app.ui.GroupCountCache as ContentCache
import ui.DialogScrollListener
import ui.DialogShowListener
import app.ui.FocusOnAttachListener
import app.ui.FocusOnPreDrawListener
import app.ui.ObserverCallback
import ui.PlayerChoiceClickListener
import app.ui.PreferenceClickListener
import app.ui.PreferenceSwitchListener
import app.ui.PreferenceSwitchListener2
import app.ui.PreferencesBackupRunnable
import app.ui.PreferencesCallback
import app.ui.PreferencesRefresher
import app.ui.PreferencesTask
import app.ui.ClickHandler3 as PremiumDialogCallback
import app.ui.PreferencesRefresher as PremiumStateBinder
import ui.ProfileTask
import app.support2.BooleanCallback as ProfilesCallback
import app.ui.RunnableCallback
import app.ui.SettingsChoiceListener
import ui.RunnableWithArgs
import app.ui.SettingsClickListener
import ui.SettingsPickerListener
import ui.SettingsRowClickListener
import ui.SwitchToggleListener
import app.ui.ToggleClickListener
import app.ui.UiTask
import app.ui.UserAgentButtonListener
import ui.ValueClickListener
import ui.ViewRunnable
import app.util.AppUtils
import app.util.EpgTimeZone
import app.util.FontApplier
import app.util.MultiTypeHandler
import app.util.MultiHelper as PlayerPrefs
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/** DEFINITION: Display preferences fragment screen. */
open class PreferencesFragment : Fragment() {
    companion object {
        @JvmField
        val MIME_TYPES = arrayOf("application/zip", "application/x-zip-compressed", "application/json", "application/octet-stream", "text/plain", "*/*")

        @JvmStatic
        fun formatPercent(percent: Int): String {
            // Uses the default locale, so the digits follow the user's locale; the %% escape
            // prints a single percent sign, so 85 gives "85%".
            return String.format(Locale.getDefault(), "%d%%", percent)
        }

        @JvmStatic
        fun normalizeBufferPreset(preset: String?): String {
            // Null or empty input skips the when and falls through to auto at the end.
            if (preset != null && preset.isNotEmpty()) {
                // The nine known presets pass through unchanged, a bare "custom" becomes custom_2,
                // and any other string, for example "turbo", becomes auto; both applyBufferPreset
                // and bindBufferPresetLabel normalise first, so their when branches only ever see
                // these nine names.
                return when (preset) {
                    "balanced", "auto", "fast", "custom_0", "custom_1", "custom_2", "custom_3", "custom_4", "conservative" -> preset
                    "custom" -> "custom_2"
                    else -> "auto"
                }
            }
            return "auto"
        }

        @JvmStatic
        fun bindEpisodeAutoSkip(view: View, playerPrefs: PlayerPrefs) {
            // The flag is read once and drives both the switch and the threshold row's visibility,
            // so the two cannot disagree within one call.
            val enabled = playerPrefs.isAutoplayEnabled
            val autoSkipSwitch = view.findViewById<SwitchCompat>(R.id.switchAutoSkipEnabled)
            // The switch is only written when it differs from the stored flag, and a layout
            // without the switch is simply skipped.
            if (autoSkipSwitch != null && autoSkipSwitch.isChecked != enabled) {
                autoSkipSwitch.isChecked = enabled
            }
            val thresholdValue = view.findViewById<TextView>(R.id.tvEpisodeAutoSkipThresholdValue)
            if (thresholdValue != null) {
                // Shows the stored episode threshold through formatPercent, so a stored 98 appears
                // as "98%".
                thresholdValue.text = formatPercent(playerPrefs.autoplayEpisodeThresholdPercent)
            }
            val thresholdLayout = view.findViewById<View>(R.id.layoutEpisodeAutoSkipThreshold)
            if (thresholdLayout != null) {
                // When auto-skip is off the threshold row becomes GONE, so it takes no space in
                // the list rather than leaving a blank gap.
                thresholdLayout.visibility = if (enabled) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun showDialog(builder: AlertDialogBuilder, listener: DialogInterface.OnShowListener?): AppDialog {
            // The optional show listener is handed to DialogUtils during setup, before show()
            // runs; the shown dialog is returned so the caller can keep it or dismiss it later.
            val dialog = DialogUtils.createAndSetupDialog(builder, listener)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun bindEpgActionButtonsMode(view: TextView?, mode: String?) {
            if (view == null) {
                return
            }
            // Only "hidden" and "focus" get their own labels; any other mode, including null or a
            // value with different case such as "Focus", shows the always label, because the
            // comparison is exact.
            view.setText(
                if ("hidden" == mode) R.string.prefs_epg_action_buttons_mode_hidden
                else if ("focus" == mode) R.string.prefs_epg_action_buttons_mode_focus
                else R.string.prefs_epg_action_buttons_mode_always
            )
        }

        @JvmStatic
        fun bindEpgListCardSize(view: TextView?, size: Int) {
            if (view == null) {
                return
            }
            // A stored size of 0 is looked up as 2, so size 0 and size 2 show the same label text.
            view.setText(LabelUtils.cardSizeLabelRes(if (size == 0) 2 else size))
        }

        @JvmStatic
        fun setIconVisible(view: ImageView?, visible: Boolean) {
            // A null view is ignored; false gives GONE rather than INVISIBLE, so the icon frees
            // its space.
            if (view != null) {
                view.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun bindVodBufferLabel(view: TextView, mode: String?) {
            // The mode is normalised by AppUtils first; only large and very_large have their own
            // labels, and everything else, null included, shows the auto label.
            val normalized = AppUtils.normalizeQualityMode(mode)
            if ("large" == normalized) {
                view.setText(R.string.prefs_buffer_large)
                return
            }
            if ("very_large" == normalized) {
                view.setText(R.string.prefs_buffer_very_large)
                return
            }
            view.setText(R.string.prefs_buffer_auto)
        }

        @JvmStatic
        fun setIndicatorVisible(view: ImageView?, visible: Boolean) {
            // Same behaviour as setIconVisible: null is ignored and false gives GONE.
            if (view != null) {
                view.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun applyBufferPreset(prefs: SharedPreferences, preset: String?) {
            // Normalising first keeps the saved buffer_preset name and the chosen values in step;
            // for example "custom" is stored as custom_2 together with custom_2's values.
            val normalized = normalizeBufferPreset(preset)
            // Each preset maps to one fixed BufferConfig; auto is the only normalised name without
            // its own case, so it is the one that reaches else. Only the four fields written below
            // are saved.
            val config = when (normalized) {
                "balanced" -> BufferConfig(320, 15000, 26000, 650, 0)
                "fast" -> BufferConfig(180, 9000, 17000, 350, 0)
                "custom_0" -> BufferConfig(150, 8000, 16000, 350, 0)
                "custom_1" -> BufferConfig(230, 12000, 21000, 550, 0)
                "custom_2" -> BufferConfig(320, 17000, 30000, 850, 0)
                "custom_3" -> BufferConfig(450, 24000, 42000, 1200, 0)
                "custom_4" -> BufferConfig(600, 34000, 60000, 1800, 0)
                "conservative" -> BufferConfig(480, 23000, 38000, 1100, 0)
                else -> BufferConfig(280, 14000, 26000, 600, 0)
            }
            // All five keys go through one editor and one apply(), so they are committed as a
            // single batch; apply() updates memory at once and writes to disk asynchronously.
            val editor = prefs.edit()
            editor.putString("buffer_preset", normalized)
            editor.putInt("buffer_playback_ms", config.playbackMs)
            editor.putInt("buffer_min_ms", config.minMs)
            editor.putInt("buffer_max_ms", config.maxMs)
            editor.putInt("buffer_rebuffer_ms", config.rebufferMs)
            editor.apply()
        }

        @JvmStatic
        fun indexOfIgnoreCase(value: String?, values: Array<String>): Int {
            // Linear scan returning the first case-insensitive match, so "HLS" in [ts, hls] gives
            // 1; a null value never equals a non-null string, so it yields -1, as does an empty
            // array.
            for (i in values.indices) {
                if (values[i].equals(value, ignoreCase = true)) {
                    return i
                }
            }
            return -1
        }

        /** Writes the value only when it is missing or different; returns whether it was written. */
        @JvmStatic
        fun putBooleanIfChanged(prefs: SharedPreferences?, key: String, value: Boolean): Boolean {
            var changed = false
            // Null preferences mean nothing is written and false is returned.
            if (prefs == null) {
                return false
            }
            // A missing key always counts as a change, even when the value equals the type's
            // default; the || short-circuits, so getBoolean with !value as its default only runs
            // for keys that exist. Example: key absent, value false gives true; key holding true,
            // value true gives false.
            if (!prefs.contains(key) || prefs.getBoolean(key, !value) != value) {
                changed = true
            }
            if (changed) {
                // The write itself is delegated to m_2.o with the same preferences, key and value;
                // the return value reflects only the comparison above.
                m_2.o(prefs, key, value)
            }
            return changed
        }

        @JvmStatic
        fun putStringIfChanged(prefs: SharedPreferences?, key: String, value: String) {
            if (prefs == null) {
                return
            }
            // Read with a null default so an absent key can be told apart from a stored empty
            // string.
            val current = prefs.getString(key, null)
            // A missing key or any different string triggers a write; Kotlin != on strings uses
            // equals, so a difference in case alone, such as "Normal" against "normal", also
            // counts as a change.
            if (current == null || current != value) {
                prefs.edit().putString(key, value).apply()
            }
        }

        @JvmStatic
        fun scrollDialogListToChecked(dialog: AppDialog, position: Int) {
            // A negative position, meaning nothing is checked, leaves the dialog list untouched
            // and visible.
            if (position < 0) {
                return
            }
            // Dialogs without a list view end the method here.
            val listView = dialog.controller.listView ?: return
            // The list is made transparent before the row is checked and the selection jumps, so
            // the jump is not drawn at the old scroll position.
            listView.alpha = 0.0f
            listView.setItemChecked(position, true)
            listView.setSelection(position)
            val observer = listView.viewTreeObserver
            // When the tree observer is no longer alive no pre-draw listener can be added, so the
            // alpha is put back to 1 here instead of leaving the list invisible.
            if (!observer.isAlive) {
                listView.alpha = 1.0f
                return
            }
            // The pre-draw listener receives the list, the dialog and the target position; until
            // something restores the alpha, the list stays transparent.
            observer.addOnPreDrawListener(FocusOnPreDrawListener(listView, dialog, position))
        }

        @JvmStatic
        fun focusRecyclerPosition(view: RecyclerView, position: Int) {
            val adapter = view.adapter
            // A missing adapter or an empty list leaves the view untouched, alpha included.
            if (adapter != null && adapter.itemCount != 0) {
                // Clamps into the valid row range: with 5 items a request for 12 becomes 4, and -3
                // becomes 0.
                val target = Math.max(0, Math.min(position, adapter.itemCount - 1))
                // The list is hidden while focus moves, and revealTask receives the same view
                // together with the revealed flag.
                view.alpha = 0.0f
                // One-element arrays act as shared mutable cells: the flag, the listener holder
                // and the attempt counter are the same objects for every callback built below.
                val revealed = booleanArrayOf(false)
                val revealTask = UiTask(revealed, view, 26)
                val attachListener = arrayOfNulls<RecyclerView.OnChildAttachStateChangeListener>(1)
                val listener = FocusOnAttachListener(view, target, attachListener, revealTask)
                // The holder is filled before the listener is registered, so anything reading
                // attachListener[0] gets this very listener object, including RowFocusAttempt,
                // which shares the array.
                attachListener[0] = listener
                view.addOnChildAttachStateChangeListener(listener)
                // Attempt counter starting at 0, handed only to RowFocusAttempt.
                val attempts = intArrayOf(0)
                val focusTask = RowFocusAttempt(view, target, attachListener, revealTask, attempts)
                val observer = view.viewTreeObserver
                // With a live observer the focus attempt is wrapped by f_2 and attached as a
                // pre-draw listener; otherwise it is posted to run on the next animation frame.
                if (observer.isAlive) {
                    observer.addOnPreDrawListener(f_2(view, focusTask))
                } else {
                    view.postOnAnimation(focusTask)
                }
            }
        }

        /**
         * Scrolls a dialog's list to the selected row once the list is laid out (it may not be yet
         * when the dialog first shows). A negative position leaves the list as it is.
         */
        @JvmStatic
        fun scrollToPositionWhenReady(list: RecyclerView, position: Int) {
            if (position < 0) {
                return
            }
            // A list already laid out with no layout pending scrolls at once; otherwise the scroll
            // is posted to the view's message queue so it runs after the pending layout pass.
            if (list.isLaidOut && !list.isLayoutRequested) {
                list.scrollToPosition(position)
            } else {
                list.post { list.scrollToPosition(position) }
            }
        }
    }

    /**
     * Adapter of the profile-locks list, created in onCreateView only when the layout has
     * rvProfileLocks; restoreFocusAfterRefresh swaps in new selectedIds and rebinds it.
     */
    @JvmField var profileLocksAdapter: PreferencesAdapter? = null
    /**
     * Set from ActiveUserResolver.forContext in onCreateView; its primary preferences hold
     * profile_pin_lock_settings, and showPinSetupDialog runs the cancel callback instead of
     * showing anything while it is null.
     */
    @JvmField var profileManager: ActiveUserResolver? = null
    /**
     * Dismissed and cleared by dismissPendingDialog, which onDestroy calls.
     */
    @JvmField var pendingDialog: AppDialog? = null
    /**
     * Removed from mainHandler's queue and cleared in onDestroy, so it cannot run after the
     * fragment is destroyed.
     */
    @JvmField var delayedTask: PreferencesTask? = null
    /**
     * Loading dialog created by importBackup; keeping it lets a second import reuse the one
     * already showing and lets a null result dismiss it.
     */
    @JvmField var restoreDialog: AppDialog? = null
    /**
     * These view references are looked up in onCreateView and kept so the bind methods can refresh
     * them later, for example from onResume; each stays null when the layout lacks its id, and the
     * bind methods check for that.
     */
    @JvmField var languageValueView: TextView? = null
    @JvmField var languageSelectorView: View? = null
    @JvmField var openSubtitlesStatusView: TextView? = null
    @JvmField var timezoneValueView: TextView? = null
    @JvmField var catchupOffsetView: TextView? = null
    @JvmField var textSizeValueView: TextView? = null
    @JvmField var textFontValueView: TextView? = null
    /**
     * Assigned in onViewCreated; refresh() is called on it there and again on every onResume.
     */
    @JvmField var syncManager: SubscriptionManager? = null
    /**
     * Section headers act as collapse toggles and are also re-titled by refreshPremiumHeaders,
     * which adds or removes the premium badge.
     */
    @JvmField var playerHeader: LinearLayout? = null
    @JvmField var historyFavHeader: LinearLayout? = null
    @JvmField var interfaceHeader: LinearLayout? = null
    @JvmField var searchHeader: LinearLayout? = null
    @JvmField var backupHeader: LinearLayout? = null
    @JvmField var securityHeader: LinearLayout? = null
    /**
     * Text view for the PIN status, filled by bindPinStatus from pinConfigured.
     */
    @JvmField var profilePinStatusView: TextView? = null
    @JvmField var profileLocksEmptyView: TextView? = null
    @JvmField var profileLocksList: RecyclerView? = null
    @JvmField var profilePinManageLayout: View? = null
    @JvmField var settingsPinLockLayout: View? = null
    /**
     * Switch mirroring profile_pin_lock_settings; setSettingsPinLock and setSwitchPreference
     * update it with ignoreCheckChanges raised.
     */
    @JvmField var settingsPinLockSwitch: SwitchCompat? = null
    /**
     * Starts false; in the code of this class it is only ever assigned false, in the failure path
     * of onViewCreated. It gates choosePlayer, the header badge and the values applyPremiumState
     * shows.
     */
    @JvmField var premiumUnlocked: Boolean = false
    /**
     * Set true when SubscriptionManager cannot be obtained in onViewCreated; applyPremiumState
     * does nothing unless it is true.
     */
    @JvmField var loadFailed: Boolean = false
    /**
     * Raised only while code sets switches itself, in setSwitchPreference and applyPremiumState;
     * finally blocks lower it again even if the update throws.
     */
    @JvmField var ignoreCheckChanges: Boolean = false
    /**
     * Shared list of profiles; ensureProfilePin and processProfiles copy it into a new ArrayList
     * before handing it to the worker thread, so the background task works on a snapshot.
     */
    @JvmField val profileList = ArrayList<Any?>()
    /**
     * Chooses between the set and not-set PIN status text in bindPinStatus.
     */
    @JvmField var pinConfigured: Boolean = false
    /**
     * Single thread, so backup restore and backup summary tasks run one at a time in submission
     * order; after onDestroy's shutdownNow, any further execute call throws
     * RejectedExecutionException.
     */
    @JvmField val backgroundExecutor = Executors.newSingleThreadExecutor()
    /**
     * Second single-thread executor for profile and PIN work, kept apart from backup work so
     * neither queue waits on the other; it is shut down in onDestroy too.
     */
    @JvmField val workerExecutor = Executors.newSingleThreadExecutor()
    /**
     * Handler on the main looper; onDestroy removes delayedTask from it.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Activity result launchers must be registered before the fragment is created, which is why
     * both are field initialisers; results from both go to a PreferencesCallback bound to this
     * fragment.
     */
    @JvmField val createDocumentLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PreferencesCallback(this))
    @JvmField val openDocumentLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), PreferencesCallback(this))
    /**
     * Added to EpgTimeZone in onStart and removed in onStop, so it only receives changes while the
     * fragment is started.
     */
    @JvmField val timezoneChangeListener = PreferencesRefresher(this, 0)

    fun formatClockOpacity(percent: Int): String {
        // Clamps to 0..100 before formatting, so 130 is shown as 100 and -5 as 0.
        return getString(R.string.player_clock_overlay_opacity_value, Math.max(0, Math.min(100, percent)))
    }

    fun formatHistoryThreshold(thresholdMs: Long, disabled: Boolean): String {
        // A disabled history wins over any threshold value.
        if (disabled) {
            return getString(R.string.prefs_disable_history)
        }
        if (thresholdMs <= 0L) {
            return getString(R.string.prefs_no_delay)
        }
        // Integer division truncates: 45000 ms gives "45s", 90000 ms gives 90 s and then "1m", and
        // 150000 ms gives "2m".
        val seconds = thresholdMs / 1000L
        if (seconds < 60L) {
            return "${seconds}s"
        }
        return "${seconds / 60L}m"
    }

    fun getAppLanguage(): String {
        // An explicit choice saved under selected_language in wave_iptv_prefs is returned as is,
        // whatever code it holds.
        val languePref = requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).getString("selected_language", "")
        if (!languePref.isNullOrEmpty()) { return languePref }
        val defaultLang = Locale.getDefault().language

        // Otherwise the system language is used only when it is one of these eleven codes; a
        // device set to "de" gives "de", while one set to "ja" gives "en".
        return if (defaultLang == "fr" || defaultLang == "en" || defaultLang == "es" || defaultLang == "it" || defaultLang == "de" || defaultLang == "pt" || defaultLang == "pl" || defaultLang == "tr" || defaultLang == "nl" || defaultLang == "ar" || defaultLang == "hr") defaultLang else "en"
    }

    fun importBackup(uri: Uri?) {
        // A null URI means the picker returned nothing; the else branch then only closes a restore
        // dialog that is still showing.
        if (uri != null) {
            try {
                requireContext().contentResolver.takePersistableUriPermission(uri, 3)
            } catch (e: Exception) {
                // The permission may not be persistable; the restore continues anyway
            }
            // The loading dialog needs a context, so it is only built while the fragment is
            // attached.
            if (isAdded) {
                val dialog = restoreDialog
                // A new loading dialog is made only when none is showing, so repeated imports do
                // not stack dialogs.
                if (dialog == null || !dialog.isShowing) {
                    val progressBar = ProgressBar(requireContext())
                    progressBar.isIndeterminate = true
                    progressBar.setPadding(32, 32, 32, 32)
                    val builder = DialogBuilder(requireContext(), R.style.AlertDialogTheme)
                    builder.setMessage(R.string.restore_loading_message)
                    // Non-cancelable and holding only an indeterminate spinner with 32 px padding;
                    // the reference is stored before show() so later calls and the null branch can
                    // find it.
                    val loadingDialog = builder.setView(progressBar).setCancelable(false).create()
                    restoreDialog = loadingDialog
                    DialogUtils.setupAlertDialog(loadingDialog, null)
                    loadingDialog.show()
                }
            }
            // Restore work runs as UiTask variant 28 on the single background thread, queued
            // behind any earlier task there; it is submitted even when the fragment is no longer
            // added, and this method does not dismiss the loading dialog on this path.
            backgroundExecutor.execute(UiTask(this, uri, 28))
        } else {
            val dialog = restoreDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    fun searchFilterLabel(filter: String?): String {
        // Matching ignores case, so "Movies" and "MOVIES" pick the same label.
        if ("movies".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_movies)
        }
        if ("series".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_series)
        }
        if ("channels".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_channels)
        }
        if ("programs".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_programs)
        }
        // Null, "all" and any unknown filter share the all label.
        return getString(R.string.pref_search_filter_all)
    }

    fun startupScreenLabel(screen: String?): String {
        // Case-insensitive like searchFilterLabel; a null or unknown screen falls through to the
        // films label.
        if ("last".equals(screen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_last)
        }
        if ("epg".equals(screen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_epg)
        }
        if ("live_player_epg".equals(screen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_live_player_epg)
        }
        if ("series".equals(screen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_series)
        }
        if ("mywave".equals(screen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_my_wave)
        }
        if ("profiles".equals(screen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_profiles)
        }
        return getString(R.string.prefs_startup_screen_films)
    }

    fun createDialogBuilder(): AlertDialogBuilder {
        // Every dialog built here starts from DialogUtils' builder, which keeps dialogs on this
        // screen consistent with one another.
        return DialogUtils.createAlertBuilder(requireContext())
    }

    fun showPinSetupDialog(profiles: ArrayList<Any?>, change: Boolean, onSuccess: Runnable?, onCancel: Runnable?) {
        // The PIN dialog needs an attached fragment and a profile manager; without both, the
        // cancel callback runs at once instead.
        if (isAdded && profileManager != null) {
            val title = if (change) getString(R.string.prefs_security_pin_change_title)
            else getString(R.string.dialog_create_pin_title)
            // The change flag picks both the title and the message, while the button text is the
            // same create label either way.
            val message = if (change) getString(R.string.dialog_profile_pin_change_message)
            else getString(R.string.dialog_profile_pin_create_message)
            // The success path is wrapped in a_2 together with this fragment, the profile list and
            // onSuccess; the cancel path wraps onCancel in RunnableCallback.
            PinDialog.show(
                requireActivity(), title, message, getString(R.string.dialog_create_pin_button),
                a_2(this, profiles, onSuccess, 11), RunnableCallback(onCancel, 0)
            )
            return
        }
        onCancel?.run()
    }

    fun choosePlayer(iconView: ImageView, valueView: TextView, trailer: Boolean) {
        if (!isAdded) {
            return
        }
        // Without premium the chooser is not shown; the premium prompt names the row the user
        // tapped, trailer or external player.
        if (!premiumUnlocked) {
            showPremiumRequired(getString(if (trailer) R.string.prefs_trailer_player_default else R.string.prefs_external_player_default))
            return
        }
        val context = requireContext()
        val players = if (trailer) {
            AppUtils.getTrailerPlayers(context)
        } else {
            val intent = Intent("android.intent.action.VIEW")
            if (!TextUtils.isEmpty("video/*")) {
                intent.type = "video/*"
            }
            AppUtils.queryActivities(context, intent)
        }
        // The saved component, if any, is read from the package and activity keys matching the
        // row, and is passed to the chooser below.
        val current = if (trailer) AppUtils.loadComponentName(context, "pref_trailer_player_package", "pref_trailer_player_activity")
        else AppUtils.loadComponentName(context, "pref_external_player_package", "pref_external_player_activity")
        val titleRes = if (trailer) R.string.prefs_trailer_player_dialog_title else R.string.prefs_external_player_dialog_title
        val activity = requireActivity()
        // TabMediator carries the state the chooser result needs: this fragment, the trailer flag
        // in attached, the context in target, the value text view in holder and the icon view in
        // state.
        val callback = TabMediator()
        callback.owner = this
        callback.attached = trailer
        callback.target = context
        callback.holder = valueView
        callback.state = iconView
        AppUtils.showComponentChooser(activity, players, current, true, callback, titleRes)
    }

    fun showLanguageDialog() {
        // codes and labels are parallel arrays of 13 entries, so position i in one matches
        // position i in the other; keep them the same length and order.
        val codes = arrayOf("fr", "en", "es", "it", "de", "pt", "pl", "tr", "nl", "ar", "hr", "el", "fi")
        val labels = arrayOf<CharSequence>(
            getString(R.string.ui_francais), getString(R.string.ui_anglais),
            getString(R.string.ui_espagnol), getString(R.string.ui_italien), getString(R.string.ui_allemand),
            getString(R.string.ui_portugais), getString(R.string.ui_polonais), getString(R.string.ui_turc),
            getString(R.string.ui_neerlandais), getString(R.string.ui_arabe), getString(R.string.ui_croate),
            getString(R.string.ui_grec), getString(R.string.ui_finnish)
        )
        val current = getAppLanguage()
        var index = 0
        // Looks up the current code; if it is not in the list the loop reaches 13 and falls back
        // to index 0. Example: current "de" stops at 4.
        while (true) {
            if (index >= 13) {
                index = 0
                break
            }
            if (codes[index] == current) {
                break
            }
            index++
        }
        // One-element array shared by the choice listener, which records taps, and the confirm
        // listener, which reads the final choice.
        val selected = intArrayOf(index)
        val builder = createDialogBuilder()
        builder.setTitle(R.string.ui_selectionner_langue)
        builder.setSingleChoiceItems(labels, index, ChoiceClickListener(selected, 3))
        // The confirm listener gets both arrays and the current code; DialogScrollListener
        // receives the starting index when the dialog shows.
        showDialog(
            builder.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.btn_confirmer, SettingsChoiceListener(this, selected, codes, labels, current, 0)),
            DialogScrollListener(this, index, 1)
        )
    }

    fun showPremiumRequired(message: String) {
        if (!isAdded) {
            return
        }
        // The callback given to AppUtils.requirePremium is variant 19 of PremiumDialogCallback
        // bound to this fragment.
        AppUtils.requirePremium(requireActivity(), message, PremiumDialogCallback(this, 19))
    }

    fun ensureProfilePin(verify: Boolean, onSuccess: Runnable?, onCancel: Runnable?) {
        if (!isAdded) {
            return
        }
        // Snapshot of profileList, so later changes to the list do not affect this request.
        val profiles = ArrayList(profileList)
        // With no profiles nothing can be checked, so the cancel callback runs and the method
        // ends.
        if (profiles.isEmpty()) {
            onCancel?.run()
            return
        }
        // verify true queues the i_2 task on the worker thread with the snapshot and both
        // callbacks; false goes straight to the create-PIN dialog.
        if (verify) {
            if (isAdded) {
                workerExecutor.execute(i_2(22, this, profiles, onSuccess, onCancel))
            }
        } else {
            showPinSetupDialog(profiles, false, onSuccess, onCancel)
        }
    }

    fun showRestorePremiumRequired() {
        if (!isAdded) {
            return
        }
        val builder = createDialogBuilder()
        builder.setTitle(R.string.cloud_sync_premium_required_title)
        builder.setMessage(R.string.restore_premium_required_message)
        // The positive button goes to ChoiceClickListener variant 2 with this fragment; the
        // negative button only closes the dialog.
        showDialog(
            builder.setPositiveButton(R.string.cloud_sync_premium_required_action, ChoiceClickListener(this, 2))
                .setNegativeButton(android.R.string.cancel, null),
            null
        )
    }

    fun showSingleChoiceDialog(titleRes: Int, items: Array<CharSequence>, checkedIndex: Int, listener: DialogInterface.OnClickListener): AppDialog {
        val builder = createDialogBuilder()
        builder.setTitle(titleRes)
        // The caller's listener is wrapped in ChoiceClickListener variant 1, and
        // DialogScrollListener receives the checked index; the shown dialog is returned.
        builder.setSingleChoiceItems(items, checkedIndex, ChoiceClickListener(listener, 1))
        return showDialog(builder.setNegativeButton(android.R.string.cancel, null), DialogScrollListener(this, checkedIndex, 0))
    }

    fun restoreFocusAfterRefresh() {
        val adapter = profileLocksAdapter
        val manager = profileManager
        // Nothing to refresh until both the adapter and the profile manager exist.
        if (adapter == null || manager == null) return
        val rv = profileLocksList
        val focusedView = rv?.findFocus()
        var oldPos = -1
        var oldId = -1
        // Records the focused row's adapter position and the focused view's id before rebinding;
        // with nothing focused both stay -1.
        if (rv != null && focusedView != null) {
            val vh = rv.findContainingViewHolder(focusedView)
            if (vh != null) oldPos = vh.adapterPosition
            oldId = focusedView.id
        }
        val filtered = manager.getSelectedIds()
        // A fresh HashSet copy is given to the adapter, so later changes to the manager's
        // collection do not reach it.
        adapter.selectedIds = HashSet(filtered)
        // notifyDataSetChanged rebinds every row, which can drop focus, hence the positions saved
        // above.
        adapter.notifyDataSetChanged()
        val list = profileLocksList
        // The restore runs as a posted task after the rebinding layout, and only when a row had
        // focus; RunnableWithArgs gets the old position, the old id and this fragment.
        if (list != null && oldPos != -1) list.post(RunnableWithArgs(oldPos, oldId, 1, this))
    }

    fun bindBackupStatus(view: TextView?, prefs: SharedPreferences) {
        if (view == null) {
            return
        }
        val lastBackupAt = prefs.getLong("backup_last_at", 0L)
        // Zero or a negative stored time means no backup has been recorded yet.
        if (lastBackupAt <= 0L) {
            view.setText(R.string.prefs_backup_status_never)
            return
        }
        // The time is formatted in short date and short time style for the default locale.
        view.text = getString(
            R.string.prefs_backup_status_value,
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(Date(lastBackupAt))
        )
    }

    fun bindBufferPresetLabel(view: TextView, preset: String?) {
        // Normalises first, so an unknown or null preset shows auto and "custom" shows the
        // custom_2 label.
        val label = when (normalizeBufferPreset(preset)) {
            "balanced" -> getString(R.string.prefs_buffer_balanced)
            "fast" -> getString(R.string.prefs_buffer_fast)
            "custom_0" -> getString(R.string.prefs_buffer_ultra_fast)
            "custom_1" -> getString(R.string.prefs_buffer_gaming)
            "custom_2" -> getString(R.string.prefs_buffer_standard)
            "custom_3" -> getString(R.string.prefs_buffer_stable)
            "custom_4" -> getString(R.string.prefs_buffer_maximum)
            "conservative" -> getString(R.string.prefs_buffer_conservative)
            else -> getString(R.string.prefs_buffer_auto)
        }
        view.text = label
    }

    fun bindCatchupOffset() {
        val offsetView = catchupOffsetView
        if (offsetView != null && isAdded) {
            val context = requireContext()
            // The stored catch-up offset becomes a label; when catch-up follows the EPG, that
            // label is placed inside the follow-EPG string.
            var label = EpgTimeZone.formatOffsetLabel(AppUtils.getCatchupOffset(context), context)
            if (AppUtils.isCatchupFollowEpg(context)) {
                label = context.getString(R.string.prefs_catchup_offset_follow_epg, label)
            }
            offsetView.text = label
        }
    }

    fun bindClockPosition(view: TextView?, position: Int) {
        if (view == null) {
            return
        }
        // Positions 0, 2 and 3 have their own labels; 1 and any other value show top-right.
        view.text = when (position) {
            0 -> getString(R.string.player_clock_overlay_position_top_left)
            2 -> getString(R.string.player_clock_overlay_position_bottom_left)
            3 -> getString(R.string.player_clock_overlay_position_bottom_right)
            else -> getString(R.string.player_clock_overlay_position_top_right)
        }
    }

    fun bindClockSize(view: TextView?, size: Int) {
        if (view == null) {
            return
        }
        // Only 0 and 2 are named; 1 and any other value show medium.
        view.text = when (size) {
            0 -> getString(R.string.player_clock_overlay_size_small)
            2 -> getString(R.string.player_clock_overlay_size_large)
            else -> getString(R.string.player_clock_overlay_size_medium)
        }
    }

    fun setViewsVisibleAnimated(show: Boolean, animate: Boolean, vararg views: View?) {
        // No views means nothing to do; null entries in the list are skipped one by one.
        if (views.isEmpty()) {
            return
        }
        for (view in views) {
            if (view != null) {
                // Cancelling the running animation first means a fade-out's end action will not
                // fire later against a view that has just been shown, since cancelled animations
                // skip their end action.
                view.animate().cancel()
                if (show) {
                    // Views already visible are left alone, so repeated show calls do not restart
                    // the fade.
                    if (view.visibility != View.VISIBLE) {
                        view.visibility = View.VISIBLE
                        if (animate) {
                            // Starts 8 dp below its place at alpha 0 and slides up while fading in
                            // over 160 ms; at density 2.0 the offset is 16 px.
                            val offset = resources.displayMetrics.density * 8.0f
                            view.alpha = 0.0f
                            view.translationY = offset
                            view.animate().alpha(1.0f).translationY(0.0f).setDuration(160L).start()
                        } else {
                            // Without animation any leftover alpha or offset from an earlier fade
                            // is reset.
                            view.alpha = 1.0f
                            view.translationY = 0.0f
                        }
                    }
                } else if (view.visibility == View.VISIBLE) {
                    if (animate) {
                        // Fades out while moving 6 dp down over 140 ms; ViewRunnable variant 7 is
                        // given the view and runs as the end action.
                        val offset = resources.displayMetrics.density * 6.0f
                        view.animate().alpha(0.0f).translationY(offset).setDuration(140L).withEndAction(ViewRunnable(view, 7))
                            .start()
                    } else {
                        // The non-animated hide resets alpha and offset too, so a later show
                        // starts from a clean state.
                        view.visibility = View.GONE
                        view.alpha = 1.0f
                        view.translationY = 0.0f
                    }
                }
            }
        }
    }

    fun bindTimezoneLabel() {
        val timezoneView = timezoneValueView
        if (timezoneView != null && isAdded) {
            val context = requireContext()
            // Called before the static followSystem and offsetMinutes are read; its return value
            // is not used.
            EpgTimeZone.getPrefs(context)
            // Following the system shows the device's current offset inside the system-default
            // label; otherwise the fixed stored offset is formatted.
            val label = if (EpgTimeZone.followSystem) {
                context.getString(R.string.prefs_timezone_system_default_label, EpgTimeZone.formatOffsetLabel(EpgTimeZone.currentSystemOffsetMinutes(), context))
            } else {
                EpgTimeZone.formatOffsetLabel(EpgTimeZone.offsetMinutes, context)
            }
            timezoneView.text = label
        }
    }

    fun bindPlayerChoice(iconView: ImageView, valueView: TextView, trailer: Boolean) {
        val context = requireContext()
        var component: ComponentName? = if (trailer) {
            AppUtils.loadComponentName(context, "pref_trailer_player_package", "pref_trailer_player_activity")
        } else {
            AppUtils.loadComponentName(context, "pref_external_player_package", "pref_external_player_activity")
        }
        var icon: Drawable? = null
        // getActivityInfo throws when the saved component is no longer installed; the catch then
        // removes both saved keys and treats the choice as unset.
        if (component != null) {
            try {
                context.packageManager.getActivityInfo(component, 0)
            } catch (e: Exception) {
                // The saved player is no longer installed
                if (trailer) {
                    AppUtils.removePrefs(context, "pref_trailer_player_package", "pref_trailer_player_activity")
                } else {
                    AppUtils.removePrefs(context, "pref_external_player_package", "pref_external_player_activity")
                }
                component = null
            }
        }
        // An unset player shows the ask-each-time text with the icon hidden.
        if (component == null) {
            valueView.setText(R.string.prefs_external_player_ask_each_time)
            iconView.visibility = View.GONE
            return
        }
        var label: CharSequence? = null
        try {
            val packageManager = context.packageManager
            label = packageManager.getActivityInfo(component, 0).loadLabel(packageManager)
        } catch (e: Exception) {
            // Falls back to the package name below
        }
        // An empty or unreadable activity label falls back to the package name.
        valueView.text = if (TextUtils.isEmpty(label)) component.packageName else label
        try {
            icon = context.packageManager.getActivityIcon(component)
        } catch (e: Exception) {
            // No icon; it stays hidden
        }
        // The icon is shown only when one could be loaded.
        if (icon != null) {
            iconView.setImageDrawable(icon)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }

    fun bindPremiumHeader(header: LinearLayout?, titleRes: Int) {
        if (header == null) {
            return
        }
        // Finds the first TextView among the header's children; a header without one is left as it
        // is.
        var index = 0
        try {
            var title: TextView?
            while (true) {
                if (index >= header.childCount) {
                    title = null
                    break
                }
                val child = header.getChildAt(index)
                if (child is TextView) {
                    title = child
                    break
                }
                index++
            }
            if (title != null) {
                val text = getString(titleRes)
                // With premium the title is plain text at full opacity.
                if (premiumUnlocked) {
                    title.text = text
                    title.alpha = 1.0f
                    return
                }
                val drawable = ResourceUtils.getDrawable(requireContext(), R.drawable.ic_premium)
                if (drawable != null) {
                    // mutate() gives this drawable its own state, so setting bounds and alpha does
                    // not change other users of the same resource.
                    val badge = drawable.mutate()
                    // Badge size is 18 dp rounded to pixels, so a density of 1.5 gives 27 px.
                    val size = Math.round(resources.displayMetrics.density * 18.0f)
                    badge.setBounds(0, 0, size, size)
                    badge.alpha = 255
                    val builder = SpannableStringBuilder(text)
                    // A space, then the object replacement character, which the ImageSpan draws as
                    // the badge right after the title.
                    builder.append(' ')
                    val start = builder.length
                    builder.append('\ufffc')
                    builder.setSpan(ImageSpan(badge, 0), start, builder.length, 33)
                    title.text = builder
                } else {
                    // Without the badge drawable the title gets a trailing asterisk instead; both
                    // cases dim the title to 0.7.
                    title.text = "$text *"
                }
                title.alpha = 0.7f
            }
            return
        } catch (e: Exception) {
            // Header decoration is cosmetic; failures are ignored
        }
    }

    fun bindOpenSubtitlesStatus() {
        val statusView = openSubtitlesStatusView
        if (isAdded && statusView != null) {
            try {
                // Status and preferred language are read from IPTVPrefs each time, so changes made
                // elsewhere show on the next call.
                val prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val connected = prefs.getBoolean("open_subtitles_connected", false)
                val language = prefs.getString("open_subtitles_pref_lang", null)
                val status = if (connected) {
                    getString(R.string.opensubtitles_status_connected)
                } else {
                    getString(R.string.opensubtitles_status_disconnected)
                }
                // A blank language is ignored; otherwise it is trimmed and lower-cased with the
                // root locale, so " EN " appears as "en".
                if (language != null && language.trim().isNotEmpty()) {
                    statusView.text = getString(
                        R.string.opensubtitles_settings_summary_format, status,
                        language.trim().lowercase(Locale.ROOT)
                    )
                } else {
                    statusView.text = status
                }
            } catch (e: Exception) {
                // Status stays unchanged
            }
        }
    }

    fun refreshPremiumHeaders() {
        if (!isAdded) {
            return
        }
        try {
            // All six headers are re-titled from the same premiumUnlocked value, then
            // applyPremiumState runs; an exception anywhere stops the rest silently.
            bindPremiumHeader(playerHeader, R.string.prefs_section_player)
            bindPremiumHeader(historyFavHeader, R.string.prefs_history_favorites)
            bindPremiumHeader(interfaceHeader, R.string.prefs_interface)
            bindPremiumHeader(securityHeader, R.string.prefs_security)
            bindPremiumHeader(searchHeader, R.string.pref_search_default_filter)
            bindPremiumHeader(backupHeader, R.string.prefs_backup_title)
            applyPremiumState()
        } catch (e: Exception) {
            // Headers keep their previous state
        }
    }

    fun bindPinStatus() {
        // Without the status view there is nothing to bind.
        val statusView = profilePinStatusView ?: return
        statusView.text = if (pinConfigured) getString(R.string.prefs_security_pin_status_set)
        else getString(R.string.prefs_security_pin_status_not_set)
    }

    fun bindTextFontLabel() {
        val fontView = textFontValueView
        if (isAdded && fontView != null) {
            val font = AppUtils.getUiTextFont(requireContext())
            // The label is also drawn in the chosen font, so the row previews it.
            fontView.text = getString(LabelUtils.fontLabelRes(font))
            FontApplier.applyFont(fontView, font)
        }
    }

    fun applyDialogWidth(dialog: AppDialog) {
        val window = dialog.window
        val hostActivity = activity
        if (window != null && hostActivity != null) {
            val metrics = DisplayMetrics()
            hostActivity.windowManager.defaultDisplay.getMetrics(metrics)
            // Width is 85 percent of the display width, truncated, so 1920 px gives 1632 px.
            window.setLayout((metrics.widthPixels * 0.85f).toInt(), -2)
        }
    }

    fun applyLanguage(code: String, label: String?) {
        try {
            // The choice and the removal of postponed_language_<code> go through two separate
            // editors on the same file, each applied on its own.
            requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit().putString("selected_language", code).apply()
            requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit().remove("postponed_language_$code")
                .apply()
            val languageView = languageValueView
            if (languageView != null) {
                languageView.text = label
            }
            // After the label update a toast is shown, and PreferencesTask variant 3 is posted to
            // the main looper to run 500 ms later.
            AppUtils.makeToast(requireContext(), getString(R.string.ui_langue_change), 0).show()
            Handler(Looper.getMainLooper()).postDelayed(PreferencesTask(this, 3), 500L)
        } catch (e: Exception) {
            // The error toast needs a context, so it is shown only while the fragment is still
            // attached.
            if (isAdded) {
                AppUtils.makeToast(requireContext(), getString(R.string.text_erreur), 0).show()
            }
        }
    }

    /** Resets premium-only options to their free defaults when not premium, then refreshes their views. */
    fun applyPremiumState() {
        // Runs only when loadFailed is set and the fragment is attached, and needs the view.
        if (loadFailed && isAdded) {
            val root = view ?: return
            val context = requireContext()
            val prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val playerPrefs = PlayerPrefs.getInstance(context)
            // This key is set to false whatever the premium state.
            putBooleanIfChanged(prefs, "epg_list_program_title_two_lines", false)
            if (!premiumUnlocked) {
                // The return value is kept so the content cache is invalidated only when the VOD
                // all-group flag really changed.
                val vodGroupChanged = putBooleanIfChanged(prefs, "vod_all_group_enabled", false)
                putBooleanIfChanged(prefs, "vod_hide_metadata_panel", false)
                putStringIfChanged(prefs, "epg_list_card_size", "normal")
                putBooleanIfChanged(prefs, "epg_channel_name_two_lines", false)
                putBooleanIfChanged(prefs, "epg_show_channel_numbers", false)
                putStringIfChanged(prefs, "epg_action_buttons_visibility", "always")
                putBooleanIfChanged(prefs, "show_drawer_buttons", true)
                putBooleanIfChanged(prefs, "exit_without_confirmation", true)
                putBooleanIfChanged(prefs, "profile_pin_lock_settings", false)
                // These two writes go to the application context's IPTVPrefs directly, without the
                // compare-first helpers.
                context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("watched_movies_badge_enabled", false).apply()
                context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putInt("watched_movies_threshold_percent", AppUtils.clampPercent(95)).apply()
                (playerPrefs.primary as SharedPreferences).edit().putInt("autoplay_episode_threshold_percent", 98).apply()
                AppUtils.removePrefs(context, "pref_external_player_package", "pref_external_player_activity")
                AppUtils.removePrefs(context, "pref_trailer_player_package", "pref_trailer_player_activity")
                playerPrefs.setPlayerClockOverlayEnabled(false)
                // The font is reset to the key LabelUtils gives for font 9 only when the current
                // one differs.
                if (AppUtils.getUiTextFont(context) != 9) {
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("ui_text_font", LabelUtils.fontKey(9)).apply()
                }
                if (vodGroupChanged) {
                    ContentCache.invalidate()
                }
            }
            // Without premium each value below is the free default, whatever is stored, so the
            // views match the reset written above.
            val vodGroupAll = if (premiumUnlocked) prefs.getBoolean("vod_all_group_enabled", false) else false
            val vodHideMetadata = if (premiumUnlocked) prefs.getBoolean("vod_hide_metadata_panel", false) else false
            val cardSize = if (premiumUnlocked) AppUtils.getEpgListCardSize(context) else 2
            val channelNameTwoLines = if (premiumUnlocked) prefs.getBoolean("epg_channel_name_two_lines", false) else false
            val channelNumbers = if (premiumUnlocked) prefs.getBoolean("epg_show_channel_numbers", true) else false
            val storedActionButtons = if (premiumUnlocked) {
                prefs.getString("epg_action_buttons_visibility", "always")
            } else {
                "always"
            }
            val actionButtonsMode = storedActionButtons ?: "always"
            val drawerButtons = if (premiumUnlocked) prefs.getBoolean("show_drawer_buttons", true) else true
            val exitWithoutConfirmation = if (premiumUnlocked) prefs.getBoolean("exit_without_confirmation", true) else true
            val settingsPinLock = if (premiumUnlocked) prefs.getBoolean("profile_pin_lock_settings", false) else false
            val watchedBadge = premiumUnlocked && context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("watched_movies_badge_enabled", false)
            val watchedThreshold = if (premiumUnlocked) AppUtils.getWatchedMoviesThreshold(context) else AppUtils.clampPercent(95)
            val clockOverlay = premiumUnlocked && playerPrefs.isPlayerClockOverlayEnabled
            // Clock position, opacity and size are read as stored in both states; only the overlay
            // switch depends on premium.
            val clockPosition = playerPrefs.playerClockOverlayPosition
            val clockOpacity = playerPrefs.playerClockOverlayAlpha
            val clockSize = playerPrefs.playerClockOverlaySize
            // Any of these lookups may be null when the layout lacks the id; all are passed to the
            // binder as found.
            val vodGroupAllIcon = root.findViewById<ImageView>(R.id.ivVodGroupAllEnabled)
            val vodHideMetadataIcon = root.findViewById<ImageView>(R.id.ivVodHideMetadataPanelEnabled)
            val cardSizeValue = root.findViewById<TextView>(R.id.tvEpgListCardSizeValue)
            val channelNameSwitch = root.findViewById<SwitchCompat>(R.id.switchEpgChannelNameTwoLines)
            val channelNumbersSwitch = root.findViewById<SwitchCompat>(R.id.switchEpgChannelNumbers)
            val actionButtonsValue = root.findViewById<TextView>(R.id.tvEpgActionButtonsValue)
            val drawerButtonsSwitch = root.findViewById<SwitchCompat>(R.id.switchShowDrawerButtons)
            val exitSwitch = root.findViewById<SwitchCompat>(R.id.switchExitWithoutConfirmation)
            val pinLockSwitch = root.findViewById<SwitchCompat>(R.id.switchSettingsPinLock)
            val watchedBadgeIcon = root.findViewById<ImageView>(R.id.ivWatchedBadge)
            val watchedThresholdValue = root.findViewById<TextView>(R.id.tvWatchedThresholdValue)
            val externalPlayerValue = root.findViewById<TextView>(R.id.tvExternalPlayerDefaultValue)
            val externalPlayerIcon = root.findViewById<ImageView>(R.id.ivExternalPlayerDefaultIcon)
            val trailerPlayerValue = root.findViewById<TextView>(R.id.tvTrailerPlayerDefaultValue)
            val trailerPlayerIcon = root.findViewById<ImageView>(R.id.ivTrailerPlayerDefaultIcon)
            val clockOverlayIcon = root.findViewById<ImageView>(R.id.ivClockOverlayEnabled)
            val clockPositionValue = root.findViewById<TextView>(R.id.tvClockOverlayPositionValue)
            val clockOpacityValue = root.findViewById<TextView>(R.id.tvClockOverlayOpacityValue)
            val clockSizeValue = root.findViewById<TextView>(R.id.tvClockOverlaySizeValue)
            val clockPositionLayout = root.findViewById<View>(R.id.layoutClockOverlayPosition)
            val clockOpacityLayout = root.findViewById<View>(R.id.layoutClockOverlayOpacity)
            val clockSizeLayout = root.findViewById<View>(R.id.layoutClockOverlaySize)
            // Takes the root, the player preferences and each view next to the value it shows.
            val binder = PremiumStateBinder(
                this, vodGroupAllIcon, vodGroupAll, vodHideMetadataIcon, vodHideMetadata, cardSizeValue, cardSize,
                channelNameSwitch, channelNameTwoLines, channelNumbersSwitch, channelNumbers, actionButtonsValue,
                actionButtonsMode, drawerButtonsSwitch, drawerButtons, exitSwitch, exitWithoutConfirmation, pinLockSwitch,
                settingsPinLock, watchedBadgeIcon, watchedBadge, watchedThresholdValue, watchedThreshold, root, playerPrefs,
                externalPlayerValue, externalPlayerIcon, trailerPlayerValue, trailerPlayerIcon, clockOverlayIcon,
                clockOverlay, clockPositionValue, clockPosition, clockOpacityValue, clockOpacity, clockSizeValue,
                clockSize, clockPositionLayout, clockOpacityLayout, clockSizeLayout
            )
            // The flag stays raised while the binder sets switches, and the finally lowers it even
            // if the binder throws.
            ignoreCheckChanges = true
            try {
                binder.run()
            } finally {
                ignoreCheckChanges = false
            }
            // Font label and then the font on the whole view tree, so the reset font is applied
            // everywhere.
            bindTextFontLabel()
            FontApplier.applyFontRecursive(AppUtils.getUiTextFont(context), root)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_preferences, container, false)
        // The profile manager must exist before the PIN and profile-lock rows below are wired.
        profileManager = ActiveUserResolver.forContext(requireContext())

        // --- MultiType User Agent Management Section ---
        val currentUserAgentText = rootView.findViewById<TextView>(R.id.tvCurrentUserAgent)
        val customUserAgentInput = rootView.findViewById<EditText>(R.id.etCustomUserAgent)
        val saveUserAgentButton = rootView.findViewById<Button>(R.id.btnSaveUserAgent)
        val resetUserAgentButton = rootView.findViewById<Button>(R.id.btnResetUserAgent)
        val showPresetsButton = rootView.findViewById<Button>(R.id.btnShowPresets)

        // The user-agent handler is shared by the three buttons and supplies the text shown now.
        val configuredMultiType = MultiTypeHandler.getInstance(requireContext())
        currentUserAgentText.text = configuredMultiType.getUserAgent()

        showPresetsButton.setOnClickListener(ActionClickListener(this, configuredMultiType, customUserAgentInput))
        // The save and reset buttons use the same listener class with its arguments in a different
        // order.
        saveUserAgentButton.setOnClickListener(UserAgentButtonListener(this, customUserAgentInput, configuredMultiType, currentUserAgentText))
        resetUserAgentButton.setOnClickListener(UserAgentButtonListener(this, configuredMultiType, currentUserAgentText, customUserAgentInput))
        // --- End of MultiType User Agent Management Section ---

        // --- Player Settings ---
        playerHeader = rootView.findViewById(R.id.headerPlayer)
        val playerContent = rootView.findViewById<LinearLayout>(R.id.contentPlayer)
        val playerArrow = rootView.findViewById<View>(R.id.arrowPlayer)
        // Each section header gets a ToggleClickListener with its content, its arrow and a section
        // index 0 to 5; every section starts collapsed with the arrow at rotation 0.
        playerHeader!!.setOnClickListener(ToggleClickListener(playerContent, playerArrow, 0))
        playerContent.visibility = View.GONE
        playerArrow.rotation = 0f

        // --- History & Favorites ---
        historyFavHeader = rootView.findViewById(R.id.headerHistoryFav)
        val historyFavContent = rootView.findViewById<LinearLayout>(R.id.contentHistoryFav)
        val historyFavArrow = rootView.findViewById<View>(R.id.arrowHistoryFav)
        historyFavHeader!!.setOnClickListener(ToggleClickListener(historyFavContent, historyFavArrow, 1))
        historyFavContent.visibility = View.GONE
        historyFavArrow.rotation = 0f

        // --- Interface ---
        interfaceHeader = rootView.findViewById(R.id.headerInterface)
        val interfaceContent = rootView.findViewById<LinearLayout>(R.id.contentInterface)
        val interfaceArrow = rootView.findViewById<View>(R.id.arrowInterface)
        interfaceHeader!!.setOnClickListener(ToggleClickListener(interfaceContent, interfaceArrow, 2))
        interfaceContent.visibility = View.GONE
        interfaceArrow.rotation = 0f

        // --- Security ---
        securityHeader = rootView.findViewById(R.id.headerSecurity)
        val securityContent = rootView.findViewById<LinearLayout>(R.id.contentSecurity)
        val securityArrow = rootView.findViewById<View>(R.id.arrowSecurity)
        // The security section is optional in the layout, so the toggle and collapse are done only
        // when its views exist.
        if (securityHeader != null && securityContent != null && securityArrow != null) {
            securityHeader!!.setOnClickListener(ToggleClickListener(securityContent, securityArrow, 3))
        }
        if (securityContent != null && securityArrow != null) {
            securityContent.visibility = View.GONE
            securityArrow.rotation = 0f
        }

        // --- Search ---
        searchHeader = rootView.findViewById(R.id.headerSearch)
        val searchContent = rootView.findViewById<LinearLayout>(R.id.contentSearch)
        val searchArrow = rootView.findViewById<View>(R.id.arrowSearch)
        searchHeader!!.setOnClickListener(ToggleClickListener(searchContent, searchArrow, 4))
        searchContent.visibility = View.GONE
        searchArrow.rotation = 0f

        // --- Backup ---
        backupHeader = rootView.findViewById(R.id.headerBackup)
        val backupContent = rootView.findViewById<LinearLayout>(R.id.contentBackup)
        val backupArrow = rootView.findViewById<View>(R.id.arrowBackup)
        backupHeader!!.setOnClickListener(ToggleClickListener(backupContent, backupArrow, 5))
        if (backupContent != null) {
            backupContent.visibility = View.GONE
            backupArrow.rotation = 0f
        }

        val maxFavoritesLayout = rootView.findViewById<View>(R.id.layoutMaxFavorites)
        val maxFavoritesValue = rootView.findViewById<TextView>(R.id.tvMaxFavoritesValue)
        val historyThresholdLayout = rootView.findViewById<View>(R.id.layoutHistoryThreshold)
        val historyThresholdValue = rootView.findViewById<TextView>(R.id.tvHistoryThresholdValue)
        val maxHistoryLayout = rootView.findViewById<View>(R.id.layoutMaxHistory)
        val maxHistoryValue = rootView.findViewById<TextView>(R.id.tvMaxHistoryValue)
        val watchedBadgeLayout = rootView.findViewById<View>(R.id.layoutWatchedBadge)
        val watchedBadgeIcon = rootView.findViewById<ImageView>(R.id.ivWatchedBadge)
        val watchedThresholdLayout = rootView.findViewById<View>(R.id.layoutWatchedThreshold)
        val watchedThresholdValue = rootView.findViewById<TextView>(R.id.tvWatchedThresholdValue)
        // IPTVPrefs is shared by most rows wired below.
        val prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        profilePinManageLayout = rootView.findViewById(R.id.layoutProfilePinManage)
        profilePinStatusView = rootView.findViewById(R.id.tvProfilePinStatus)
        profileLocksList = rootView.findViewById(R.id.rvProfileLocks)
        settingsPinLockLayout = rootView.findViewById(R.id.layoutSettingsPinLock)
        settingsPinLockSwitch = rootView.findViewById(R.id.switchSettingsPinLock)
        profileLocksEmptyView = rootView.findViewById(R.id.tvProfileLocksEmpty)

        // Configuration de la liste des profils
        val locksList = profileLocksList
        // The list and its adapter are set up only when the layout has the profile-locks list.
        if (locksList != null) {
            locksList.layoutManager = LinearLayoutManager(context)
            val adapter = PreferencesAdapter(PreferencesCallback(this))
            profileLocksAdapter = adapter
            locksList.adapter = adapter
        }

        // Listeners
        profilePinManageLayout?.setOnClickListener(SettingsClickListener(this, 9))
        if (settingsPinLockLayout != null && settingsPinLockSwitch != null) {
            // The initial state is read from the profile manager's primary store; a null manager
            // or store leaves it unchecked.
            val isLocked = profileManager?.primary?.getBoolean("profile_pin_lock_settings", false) == true
            settingsPinLockSwitch?.isChecked = isLocked
            // The switch's changes and the row's taps both get this fragment and IPTVPrefs, as
            // variants 2 and 4 of their listener classes.
            settingsPinLockSwitch?.setOnCheckedChangeListener(CheckedChangeListener(this, prefs, 2))
            settingsPinLockLayout?.setOnClickListener(ActionClickListener(this, prefs, 4))
        }
        if (isAdded) {
            // PreferencesTask variant 7 is queued on the worker thread, so it runs in order with
            // the PIN and profile tasks.
            workerExecutor.execute(PreferencesTask(this, 7))
        }
        val streamFormatLayout = rootView.findViewById<View>(R.id.layoutStreamFormat)
        val streamFormatValue = rootView.findViewById<TextView>(R.id.tvStreamFormatValue)
        if (streamFormatLayout != null && streamFormatValue != null) {
            // The delivery format defaults to ts; a case-insensitive "hls" shows the HLS label,
            // and any other value shows TS.
            val fmt = prefs.getString("stream_delivery_format", "ts")
            if ("hls".equals(fmt, true)) {
                streamFormatValue.text = getString(R.string.prefs_stream_format_hls_label)
            } else {
                streamFormatValue.text = getString(R.string.prefs_stream_format_ts_label)
            }
            streamFormatLayout.setOnClickListener(SettingsRowClickListener(this, prefs, streamFormatValue, 6))
        }

        val bufferSettingsLayout = rootView.findViewById<View>(R.id.layoutBufferSettings)
        val bufferSettingsValue = rootView.findViewById<TextView>(R.id.tvBufferSettingsValue)
        if (bufferSettingsLayout != null && bufferSettingsValue != null) {
            // A missing preset key shows auto.
            bindBufferPresetLabel(bufferSettingsValue, prefs.getString("buffer_preset", "auto"))
            bufferSettingsLayout.setOnClickListener(SettingsRowClickListener(this, prefs, bufferSettingsValue, 7))
        }

        val bufferSettingsVodLayout = rootView.findViewById<View>(R.id.layoutBufferSettingsVod)
        val bufferSettingsVodValue = rootView.findViewById<TextView>(R.id.tvBufferSettingsVodValue)
        if (bufferSettingsVodLayout != null && bufferSettingsVodValue != null) {
            // The VOD row reads its mode through AppUtils.getBufferPreset for "vod" and normalises
            // it before bindVodBufferLabel normalises again.
            bindVodBufferLabel(
                bufferSettingsVodValue,
                AppUtils.normalizeQualityMode(AppUtils.getBufferPreset(requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "vod"))
            )
            bufferSettingsVodLayout.setOnClickListener(ValueClickListener(this, bufferSettingsVodValue, 0))
        }

        val episodeAutoSkip = PlayerPrefs.getInstance(requireContext())
        val autoSkipLayout = rootView.findViewById<View>(R.id.layoutAutoSkipEnabled)
        val autoSkipSwitch = rootView.findViewById<SwitchCompat>(R.id.switchAutoSkipEnabled)
        if (autoSkipLayout != null && autoSkipSwitch != null) {
            // The switch shows the stored state, and the CheckedChangeListener gets the player
            // preferences and the root view.
            autoSkipSwitch.isChecked = episodeAutoSkip.isAutoplayEnabled
            autoSkipSwitch.setOnCheckedChangeListener(CheckedChangeListener(this, episodeAutoSkip, rootView))
            // A tap on the row goes to l_2 with the switch, while the switch's own changes go to
            // the listener above.
            autoSkipLayout.setOnClickListener(com.google.android.material.datepicker.l_2(autoSkipSwitch, 13))
        }

        val episodeAutoSkipThresholdLayout = rootView.findViewById<View>(R.id.layoutEpisodeAutoSkipThreshold)
        val episodeAutoSkipThresholdValue = rootView.findViewById<TextView>(R.id.tvEpisodeAutoSkipThresholdValue)
        if (episodeAutoSkipThresholdLayout != null && episodeAutoSkipThresholdValue != null) {
            // bindEpisodeAutoSkip sets the switch, the threshold text and the threshold row
            // visibility in one pass.
            bindEpisodeAutoSkip(rootView, episodeAutoSkip)
            episodeAutoSkipThresholdLayout.setOnClickListener(PreferenceClickListener(this, episodeAutoSkip, episodeAutoSkipThresholdValue, 0))
        }

        val externalPlayerDefaultLayout = rootView.findViewById<View>(R.id.layoutExternalPlayerDefault)
        val externalPlayerDefaultValue = rootView.findViewById<TextView>(R.id.tvExternalPlayerDefaultValue)
        val externalPlayerDefaultIcon = rootView.findViewById<ImageView>(R.id.ivExternalPlayerDefaultIcon)
        if (externalPlayerDefaultLayout != null && externalPlayerDefaultValue != null && externalPlayerDefaultIcon != null) {
            // The external player row and the trailer row share bindPlayerChoice and
            // PlayerChoiceClickListener, told apart by the trailer flag and variants 0 and 1.
            bindPlayerChoice(externalPlayerDefaultIcon, externalPlayerDefaultValue, false)
            externalPlayerDefaultLayout.setOnClickListener(PlayerChoiceClickListener(this, externalPlayerDefaultValue, externalPlayerDefaultIcon, 0))
        }

        val trailerPlayerDefaultLayout = rootView.findViewById<View>(R.id.layoutTrailerPlayerDefault)
        val trailerPlayerDefaultValue = rootView.findViewById<TextView>(R.id.tvTrailerPlayerDefaultValue)
        val trailerPlayerDefaultIcon = rootView.findViewById<ImageView>(R.id.ivTrailerPlayerDefaultIcon)
        if (trailerPlayerDefaultLayout != null && trailerPlayerDefaultValue != null && trailerPlayerDefaultIcon != null) {
            bindPlayerChoice(trailerPlayerDefaultIcon, trailerPlayerDefaultValue, true)
            trailerPlayerDefaultLayout.setOnClickListener(PlayerChoiceClickListener(this, trailerPlayerDefaultValue, trailerPlayerDefaultIcon, 1))
        }

        val surfaceWorkaroundLayout = rootView.findViewById<View>(R.id.layoutSurfaceTransitionWorkaround)
        val surfaceWorkaroundIcon = rootView.findViewById<ImageView>(R.id.ivSurfaceTransitionWorkaroundEnabled)
        if (surfaceWorkaroundLayout != null && surfaceWorkaroundIcon != null) {
            val surfacePrefs = PlayerPrefs.getInstance(requireContext())
            // This flag is read from the player preference object's primary store, not from
            // IPTVPrefs.
            setIconVisible(surfaceWorkaroundIcon, (surfacePrefs.primary as SharedPreferences).getBoolean("force_surface_workaround", false))
            surfaceWorkaroundLayout.setOnClickListener(ActionClickListener(this, surfacePrefs, surfaceWorkaroundIcon))
        }

        // Subtitles default preference
        val subtitlesEnabledLayout = rootView.findViewById<View>(R.id.layoutSubtitlesEnabled)
        val subtitlesEnabledIcon = rootView.findViewById<ImageView>(R.id.ivSubtitlesEnabled)
        if (subtitlesEnabledLayout != null && subtitlesEnabledIcon != null) {
            // Visible icon means subtitles are on by default.
            val enabled = prefs.getBoolean("subtitles_enabled_default", false)
            subtitlesEnabledIcon.visibility = if (enabled) View.VISIBLE else View.GONE
            subtitlesEnabledLayout.setOnClickListener(SwitchToggleListener(this, prefs, subtitlesEnabledIcon, 0))
        }

        // OpenSubtitles settings
        val osLayout = rootView.findViewById<View>(R.id.layoutOpenSubtitlesSettings)
        openSubtitlesStatusView = rootView.findViewById(R.id.tvOpenSubtitlesStatus)
        osLayout?.setOnClickListener(SettingsClickListener(this, 0))
        // The status is bound once here and again on every onResume.
        bindOpenSubtitlesStatus()

        val clockOverlayLayout = rootView.findViewById<View>(R.id.layoutClockOverlayEnabled)
        val clockOverlayIcon = rootView.findViewById<ImageView>(R.id.ivClockOverlayEnabled)
        val clockPositionLayout = rootView.findViewById<View>(R.id.layoutClockOverlayPosition)
        val clockPositionValue = rootView.findViewById<TextView>(R.id.tvClockOverlayPositionValue)
        val clockOpacityLayout = rootView.findViewById<View>(R.id.layoutClockOverlayOpacity)
        val clockOpacityValue = rootView.findViewById<TextView>(R.id.tvClockOverlayOpacityValue)
        val clockSizeLayout = rootView.findViewById<View>(R.id.layoutClockOverlaySize)
        val clockSizeValue = rootView.findViewById<TextView>(R.id.tvClockOverlaySizeValue)
        val episodePrefs = PlayerPrefs.getInstance(requireContext())
        if (clockOverlayLayout != null && clockOverlayIcon != null) {
            val enabled = episodePrefs.isPlayerClockOverlayEnabled
            setIconVisible(clockOverlayIcon, enabled)
            // The position, opacity and size rows follow the overlay state and are set without
            // animation at first build.
            setViewsVisibleAnimated(enabled, animate = false, clockPositionLayout, clockOpacityLayout, clockSizeLayout)
            // The toggle listener gets all three dependent rows so it can show or hide them
            // together with the icon.
            clockOverlayLayout.setOnClickListener(
                ClickToggleListener(this, episodePrefs, clockOverlayIcon, clockPositionLayout, clockOpacityLayout, clockSizeLayout, 0)
            )
        }
        if (clockPositionLayout != null && clockPositionValue != null) {
            bindClockPosition(clockPositionValue, episodePrefs.playerClockOverlayPosition)
            clockPositionLayout.setOnClickListener(PreferenceClickListener(this, episodePrefs, clockPositionValue, 1))
        }
        if (clockOpacityLayout != null && clockOpacityValue != null) {
            clockOpacityValue.text = formatClockOpacity(episodePrefs.playerClockOverlayAlpha)
            clockOpacityLayout.setOnClickListener(PreferenceClickListener(this, episodePrefs, clockOpacityValue, 2))
        }
        if (clockSizeLayout != null && clockSizeValue != null) {
            bindClockSize(clockSizeValue, episodePrefs.playerClockOverlaySize)
            clockSizeLayout.setOnClickListener(PreferenceClickListener(this, episodePrefs, clockSizeValue, 3))
        }

        // Defaults used when a key is missing: 50 favorites, 10 history entries, a 60000 ms
        // threshold, history enabled, startup on the last screen and the all search filter.
        val maxFavorites = prefs.getInt("favorites_max_count", 50)
        val maxHistory = prefs.getInt("history_max_count", 10)
        val historyThresholdMs = prefs.getLong("history_watch_threshold_ms", 60000L)
        val historyDisabled = prefs.getBoolean("history_disabled", false)
        val startupScreen = prefs.getString("startup_screen", "last")
        val defaultSearchFilter = prefs.getString("default_search_filter", "all")

        maxFavoritesValue.text = maxFavorites.toString()
        maxHistoryValue.text = maxHistory.toString()
        // 60000 ms shows as "1m" through formatHistoryThreshold.
        historyThresholdValue.text = formatHistoryThreshold(historyThresholdMs, historyDisabled)
        if (watchedBadgeIcon != null) {
            setIconVisible(
                watchedBadgeIcon,
                requireContext().applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("watched_movies_badge_enabled", false)
            )
        }
        // The watched threshold row is optional, hence the safe call.
        watchedThresholdValue?.text = formatPercent(AppUtils.getWatchedMoviesThreshold(requireContext()))

        val startupScreenValue = rootView.findViewById<TextView>(R.id.tvStartupScreenValue)
        startupScreenValue.text = startupScreenLabel(startupScreen)
        val defaultSearchFilterValue = rootView.findViewById<TextView>(R.id.tvDefaultSearchFilterValue)
        defaultSearchFilterValue.text = searchFilterLabel(defaultSearchFilter)

        // Several rows share SettingsRowClickListener with IPTVPrefs and their value view,
        // distinguished by a variant number.
        maxFavoritesLayout.setOnClickListener(SettingsRowClickListener(this, prefs, maxFavoritesValue, 0))
        maxHistoryLayout.setOnClickListener(SettingsRowClickListener(this, prefs, maxHistoryValue, 1))
        if (watchedBadgeLayout != null && watchedBadgeIcon != null) {
            watchedBadgeLayout.setOnClickListener(ActionClickListener(this, watchedBadgeIcon, 2))
        }
        if (watchedThresholdLayout != null && watchedThresholdValue != null) {
            watchedThresholdLayout.setOnClickListener(ValueClickListener(this, watchedThresholdValue, 1))
        }
        historyThresholdLayout.setOnClickListener(SettingsRowClickListener(this, prefs, historyThresholdValue, 2))
        // The startup screen value read above is passed in so the picker starts from it.
        rootView.findViewById<View>(R.id.layoutStartupScreen)
            .setOnClickListener(SettingsPickerListener(this, startupScreen, prefs, startupScreenValue))
        val timeFormatLayout = rootView.findViewById<View>(R.id.layoutTimeFormat)
        val timeFormatValue = rootView.findViewById<TextView>(R.id.tvTimeFormatValue)
        if (timeFormatLayout != null && timeFormatValue != null) {
            val timeFormatPref = prefs.getString("time_format_preference", "system")
            // The label comes from AppUtils.getTimeFormatLabel, while the raw stored value,
            // defaulting to system, goes to the picker.
            timeFormatValue.text = AppUtils.getTimeFormatLabel(requireContext())
            timeFormatLayout.setOnClickListener(SettingsPickerListener(this, prefs, timeFormatValue, timeFormatPref, 1))
        }
        val textSizeLayout = rootView.findViewById<View>(R.id.layoutTextSize)
        textSizeValueView = rootView.findViewById(R.id.tvTextSizeValue)
        // The size label is bound only while attached, the same way onResume does it.
        if (textSizeLayout != null && textSizeValueView != null) {
            val sizeView = textSizeValueView
            if (isAdded && sizeView != null) {
                val textSize = AppUtils.getUiTextSize(requireContext())
                sizeView.text = getString(textSize.labelRes)
            }
            textSizeLayout.setOnClickListener(SettingsClickListener(this, 1))
        }
        val textFontLayout = rootView.findViewById<View>(R.id.layoutTextFont)
        textFontValueView = rootView.findViewById(R.id.tvTextFontValue)
        if (textFontLayout != null && textFontValueView != null) {
            bindTextFontLabel()
            textFontLayout.setOnClickListener(SettingsClickListener(this, 2))
        }
        rootView.findViewById<View>(R.id.layoutDefaultSearchFilter)
            .setOnClickListener(SettingsPickerListener(this, prefs, defaultSearchFilterValue, defaultSearchFilter, 2))

        val tableSettingsLayout = rootView.findViewById<View>(R.id.layoutBackupTables)
        val autoBackupLayout = rootView.findViewById<View>(R.id.layoutBackupAuto)
        val exportBackupLayout = rootView.findViewById<View>(R.id.layoutBackupNow)
        val importBackupLayout = rootView.findViewById<View>(R.id.layoutBackupRestore)
        val tableSettingsValue = rootView.findViewById<TextView>(R.id.tvBackupTables)
        val autoBackupValue = rootView.findViewById<TextView>(R.id.tvBackupAuto)
        val backupStatusValue = rootView.findViewById<TextView>(R.id.tvBackupStatus)
        // The backup table summary is filled by PreferencesBackupRunnable variant 2 on the
        // background thread; nothing is queued when the view is missing.
        tableSettingsValue?.let { backgroundExecutor.execute(PreferencesBackupRunnable(this, it, 2)) }
        // Auto-backup text, table settings and auto-backup rows are hidden.
        autoBackupValue?.visibility = View.GONE
        backupStatusValue?.let { bindBackupStatus(it, prefs) }
        tableSettingsLayout?.visibility = View.GONE
        autoBackupLayout?.visibility = View.GONE
        // Each time the view is built, auto backup is switched off in IPTVPrefs and
        // BackupWorker.scheduleBackup is called with 0 and false; a failure is logged and setup
        // continues.
        try {
            requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("backup_auto_enabled", false)
                .putLong("backup_auto_hours", 0L)
                .apply()
            BackupWorker.scheduleBackup(0L, requireContext(), false)
        } catch (e: Exception) {
            Log.w("PreferencesFragment", "Unable to disable auto-backup", e)
        }
        // Export uses the backup status view so the status can be updated; import uses
        // SettingsClickListener variant 3.
        exportBackupLayout?.setOnClickListener(SettingsRowClickListener(this, prefs, backupStatusValue, 3))
        importBackupLayout?.setOnClickListener(SettingsClickListener(this, 3))

        // Language
        languageSelectorView = rootView.findViewById(R.id.layoutLanguageSelector)
        languageValueView = rootView.findViewById(R.id.tvCurrentLanguage)
        // The selector row and the value text use variants 4 and 5.
        languageSelectorView?.setOnClickListener(SettingsClickListener(this, 4))
        languageValueView?.setOnClickListener(SettingsClickListener(this, 5))
        languageValueView?.let {
            val currentLanguage = getAppLanguage()
            // el and fi can only come from a stored choice, because the system fallback in
            // getAppLanguage does not include them; any other stored code shows the French label.
            it.text = when (currentLanguage) {
                "fr" -> getString(R.string.ui_francais)
                "en" -> getString(R.string.ui_anglais)
                "es" -> getString(R.string.ui_espagnol)
                "it" -> getString(R.string.ui_italien)
                "de" -> getString(R.string.ui_allemand)
                "pt" -> getString(R.string.ui_portugais)
                "pl" -> getString(R.string.ui_polonais)
                "tr" -> getString(R.string.ui_turc)
                "nl" -> getString(R.string.ui_neerlandais)
                "ar" -> getString(R.string.ui_arabe)
                "hr" -> getString(R.string.ui_croate)
                "el" -> getString(R.string.ui_grec)
                "fi" -> getString(R.string.ui_finnish)
                else -> getString(R.string.ui_francais)
            }
        }
        val timezoneSelectorLayout = rootView.findViewById<View>(R.id.layoutTimezoneSelector)
        timezoneValueView = rootView.findViewById(R.id.tvCurrentTimezone)
        timezoneSelectorLayout?.setOnClickListener(SettingsClickListener(this, 6))
        // Timezone and catch-up labels are bound once here; the timezone listener registered in
        // onStart is bound to this fragment.
        bindTimezoneLabel()
        val catchupOffsetLayout = rootView.findViewById<View>(R.id.layoutCatchupOffset)
        catchupOffsetView = rootView.findViewById(R.id.tvCurrentCatchupOffset)
        catchupOffsetLayout?.setOnClickListener(SettingsClickListener(this, 7))
        bindCatchupOffset()
        val vodGroupLayout = rootView.findViewById<View>(R.id.layoutVodGroupAll)
        val vodGroupSwitch = rootView.findViewById<ImageView>(R.id.ivVodGroupAllEnabled)
        if (vodGroupLayout != null && vodGroupSwitch != null) {
            val enabled = prefs.getBoolean("vod_all_group_enabled", false)
            setIndicatorVisible(vodGroupSwitch, enabled)
            vodGroupLayout.setOnClickListener(SwitchToggleListener(this, prefs, vodGroupSwitch, 1))
        }

        val vodHideLayout = rootView.findViewById<View>(R.id.layoutVodHideMetadataPanel)
        val vodHideSwitch = rootView.findViewById<ImageView>(R.id.ivVodHideMetadataPanelEnabled)
        if (vodHideLayout != null && vodHideSwitch != null) {
            val enabled = prefs.getBoolean("vod_hide_metadata_panel", false)
            setIconVisible(vodHideSwitch, enabled)
            vodHideLayout.setOnClickListener(SwitchToggleListener(this, prefs, vodHideSwitch, 2))
        }

        val epgListCardSizeLayout = rootView.findViewById<View>(R.id.layoutEpgListCardSize)
        val epgListCardSizeValue = rootView.findViewById<TextView>(R.id.tvEpgListCardSizeValue)
        if (epgListCardSizeLayout != null && epgListCardSizeValue != null) {
            // Without premium the card size shows the free default of 2 whatever is stored.
            bindEpgListCardSize(epgListCardSizeValue, if (premiumUnlocked) AppUtils.getEpgListCardSize(requireContext()) else 2)
            epgListCardSizeLayout.setOnClickListener(ValueClickListener(this, epgListCardSizeValue, 2))
        }

        val epgChannelNameTwoLinesLayout = rootView.findViewById<View>(R.id.layoutEpgChannelNameTwoLines)
        val epgChannelNameTwoLinesSwitch = rootView.findViewById<SwitchCompat>(R.id.switchEpgChannelNameTwoLines)
        if (epgChannelNameTwoLinesLayout != null && epgChannelNameTwoLinesSwitch != null) {
            // Each EPG switch shows its stored value, with defaults false for two-line names and
            // true for channel numbers.
            epgChannelNameTwoLinesSwitch.isChecked =
                prefs.getBoolean("epg_channel_name_two_lines", false)
            // Both listener classes for a switch get the same preferences and switch, with the
            // same variant number per row.
            epgChannelNameTwoLinesSwitch.setOnCheckedChangeListener(PreferenceSwitchListener(this, prefs, epgChannelNameTwoLinesSwitch, 0))
            epgChannelNameTwoLinesLayout.setOnClickListener(PreferenceSwitchListener2(this, prefs, epgChannelNameTwoLinesSwitch, 0))
        }

        val epgChannelNumbersLayout = rootView.findViewById<View>(R.id.layoutEpgChannelNumbers)
        val epgChannelNumbersSwitch = rootView.findViewById<SwitchCompat>(R.id.switchEpgChannelNumbers)
        if (epgChannelNumbersLayout != null && epgChannelNumbersSwitch != null) {
            epgChannelNumbersSwitch.isChecked =
                prefs.getBoolean("epg_show_channel_numbers", true)
            epgChannelNumbersSwitch.setOnCheckedChangeListener(PreferenceSwitchListener(this, prefs, epgChannelNumbersSwitch, 1))
            epgChannelNumbersLayout.setOnClickListener(PreferenceSwitchListener2(this, prefs, epgChannelNumbersSwitch, 1))
        }

        val epgActionButtonsLayout = rootView.findViewById<View>(R.id.layoutEpgActionButtons)
        val epgActionButtonsValue = rootView.findViewById<TextView>(R.id.tvEpgActionButtonsValue)
        if (epgActionButtonsLayout != null && epgActionButtonsValue != null) {
            bindEpgActionButtonsMode(
                epgActionButtonsValue,
                prefs.getString("epg_action_buttons_visibility", "always")
            )
            epgActionButtonsLayout.setOnClickListener(SettingsRowClickListener(this, prefs, epgActionButtonsValue, 4))
        }

        val reminderLeadTimeLayout = rootView.findViewById<View>(R.id.layoutEpgReminderLeadTime)
        val reminderLeadTimeValue = rootView.findViewById<TextView>(R.id.tvReminderLeadTimeValue)
        if (reminderLeadTimeLayout != null && reminderLeadTimeValue != null) {
            val leadMinutes = prefs.getInt("reminder_lead_time_minutes", 5)
            // Uses the plural resource so the unit matches the count; the default lead time is 5.
            reminderLeadTimeValue.text = resources.getQuantityString(R.plurals.minutes, leadMinutes, leadMinutes)
            reminderLeadTimeLayout.setOnClickListener(SettingsRowClickListener(this, prefs, reminderLeadTimeValue, 5))
        }

        val staticMenuLayout = rootView.findViewById<View>(R.id.layoutStaticMenuSettings)
        val staticMenuStatus = rootView.findViewById<TextView>(R.id.tvStaticMenuStatus)
        // staticMenuStatus is looked up but not filled here; only the row's tap is wired.
        staticMenuLayout?.setOnClickListener(SettingsClickListener(this, 8))

        val showDrawerButtonsLayout = rootView.findViewById<View>(R.id.layoutShowDrawerButtons)
        val showDrawerButtonsSwitch = rootView.findViewById<SwitchCompat>(R.id.switchShowDrawerButtons)
        if (showDrawerButtonsLayout != null && showDrawerButtonsSwitch != null) {
            showDrawerButtonsSwitch.isChecked = prefs.getBoolean("show_drawer_buttons", true)
            showDrawerButtonsSwitch.setOnCheckedChangeListener(PreferenceSwitchListener(this, prefs, showDrawerButtonsSwitch, 2))
            showDrawerButtonsLayout.setOnClickListener(PreferenceSwitchListener2(this, prefs, showDrawerButtonsSwitch, 2))
        }

        val exitWithoutConfirmationLayout = rootView.findViewById<View>(R.id.layoutExitWithoutConfirmation)
        val exitWithoutConfirmationSwitch = rootView.findViewById<SwitchCompat>(R.id.switchExitWithoutConfirmation)
        if (exitWithoutConfirmationLayout != null && exitWithoutConfirmationSwitch != null) {
            exitWithoutConfirmationSwitch.isChecked = prefs.getBoolean("exit_without_confirmation", true)
            exitWithoutConfirmationSwitch.setOnCheckedChangeListener(PreferenceSwitchListener(this, prefs, exitWithoutConfirmationSwitch, 3))
            exitWithoutConfirmationLayout.setOnClickListener(PreferenceSwitchListener2(this, prefs, exitWithoutConfirmationSwitch, 3))
        }

        // loadFailed may already be set by an earlier failure in this same fragment instance; then
        // the same PreferencesTask variant 5 that onViewCreated posts on failure is queued to run
        // after this view is attached.
        if (loadFailed) {
            rootView.post(PreferencesTask(this, 5))
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val manager = SubscriptionManager.getInstance(requireContext())
            syncManager = manager
            if (manager != null) {
                // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so
                // ObserverCallback variant 4 never runs against a dead view.
                manager.stateLiveData.observe(viewLifecycleOwner, ObserverCallback(this, 4))
            }
        } catch (e: Exception) {
            // On failure premium is treated as locked and loadFailed is raised, then
            // PreferencesTask variant 5 is posted to the view if one exists.
            premiumUnlocked = false
            loadFailed = true
            getView()?.post(PreferencesTask(this, 5))
        }
        // Runs even after a failure; the safe call skips it when no manager was stored.
        syncManager?.refresh()
    }

    override fun onResume() {
        super.onResume()
        // The OpenSubtitles status, text size label, font label and episode auto-skip rows are
        // rebound on each resume.
        bindOpenSubtitlesStatus()
        val sizeView = textSizeValueView
        if (isAdded && sizeView != null) {
            val textSize = AppUtils.getUiTextSize(requireContext())
            sizeView.text = getString(textSize.labelRes)
        }
        bindTextFontLabel()
        if (isAdded) {
            view?.let { bindEpisodeAutoSkip(it, PlayerPrefs.getInstance(requireContext())) }
        }

        // Reapply text size and font to current view
        view?.let { root ->
            val textSize = AppUtils.getUiTextSize(requireContext())
            // Text scale and font are reapplied to the whole view tree, after the labels above
            // have been rebound.
            AppUtils.applyScaleToViews(root, textSize)
            val font = AppUtils.getUiTextFont(requireContext())
            FontApplier.applyFontRecursive(font, root)
        }

        // Asks the subscription manager to refresh on each resume as well as at view creation.
        syncManager?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending delayed task is removed from the handler before it can run, then the field
        // is cleared.
        delayedTask?.let { mainHandler.removeCallbacks(it); delayedTask = null }
        dismissPendingDialog()
        // shutdownNow drops queued tasks and interrupts running ones; a task already in progress
        // may still finish.
        backgroundExecutor.shutdownNow()
        workerExecutor.shutdownNow()
    }

    override fun onStart() {
        super.onStart()
        if (isAdded) {
            // Registration happens only while attached, paired with the removal in onStop.
            EpgTimeZone.addListener(requireContext(), timezoneChangeListener)
        }
    }

    override fun onStop() {
        super.onStop()
        EpgTimeZone.listeners.remove(timezoneChangeListener)
    }

    fun setSettingsPinLock(prefs: SharedPreferences, locked: Boolean) {
        val manager = profileManager
        if (manager != null) {
            // The lock goes to the profile manager's primary store through m_2.o, and then to
            // prefs through setSwitchPreference, which also updates the switch.
            m_2.o(manager.primary, "profile_pin_lock_settings", locked)
        }
        setSwitchPreference(prefs, settingsPinLockSwitch, "profile_pin_lock_settings", locked)
    }

    fun processProfiles(callback: ProfilesCallback) {
        // A snapshot of profileList is handed to ProfileTask variant 17 on the worker thread
        // together with the callback.
        val profiles = ArrayList(profileList)
        workerExecutor.execute(ProfileTask(this, profiles, callback, 17))
    }

    fun createStickyLayoutManager(): StickyFocusLinearLayoutManager {
        // Called for its check alone: it throws IllegalStateException when the fragment is not
        // attached, so no layout manager is built then.
        requireContext()
        val manager = StickyFocusLinearLayoutManager()
        // Sticky focus with threshold 1 and focus ratio 0.5, keeping the focused row visible
        // without centring on it.
        manager.stickyFocusEnabled = true
        manager.setStickyThreshold(1)
        manager.setFocusRatio(0.5f)
        manager.keepFocusVisible = true
        manager.centerOnFocus = false
        return manager
    }

    fun createTransparentDialog(view: View, listener: DialogInterface.OnShowListener?): AppDialog {
        // Built with the transparent theme and only set up here; showing it is left to the caller.
        val dialog = DialogBuilder(requireContext(), R.style.TransparentDialogTheme).setView(view).create()
        // The caller's optional show listener is wrapped by DialogShowListener variant 0 together
        // with the dialog.
        DialogUtils.setupAlertDialog(dialog, DialogShowListener(dialog, listener, 0))
        return dialog
    }

    fun dismissPendingDialog() {
        val dialog = pendingDialog
        // Only a showing dialog is dismissed, but the reference is cleared either way.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        pendingDialog = null
    }

    fun setSwitchPreference(prefs: SharedPreferences?, switch: SwitchCompat?, key: String, checked: Boolean) {
        // The preference is written only when it differs; null preferences skip the write but the
        // switch is still updated.
        putBooleanIfChanged(prefs, key, checked)
        if (switch != null) {
            // The flag is raised while the switch changes, and the finally lowers it even if
            // setChecked throws.
            ignoreCheckChanges = true
            try {
                switch.isChecked = checked
            } finally {
                ignoreCheckChanges = false
            }
        }
    }

    /** The premium section titles follow the subscription state again (refreshPremiumHeaders). */
    fun refreshSectionTitles() {
        refreshPremiumHeaders()
    }
}
