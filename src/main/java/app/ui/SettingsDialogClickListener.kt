/*
 * Handles clicks for several settings and player dialogs in one listener. Each constructor stores
 * a case index plus up to three untyped arguments, and onClick casts those arguments to the types
 * that case expects before doing that dialog's work. Most cases save the chosen value to
 * SharedPreferences and then refresh the owning screen. Others switch the audio track, run queued
 * tasks, rename a custom group or start an OpenSubtitles login. Callers must pass arguments whose
 * types match the index, because the casts only happen when the user clicks.
 */
package app.ui

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.audio.m_2
import app.customgroup.renameGroupAndRefresh
import json.JsonFieldUtils
import app.lookup.GroupSummary
import app.player.GroupTrackRef
import app.subtitles.OpenSubtitlesLoginAction
import app.util.FocusStyle
import app.util.MultiHelper
import app.util.PanelStyle
import com.apollogroup.tvplayer.R
import com.google.android.material.textfield.TextInputEditText
import com.google.common.collect.ImmutableList
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsDialogClickListener : DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick. Any value outside 0 to 9 falls through to the OpenSubtitles
     * login branch.
     */
    val caseIndex: Int
    /**
     * The payload, secondary and tertiary fields have no fixed type. Each branch of onClick casts
     * them differently, so a mismatched argument raises ClassCastException only at click time.
     */
    val payload: Any?
    val secondary: Any?
    val tertiary: Any?

    constructor(fragment: PreferencesFragment, thresholds: IntArray, holder: MultiHelper, labelRef: TextView) {
        // Case 2 reads thresholds as payload, holder as secondary and the label as tertiary.
        this.caseIndex = 2
        this.payload = thresholds
        this.secondary = holder
        this.tertiary = labelRef
    }

    constructor(fragment: PreferencesFragment, options: Array<String>, prefs: SharedPreferences, labelRef: TextView) {
        // The order is swapped from the parameter list: case 3 casts secondary to TextView and
        // tertiary to SharedPreferences, so the label and prefs are stored to match.
        this.caseIndex = 3
        this.payload = options
        this.secondary = labelRef
        this.tertiary = prefs
    }

    /**
     * A general constructor for every other case; the caller must supply arguments in the order
     * that branch casts them.
     */
    constructor(payload: Any?, secondary: Any?, tertiary: Any?, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.payload = payload
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * For list dialogs, position is the index of the chosen item, and cases 2, 3 and 4 use it
     * directly as an array or list index.
     */
    override fun onClick(dialog: DialogInterface?, position: Int) {
        when (this.caseIndex) {
            0 -> {
                val fragment = this.payload as PlaylistSettingsFragment
                val timePicker = this.secondary as TimePicker
                val prefs = this.tertiary as SharedPreferences
                val settingsFragment = fragment
                // The picker's hour and minute are saved first, and only then is the time label
                // updated and the update rescheduled.
                val hour: Int = timePicker.hour
                val minute: Int = timePicker.minute
                val editor = prefs.edit()
                editor.putInt("auto_update_hour", hour)
                editor.putInt("auto_update_minute", minute)
                editor.apply()
                settingsFragment.updateTimeText(hour, minute)
                // A missing switch counts as unchecked, so no reschedule happens. nextRunPending
                // is set before scheduleAutoUpdate is called.
                val isAutoUpdateEnabled = settingsFragment.activeOnlySwitch?.isChecked ?: false
                if (isAutoUpdateEnabled) {
                    settingsFragment.nextRunPending = true
                    settingsFragment.scheduleAutoUpdate(true)
                }
            }

            1 -> {
                val fragment = this.payload as PreferencesFragment
                fragment.applyLanguage(this.secondary as String, this.tertiary as String)
            }

            2 -> {
                val thresholds = this.payload as IntArray
                val holder = this.secondary as MultiHelper
                val labelRef = this.tertiary as TextView
                // The chosen threshold is clamped before it is saved. For example, 95 and 99 are
                // kept, while 97 or 101 are saved as 98.
                val rawMetaLabel: Int = thresholds[position]
                // Accepted thresholds are 95 and 98-100; any other value is stored as 98
                val persistedValue: Int = if (rawMetaLabel == 95 ||
                    (rawMetaLabel >= 98 && rawMetaLabel <= 100)
                ) {
                    rawMetaLabel
                } else {
                    98
                }
                val editor = (holder.primary as SharedPreferences).edit()
                editor
                    .putInt("autoplay_episode_threshold_percent", persistedValue)
                    .apply()
                // The label shows the clamped value, so it always matches what was stored rather
                // than the raw array entry.
                val metaText = PreferencesFragment.formatPercent(persistedValue)
                labelRef.text = metaText
                dialog!!.dismiss()
            }

            3 -> {
                val options = this.payload as Array<String>
                val prefs: SharedPreferences = this.tertiary as SharedPreferences
                val tv: TextView = this.secondary as TextView
                // The chosen option string is stored as-is, and the same string sets the label's
                // mode.
                val persistedValue = options[position]
                prefs.edit()
                    .putString("epg_action_buttons_visibility", persistedValue)
                    .apply()
                PreferencesFragment.bindEpgActionButtonsMode(tv, persistedValue)
                dialog!!.dismiss()
            }

            4 -> {
                val labels = this.tertiary as ArrayList<*>
                val forcedKeywordsList = VideoPlayerActivity.FORCED_KEYWORDS
                val trackListDialog = this.payload as VideoPlayerActivity
                val formatsToClean = this.secondary as ArrayList<*>
                // Each entry pairs a Format with its Tracks.Group. The labels list at the same
                // position provides the toast text.
                val groupTrackRef = formatsToClean[position] as GroupTrackRef
                val selectedFormat = groupTrackRef.first as Format?
                val trackGroup = groupTrackRef.second as Tracks.Group?
                if (selectedFormat != null && trackListDialog.trackSelector != null) {
                    try {
                        Log.d(
                            "VideoPlayerActivity",
                            "Format audio sélectionné: " +
                                selectedFormat.channelCount +
                                " canaux, " +
                                selectedFormat.sampleMimeType +
                                ", " +
                                selectedFormat.sampleRate +
                                "Hz"
                        )

                        // Finds the index of the selected format inside its group. If no format
                        // matches, index 0 is used.
                        var groupIndex = 0
                        while (true) {
                            if (groupIndex >= trackGroup!!.length) {
                                groupIndex = 0
                                break
                            }
                            if (trackGroup.getTrackFormat(groupIndex) == selectedFormat) {
                                break
                            }
                            ++groupIndex
                        }

                        val override = TrackSelectionOverride(
                            trackGroup.mediaTrackGroup,
                            ImmutableList.of(groupIndex)
                        )
                        // Existing overrides of this type are cleared before the new one is set,
                        // so only the chosen track stays forced.
                        val trackParams: TrackSelectionParameters = trackListDialog.player.trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(1)
                            .setOverrideForType(override)
                            .build()
                        trackListDialog.player.trackSelectionParameters = trackParams

                        Toast.makeText(
                            trackListDialog,
                            String.format(
                                trackListDialog.getString(R.string.toast_piste_audio_changee),
                                *arrayOf<Any?>(labels[position])
                            ),
                            0
                        ).show()

                        // The choice is saved under the film id when it is positive. Otherwise it
                        // uses the episode id, and nothing is saved when both are absent.
                        if (trackListDialog.filmId > 0) {
                            trackListDialog.saveAudioTrackPreferences(
                                selectedFormat,
                                trackListDialog.filmId.toString()
                            )
                        } else {
                            val episodeId = trackListDialog.episodeId
                            if (episodeId != null) {
                                trackListDialog.saveAudioTrackPreferences(selectedFormat, episodeId)
                            }
                        }
                    } catch (exception: Exception) {
                        // Any exception during selection or saving ends here and shows an error
                        // message instead of the success toast.
                        m_2.r(
                            trackListDialog,
                            R.string.toast_erreur_lors_du_changement_de_piste_audio,
                            trackListDialog,
                            0
                        )
                    }
                }
            }

            5 -> {
                val logger = VideoPlayerActivity_TV.hiddenControlIds
                val handler = this.payload as Handler
                val launcherTask = this.secondary as ClickRunnable
                // Removes the task from the handler's pending callbacks, then runs it at once.
                // This way it runs now and is not run again by the delayed post.
                handler.removeCallbacks(launcherTask)
                launcherTask.run()
                (this.tertiary as Runnable).run()
                return
            }

            6 -> {
                val tvActivity = this.payload as VideoPlayerActivity_TV
                // A negative or out-of-range position saves nothing. The dialog is still dismissed
                // and the tertiary runnable still runs.
                if (position >= 0) {
                    val optionHolder = this.secondary as Array<PanelStyle>
                    if (position < optionHolder.size) {
                        val selectedStyle = optionHolder[position]
                        // The style name and its background colour are written together in one
                        // edit, so refreshViewsAndStyles sees both.
                        tvActivity.getSharedPreferences("IPTVPrefs", 0)
                            .edit()
                            .putString("navigator_panel_style", selectedStyle.styleName)
                            .putInt("navigator_panel_bg_color", selectedStyle.backgroundColor())
                            .apply()
                        tvActivity.refreshViewsAndStyles()
                    }
                }
                dialog!!.dismiss()
                (this.tertiary as Runnable).run()
                return
            }

            7 -> {
                val tvActivity = this.payload as VideoPlayerActivity_TV
                if (position >= 0) {
                    val options = this.secondary as IntArray
                    if (position < options.size) {
                        val selectedColor = options[position]
                        // Only a name derived from the chosen colour value is stored, not the
                        // integer itself.
                        tvActivity.getSharedPreferences("IPTVPrefs", 0)
                            .edit()
                            .putString("navigator_text_style", JsonFieldUtils.nameOf(selectedColor))
                            .apply()
                        tvActivity.refreshViewsAndStyles()
                    }
                }
                dialog!!.dismiss()
                (this.tertiary as Runnable).run()
                return
            }

            8 -> {
                val tvActivity = this.payload as VideoPlayerActivity_TV
                // Follows the same bounds rule as cases 6 and 7: an invalid position skips the
                // save but still dismisses and runs the callback.
                if (position >= 0) {
                    val styles = this.secondary as Array<FocusStyle>
                    if (position < styles.size) {
                        val selectedStyle = styles[position]
                        tvActivity.getSharedPreferences("IPTVPrefs", 0)
                            .edit()
                            .putString("navigator_focus_style", selectedStyle.styleName)
                            .putInt("navigator_focus_color", selectedStyle.color)
                            .apply()
                        tvActivity.refreshViewsAndStyles()
                    }
                }
                dialog!!.dismiss()
                (this.tertiary as Runnable).run()
                return
            }

            9 -> {
                val activity = this.secondary as CustomGroupManagementActivity
                val entry = this.tertiary as GroupSummary
                val binding = this.payload as TextInputEditText
                // The text is trimmed, so an entry of only spaces counts as empty, and no rename
                // is started.
                val newValue = binding.text?.toString()?.trim().orEmpty()
                if (newValue.length > 0) {
                    // The rename runs in the activity's lifecycle scope, so it is tied to that
                    // activity's lifecycle.
                    activity.lifecycleScope.launch { renameGroupAndRefresh(activity, entry, newValue) }
                }
                return
            }

            else -> {
                val fragment = this.tertiary as OpenSubtitlesSettingsFragment
                val usernameField = this.payload as EditText
                val passwordField = this.secondary as EditText
                val username = usernameField.text?.toString().orEmpty()
                val password = passwordField.text?.toString().orEmpty()
                val viewModel = fragment.viewModel
                // A null value for hasApiKey is treated as missing. The checks run in order: API
                // key, then premium status, then non-blank fields. Each failed check posts one
                // message and stops.
                val apiKeyConfigured = (viewModel.hasApiKey.getValue() as Boolean?) ?: false
                val messages = viewModel.errorMessage
                if (!apiKeyConfigured) {
                    messages.setValue(R.string.opensubtitles_api_key_missing)
                } else if (!viewModel.isPremiumUser()) {
                    messages.setValue(R.string.opensubtitles_premium_required)
                } else if (!username.isBlank() && !password.isBlank()) {
                    // Loading is flagged on the calling thread before the login action is launched
                    // on the IO dispatcher.
                    viewModel.isLoading.setValue(true)
                    viewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = OpenSubtitlesLoginAction(viewModel, username, password)
                    )
                } else {
                    messages.setValue(R.string.opensubtitles_login_missing_fields)
                }
                return
            }
        }
    }
}
