/*
 * Routes a click to one of many screen actions chosen by kind, and casts target, extra and payload
 * to the types that branch expects. The branches cover the details loader, the film and history
 * popups, search results, the category drawer, the program guide filters, remote key mapping, the
 * player's passthrough, offset and buffer dialogs, channel switching, My Wave group visibility and
 * the choice of player. Many branches first dismiss a dialog carried in extra or payload, then
 * hand off to the activity or fragment in target. That hand-off often goes through an executor or
 * a player restart. Kind 18 also serves the films group panel when target is a FilmsGroupsAdapter.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.m_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment
import remote.RemoteKey
import app.keymap.ViewKind
import app.history.FilmHistoryAdapter
import app.dialog.AppDialog
import app.dialog.DialogBuilder
import app.support2.LoadRequest
import app.support2.MyWaveSectionItem
import app.util.AppUtils
import app.util.MultiHelper
import app.util.PlayerSelectionListener
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/**
 * Listener de clic partagé : [kind] choisit la branche, les trois autres champs sont les valeurs capturées.
 */
class ClickHandler(
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
) : View.OnClickListener {

    /** Row of the films screen's group panel (kind 18). */
    constructor(adapter: FilmsGroupsAdapter, holder: GroupHeaderViewHolder2, kind: Int) : this(adapter, holder, null, kind)

    /**
     * Each branch casts the captured values without checking, so a handler built with other types
     * than its kind expects throws ClassCastException on click. Any kind outside 0 to 18 falls to
     * the player launch in else.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as ContentMoreInfoActivity
                (extra as Dialog).dismiss()
                val request = payload as LoadRequest
                // TextUtils.isEmpty is true for a null or empty url, so no load starts and the
                // activity shows its unavailable state. The dialog is dismissed in both cases.
                if (TextUtils.isEmpty(request.url)) {
                    activity.showUnavailable()
                } else {
                    // The details load runs on the activity's executor rather than the click
                    // thread, and LoadDetailsCallback receives the result or the failure when the
                    // future completes.
                    CompletableFuture.supplyAsync(LoadDetailsSupplier(activity, request, 0), activity.executor)
                        .whenComplete(LoadDetailsCallback(activity, request, 0))
                }
            }
            1 -> {
                val adapter = target as FilmsAdapter
                // The popup is dismissed first, even when there is no listener to show the group
                // picker.
                adapter.dismissPopup()
                val listener = adapter.listener
                // The listener is cast to FilmsActivity; the anchor view comes from payload, and
                // extra is passed on as it is.
                if (listener != null) {
                    (listener as FilmsActivity).showGroupPicker(payload as View, extra)
                }
            }
            2 -> {
                val adapter = target as GlobalSearchAdapter
                // Logs the holder's adapter position before the result is opened. With no
                // listener, the adapter opens the result itself.
                Log.d(
                    "GlobalSearchAdapter",
                    "OnClickListener attach\u00e9 et appel\u00e9 pour position " + (extra as SearchViewHolder).adapterPosition
                )
                val listener = adapter.listener
                if (listener != null) {
                    (listener as SearchResultHandler).activity.openItem(payload)
                } else {
                    adapter.openResult(payload)
                }
            }
            3 -> {
                val listener = (target as CategoryAdapter).listener
                // Without a listener the click does nothing.
                if (listener != null) {
                    val groupId = (extra as GroupEntity).id
                    val groupTitle = payload as String
                    val executor: Executor
                    val task: GroupActionTask
                    // Both modes run the same steps: remember the group title, close the drawer
                    // and queue a GroupActionTask with the group id and title on the activity's
                    // executor.
                    when (listener.mode) {
                        4 -> {
                            val activity = listener.activity
                            activity.previousCategory = groupTitle
                            activity.drawerLayout.close()
                            executor = activity.executor
                            task = GroupActionTask(activity, groupId, groupTitle, 0)
                        }
                        else -> {
                            val activity = listener.activity
                            activity.previousCategory = groupTitle
                            activity.drawerLayout.close()
                            executor = activity.executor
                            task = GroupActionTask(activity, groupId, groupTitle, 0)
                        }
                    }
                    executor.execute(task)
                }
            }
            4 -> {
                val fragment = target as MyWaveFragment
                // resumeFocus is already false while the dialog's dismissal runs; after that, the
                // details are fetched for the request in payload.
                fragment.resumeFocus = false
                (extra as Dialog).dismiss()
                fragment.fetchDetails(payload as LoadRequest)
            }
            5 -> {
                // sélecteur du jour
                val fragment = target as ProgramGuideFragment
                // Labels are mapped from the options in order, so the index the dialog reports
                // addresses the same entry in options. The current day index is preselected.
                val options = extra as ArrayList<DayFilterOption>
                val selectedIndex = fragment.selectedDayIndex
                val context = view.context
                val title = fragment.getString(R.string.programguide_day_selector_title)
                val labels = options.map { it.label }
                // FilterSelectionCallback gets the current index, the fragment, the anchor view
                // and the options. Its last argument is 0 here and 1 in the time-of-day selector.
                ProgramGuideFragment.showSelectorDialog(
                    context, title, labels, selectedIndex,
                    FilterSelectionCallback(selectedIndex, fragment, payload as View, options, 0)
                )
            }
            6 -> {
                // sélecteur du moment de la journée
                val fragment = target as ProgramGuideFragment
                val options = extra as List<DayFilterOption>
                val selectedIndex = fragment.selectedTimeIndex
                val context = view.context
                val title = fragment.getString(R.string.programguide_day_time_selector_title)
                val labels = options.map { it.label }
                // The dialog is the same as the day selector, but it is fed from selectedTimeIndex
                // and the time title, with 1 as the callback's last argument.
                ProgramGuideFragment.showSelectorDialog(
                    context, title, labels, selectedIndex,
                    FilterSelectionCallback(selectedIndex, fragment, payload as View, options, 1)
                )
            }
            7 -> {
                val fragment = target as RemoteControlMappingFragment
                // Binds the mapping's item to the remote key in payload. Kind 8 does the same for
                // an action item, and kind 9 binds a view slot's owner to a ViewKind.
                fragment.bindKey((extra as RemoteKeyMapping).item, payload as RemoteKey)
            }
            8 -> {
                val fragment = target as RemoteControlMappingFragment
                fragment.bindAction((extra as RemoteActionMapping).item, payload as RemoteKey)
            }
            9 -> {
                val fragment = target as RemoteControlMappingFragment
                fragment.bindViewSlot((extra as ViewSlotHolder).owner, payload as ViewKind)
            }
            10 -> {
                // appliquer le nouvel état du passthrough dans le modal
                val activity = target as VideoPlayerActivity
                val passthroughEnabled = (extra as Switch).isChecked
                // When the switch matches the current state, the only possible action is the
                // offload retry below.
                if (passthroughEnabled != activity.audioEnabled) {
                    // Capabilities are detected again so that the check below reflects the current
                    // audio output.
                    activity.detectAudioCapabilities()
                    // Passthrough is refused only when capabilities are known and the encoding is
                    // unsupported; with null capabilities the request goes through.
                    if (passthroughEnabled && activity.audioCapabilities != null && !activity.audioEncodingSupported) {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.audio_passthrough_toggle_error),
                            Toast.LENGTH_LONG
                        ).show()
                        // On refusal the stored preference and the activity state are both forced
                        // off so they agree, and the player is not restarted.
                        MultiHelper.getInstance(activity).setAudioPassthroughEnabled(false)
                        activity.audioEnabled = false
                        activity.enableControls()
                    } else {
                        MultiHelper.getInstance(activity).setAudioPassthroughEnabled(passthroughEnabled)
                        activity.audioEnabled = passthroughEnabled
                        // Clearing the offload and fallback flags lets the restarted player try
                        // the new mode without earlier fallback state.
                        activity.offloadDisabled = false
                        activity.fallbackActive = false
                        activity.enableControls()
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.audio_passthrough_restart_notice),
                            Toast.LENGTH_SHORT
                        ).show()
                        activity.restartPlayer("passthrough-toggle")
                    }
                } else if (passthroughEnabled && activity.offloadDisabled) {
                    // l'utilisateur réactive explicitement l'offload après un fallback automatique
                    activity.offloadDisabled = false
                    activity.fallbackActive = false
                    // The reason tag differs from the toggle path, so the two restarts can be told
                    // apart.
                    activity.restartPlayer("passthrough-retry")
                }
                (payload as AppDialog).dismiss()
            }
            11 -> {
                // modal des présets de buffer VOD
                val activity = target as VideoPlayerActivity
                val bufferText = extra as TextView
                // HintCallback gets the label array from payload and the text view that shows the
                // buffer value. It is created even when the activity is finishing.
                val callback = HintCallback(activity, payload as Array<String>, bufferText, 26)
                // No dialog is built for a finishing activity, but the controls are still
                // scheduled to hide below.
                if (!activity.isFinishing) {
                    val prefs = activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    // The stored vod value decides which preset starts selected.
                    val currentValue = AppUtils.getSanitizedPref(prefs, "vod")
                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_buffer_presets, null, false)
                    val dialog = DialogBuilder(activity, R.style.AlertDialogTheme)
                        .setView(dialogView)
                        .create()
                    val titleView: TextView? = dialogView.findViewById(R.id.tvBufferDialogTitle)
                    val descView: TextView? = dialogView.findViewById(R.id.tvBufferDialogSubtitle)
                    val listView: RecyclerView = dialogView.findViewById(R.id.rvBufferPresets)
                    if (titleView != null) titleView.setText(activity.getString(R.string.prefs_buffer_settings_vod_title))
                    if (descView != null) {
                        descView.setText(activity.getString(R.string.prefs_buffer_settings_vod_desc))
                        descView.visibility = View.VISIBLE
                    }
                    // Three presets are offered, with keys auto, large and very_large; only auto
                    // carries the recommended badge.
                    val presets = ArrayList<BufferPreset>()
                    presets.add(BufferPreset("auto", activity.getString(R.string.prefs_buffer_auto), activity.getString(R.string.prefs_buffer_auto_subtitle), activity.getString(R.string.prefs_timezone_recommended_badge)))
                    presets.add(BufferPreset("large", activity.getString(R.string.prefs_buffer_large), activity.getString(R.string.prefs_buffer_conservative_subtitle), null))
                    presets.add(BufferPreset("very_large", activity.getString(R.string.prefs_buffer_very_large), activity.getString(R.string.prefs_buffer_maximum_subtitle), null))
                    // Stays at 0 (auto) when the stored value matches no key, for example an
                    // unknown value.
                    var selectedIndex = 0
                    for (i in presets.indices) {
                        if (TextUtils.equals(presets[i].key, currentValue)) {
                            selectedIndex = i
                            break
                        }
                    }
                    // A one-element array lets the adapter and the show listener read and update
                    // the same selected index.
                    val selectedIndexRef = intArrayOf(selectedIndex)
                    listView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    listView.adapter = BufferPresetAdapter(activity, presets, selectedIndexRef, currentValue, prefs, bufferText, callback, dialog, 0)
                    // On show, ListHint receives the list and the shared index; on dismiss,
                    // SubmitCallback is called with the activity.
                    dialog.setOnShowListener(ListHint(0, listView, selectedIndexRef))
                    dialog.setOnDismissListener(SubmitCallback(activity, 8))
                    dialog.show()
                    val window = dialog.window
                    if (window != null) {
                        val metrics = DisplayMetrics()
                        activity.windowManager.defaultDisplay.getMetrics(metrics)
                        // Width is 85% of the display width, truncated: 1920 px gives 1632 px.
                        // Height wraps the content. The size is applied only after show(), and
                        // only if the dialog has a window.
                        window.setLayout((metrics.widthPixels * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
                activity.scheduleControlsHide()
            }
            12 -> {
                // appliquer le décalage audio choisi
                val activity = target as VideoPlayerActivity_TV
                // The chosen offset is read from the first slot of the shared LongArray and
                // clamped before it is stored.
                activity.audioOffsetMs = VideoPlayerActivity_TV.clampOffset((extra as LongArray)[0])
                // A pending delayed offset callback is cancelled and its flag cleared, so it
                // cannot run later over the value applied here.
                activity.offsetHandler.removeCallbacks(activity.offsetRunnable)
                activity.offsetPending = false
                activity.applyAudioOffset(activity.audioOffsetMs)
                activity.onAudioOffsetApplied()
                (payload as AppDialog).dismiss()
            }
            13 -> {
                // appliquer le nouvel état du passthrough dans le modal
                val activity = target as VideoPlayerActivity_TV
                val passthroughEnabled = (extra as Switch).isChecked
                if (passthroughEnabled != activity.audioPassthroughEnabled) {
                    // Turning passthrough on while offload is off is refused at once: no
                    // preference, state or player change follows, and the dialog is still
                    // dismissed below.
                    if (!activity.audioOffloadEnabled && passthroughEnabled) {
                        m_2.s(activity, R.string.audio_passthrough_toggle_error, activity, 1)
                    } else {
                        try {
                            // Capabilities are read afresh. If the read fails they become null,
                            // and encoding then counts as unsupported.
                            activity.audioCapabilities = AudioCapabilities.getCapabilities(activity)
                        } catch (e: Exception) {
                            Log.w(
                                "VideoPlayerActivity_TV",
                                "Impossible de rafra\u00c3\u00aechir les capacit\u00c3\u00a9s audio avant changement de passthrough",
                                e
                            )
                            activity.audioCapabilities = null
                        }
                        val caps = activity.audioCapabilities
                        var supportsEncoding = false
                        if (caps != null) {
                            // Encoding counts as supported as soon as any listed format code is
                            // supported. An exception on one code is ignored and the next code is
                            // tried.
                            for (code in VideoPlayerActivity_TV.audioFormatCodes) {
                                try {
                                    if (caps.supportsEncoding(code)) {
                                        supportsEncoding = true
                                        break
                                    }
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                        // audioOffloadEnabled follows this fresh check whichever way the switch
                        // goes.
                        activity.audioOffloadEnabled = supportsEncoding
                        if (passthroughEnabled && !supportsEncoding) {
                            AppUtils.makeToast(activity, activity.getString(R.string.audio_passthrough_toggle_error), Toast.LENGTH_LONG).show()
                            // On refusal, the preference and the state are forced off and the
                            // running player is left as it is.
                            MultiHelper.getInstance(activity).setAudioPassthroughEnabled(false)
                            activity.audioPassthroughEnabled = false
                        } else {
                            MultiHelper.getInstance(activity).setAudioPassthroughEnabled(passthroughEnabled)
                            activity.audioPassthroughEnabled = passthroughEnabled
                            activity.isPaused = false
                            activity.fallbackActive = false
                            AppUtils.makeToast(activity, activity.getString(R.string.audio_passthrough_restart_notice), Toast.LENGTH_SHORT).show()
                            // On acceptance, the setting is saved, the pause and fallback flags
                            // are cleared, and the player is rebuilt to use the new setting.
                            activity.reinitPlayerAfterPassthrough()
                        }
                    }
                }
                (payload as AppDialog).dismiss()
            }
            14 -> {
                // Delegates to the activity's static buffer presets dialog, passing the buffer
                // text view and the label array.
                VideoPlayerActivity_TV.showBufferPresetsDialog(
                    target as VideoPlayerActivity_TV,
                    extra as TextView,
                    payload as Array<String>
                )
            }
            15 -> {
                // The channel list dialog is dismissed before the holder's owner switches to the
                // channel in payload.
                val holder = target as ChannelTvHolder
                (extra as Dialog).dismiss()
                (holder.owner as VideoPlayerActivity_TV).switchToChannel(payload as ChaineTVEntity)
            }
            16 -> {
                val adapter = target as FilmHistoryAdapter
                adapter.dismissPopup()
                val listener = adapter.listener
                if (listener != null) {
                    (listener as FilmsActivity).showGroupPicker(payload as View, extra)
                }
            }
            17 -> {
                // enregistrer la visibilité des groupes puis recharger
                val fragment = target as MyWaveSettingsFragment
                val editor = fragment.prefs.edit()
                // One boolean is stored per group, keyed by the prefix plus the group key; for
                // example, key news gives my_wave_custom_group_visible_news.
                for (item in extra as ArrayList<MyWaveSectionItem>) {
                    editor.putBoolean("my_wave_custom_group_visible_" + item.group.key, item.visible)
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The dialog is then dismissed and the data refreshed.
                editor.apply()
                (payload as AppDialog).dismiss()
                fragment.refreshData()
            }
            18 -> {
                if (target is FilmsGroupsAdapter) {
                    // Group row of the films screen's group panel: the group is selected and its
                    // content opens, once its parental lock is passed (ensureFavoriteGroup).
                    val holder = extra as GroupHeaderViewHolder2
                    val position = holder.bindingAdapterPosition
                    // A holder that is no longer bound reports NO_POSITION (-1), and a position
                    // past the current list is ignored, so such a click does nothing.
                    if (position == RecyclerView.NO_POSITION || position >= target.groups.size) return
                    // A null entry in groups also ends the click.
                    val group = target.groups[position] ?: return
                    // The selection is set before ensureFavoriteGroup runs. The Runnable passed to
                    // it opens the category with the group's display name and the section name
                    // derived from its type.
                    target.setSelectedGroupById(group.id)
                    val activity = target.activity
                    activity.ensureFavoriteGroup(group, true, null, Runnable {
                        activity.openCategory(group.id, activity.getGroupDisplayName(group), FilmsActivity.toSectionName(group.type))
                    }, CleanupTask(0))
                    return
                }
                (target as PlayerSelectionListener).onPlayerSelected(extra as ResolveInfo)
                // Otherwise, kind 18 reports the chosen ResolveInfo to the listener, then
                // dismisses the dialog in the first slot of payload if that slot is set.
                val currentDialog: Dialog? = (payload as Array<AlertDialog?>)[0]
                if (currentDialog != null) {
                    currentDialog.dismiss()
                }
            }
            else -> {
                // ouvrir le player choisi
                (target as Activity).startActivity(extra as Intent)
                // The slot may be null; in that case the activity is started and nothing is
                // dismissed.
                val currentDialog: Dialog? = (payload as Array<AlertDialog?>)[0]
                if (currentDialog != null) {
                    currentDialog.dismiss()
                }
            }
        }
    }
}
