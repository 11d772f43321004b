/*
 * Routes clicks from many screens through one listener. The kind value set at construction picks a
 * branch in onClick. That branch casts target and argument to the types it expects and acts on
 * them. Kinds 0 to 28 each have their own branch, and any other kind treats target as a function
 * taking a GroupEntity. Only the third constructor accepts an arbitrary kind, so the caller must
 * pair it with objects whose types match that branch, or the click throws.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.audio.m_2
import androidx.media3.exoplayer.video.k_2
import androidx.media3.ui.o_2
import androidx.recyclerview.widget.RecyclerView

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Objects

import kotlin.math.abs
import kotlin.math.max

import app.dialog.AppDialog
import app.items.EpgItem
import app.ui.PlaylistOption
import app.history.KeywordViewHolder
import app.history.RecentKeywordsAdapter
import app.util.AppUtils
import app.util.MultiHelper
import app.util.MultiTypeHandler

/**
 * One instance serves one view, and its three fields are read-only, so the branch and its objects
 * never change after construction.
 */
class ActionClickListener : View.OnClickListener {

    /**
     * Values outside 0 to 28 fall through to the GroupEntity callback branch.
     */
    val kind: Int
    /**
     * Its expected type differs per kind. Only kinds 7 and 8 accept null, and for them a null
     * target makes the click do nothing.
     */
    val target: Any?
    val argument: Any?

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        // Each branch casts without checking, so a kind paired with the wrong objects fails when
        // clicked, not when the listener is built.
        when (kind) {
            // The playlist is forwarded only when a click callback is set and the converted index
            // is valid.
            0 -> {
                val source = target as KeyNavigator
                val callback = source.clickListener
                if (callback != null) {
                    // The list is indexed by the value toPlaylistIndex returns, not by the raw
                    // adapter position. Only a result other than NO_POSITION reaches the lookup.
                    val selectedIndex = source.toPlaylistIndex((argument as KeyTarget).bindingAdapterPosition)
                    if (selectedIndex != RecyclerView.NO_POSITION) {
                        callback.selectPlaylist(source.currentList[selectedIndex] as PlaylistEntity, selectedIndex)
                    }
                }
            }
            // Flips the surface workaround flag. Its default is false, so the first click on a
            // fresh install turns it on, and the icon then reflects the new value.
            1 -> {
                // The target's primary object must be a SharedPreferences, and the flag is read
                // from it.
                val preferences = (target as MultiHelper).primary as SharedPreferences
                val enabled = !preferences.getBoolean("force_surface_workaround", false)
                m_2.o(preferences, "force_surface_workaround", enabled)
                PreferencesFragment.setIconVisible(argument as ImageView, enabled)
            }
            // Premium users toggle the watched-movies badge in the IPTVPrefs file. Other users get
            // the premium prompt naming the feature, and nothing is stored.
            2 -> {
                val fragment = target as PreferencesFragment
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_watched_badge_title))
                } else {
                    val preferences: SharedPreferences =
                        fragment.requireContext().applicationContext
                            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    val enabled = !preferences.getBoolean("watched_movies_badge_enabled", false)
                    // The write targets the same IPTVPrefs file as the read above, and apply
                    // commits it asynchronously.
                    fragment.requireContext().applicationContext
                        .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("watched_movies_badge_enabled", enabled)
                        .apply()
                    PreferencesFragment.setIconVisible(argument as ImageView, enabled)
                }
            }
            // Offers user-agent presets to premium users only. Both arrays hold four entries in
            // the same order, so a new preset needs an entry in each.
            3 -> {
                val fragment = target as PreferencesFragment
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_presets))
                } else {
                    val labels = arrayOf(
                        fragment.getString(R.string.prefs_preset_default),
                        fragment.getString(R.string.prefs_preset_exo),
                        fragment.getString(R.string.prefs_preset_chrome),
                        fragment.getString(R.string.prefs_preset_vlc),
                    )
                    val values = arrayOf(
                        "Wave-IPTV/1.0 ExoPlayer/Media3",
                        "ExoPlayer/Media3 (Android)",
                        "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36",
                        "VLC/3.0.20 LibVLC/3.0.20",
                    )
                    val builder = fragment.createDialogBuilder()
                        .setTitle(fragment.getString(R.string.prefs_presets))
                    // The item listener is built from the edit text passed as argument, the value
                    // array and the code 10.
                    builder.setItems(labels, o_2(argument as EditText, values, 10))
                    // With a null listener, the cancel button only closes the dialog.
                    PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null)
                }
            }
            // For non-premium users, the prompt is shown and the PIN lock switch is reset to false
            // through the preferences passed as argument. For premium users, the switch is
            // toggled, and nothing happens when the switch is null.
            4 -> {
                val fragment = target as PreferencesFragment
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_security))
                    fragment.setSwitchPreference(argument as SharedPreferences, fragment.settingsPinLockSwitch, "profile_pin_lock_settings", false)
                } else {
                    fragment.settingsPinLockSwitch?.toggle()
                }
            }
            // Hands the clicked item state to the channel selection callback.
            5 -> (target as ChannelSelectionCallback).onSelected(argument as ItemState)
            // The dialog is dismissed first. postValue delivers later on the main thread, so
            // observers see both nulls after this click returns.
            6 -> {
                val activity = target as ProfileSelectionActivity
                (argument as AlertDialog).dismiss()
                with(activity.viewModel) {
                    profiles.postValue(null)
                    playlists.postValue(null)
                }
            }
            // Runs the playlist task on the view model's executor, reports RESULT_OK and closes
            // the first held dialog.
            7 -> {
                val provider = target as ProfileDialogHolder?
                if (provider != null) {
                    val playlist = argument as PlaylistEntity
                    val callback = provider.activity
                    val viewModel = callback.viewModel
                    viewModel.executor.execute(DispatchRunnable2(viewModel, playlist, 29))
                    callback.setResult(Activity.RESULT_OK)
                    provider.dialogs[0]?.dismiss()
                }
            }
            8 -> {
                val provider = target as ProfileDialogHolder?
                if (provider != null) {
                    val callback = provider.activity
                    // The playlists LiveData value is read as a Long id. While it holds null, for
                    // example after kind 6 has posted null, no task runs, but the dialog is still
                    // dismissed.
                    val groupId = callback.viewModel.playlists.getValue() as Long?
                    if (groupId != null) {
                        val viewModel = callback.viewModel
                        viewModel.executor.execute(k_2(viewModel, argument as PlaylistEntity, groupId, 14))
                    }
                    provider.dialogs[0]?.dismiss()
                }
            }
            // The schedule is stored in ScheduleHolder before selectSchedule runs, so anything
            // reading ScheduleHolder.current during selection sees the new item.
            9 -> {
                val fragment = target as ProgramGuideFragment
                val schedule = argument as ChannelItem
                ScheduleHolder.current = schedule
                fragment.selectSchedule(schedule)
            }
            // A tapped program leads to one of three outcomes. An on-air program replays the
            // current channel. An ended program starts catch-up when allowed. Any other program
            // shows a not-yet-available message.
            10 -> {
                val adapter = target as ChannelDataSource
                val position = (argument as ChaineTVEntityHolder).bindingAdapterPosition
                if (adapter.listener != null && position != RecyclerView.NO_POSITION) {
                    val channel = adapter.getItemAt(position) as ChannelEntity
                    // onAir is true only when the adapter is on the current day and isInRange
                    // accepts the program's start, end and the current time. The same times on
                    // another day give false.
                    channel.onAir = adapter.isCurrentDay() &&
                        AppUtils.isInRange(channel.startMs, channel.endMs, System.currentTimeMillis())
                    val callbacks = adapter.listener as VideoPlayerCallbacks
                    val activity = callbacks.player
                    // The program list is hidden before branching, so it closes even when only a
                    // message follows.
                    activity.hideProgramList()
                    // A program on another day whose end is still in the future is neither on air
                    // nor ended, so it gets the not-yet-available message.
                    val ended = System.currentTimeMillis() > channel.endMs
                    val messageResource: Int
                    if (channel.onAir) {
                        val currentChannel = activity.currentChannel
                        if (currentChannel != null) {
                            activity.playChannel(currentChannel)
                            return
                        }
                        Log.e("VideoPlayerActivity_TV", "ProgramList click (current program): currentChannelEntity est null, impossible de lancer le direct.")
                        messageResource = R.string.toast_erreur_chane_active_non
                    } else if (ended) {
                        val currentChannel = activity.currentChannel
                        // Catch-up needs a current channel for which isFavorite returns true.
                        // Otherwise the replay-unavailable toast is shown.
                        if (currentChannel != null && currentChannel.isFavorite()) {
                            activity.startPlayback(channel, activity.currentChannel)
                            return
                        }
                        AppUtils.makeToastFromResource(activity, R.string.replay_not_available, Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        messageResource = R.string.toast_ce_programme_n_est_pas_encore_disponible
                    }
                    // Only two paths reach this call: the on-air case without a current channel,
                    // and the future case, each with its own message resource.
                    m_2.s(activity, messageResource, activity, Toast.LENGTH_SHORT)
                }
            }
            // Same-film (compared by localId) or same-episode (compared by id) clicks only show a
            // toast and close the panel. Any other click saves progress, clears per-item state and
            // stops the player before rewriting the intent for the new item.
            11 -> {
                val loader = target as RelatedContentAdapter
                val activity = loader.activity ?: return
                val content = argument
                // The let gives null when no film is loaded, and comparing with true treats that
                // as a different item.
                val sameFilm = content is FilmEntity && activity.film?.let { content.localId == it.localId } == true
                val sameEpisode = content is EpisodeEntity && activity.episode?.let { Objects.equals(content.id, it.id) } == true
                if (sameFilm || sameEpisode) {
                    Toast.makeText(activity, activity.getString(R.string.toast_contenu_deja_en_cours), Toast.LENGTH_SHORT).show()
                    activity.hideRelatedContentPanel()
                    return
                }
                activity.hideRelatedContentPanel()
                // Progress is saved while the outgoing item's fields are still set, before they
                // are cleared below.
                activity.savePlaybackProgressWithBroadcast()
                activity.isTransitioning = false
                activity.subtitleConfig = null
                activity.audioLanguage = null
                activity.currentSubtitleLabel = null
                activity.currentInfo = null
                activity.player?.stop()
                val playerCallbacks = activity.handler
                // Episode extras are removed so later reads of the intent don't mix film and
                // episode data.
                if (content is FilmEntity) {
                    activity.isSeries = false
                    activity.film = content
                    activity.filmId = content.localId
                    activity.episode = null
                    activity.episodeId = null
                    activity.serieId = -1
                    activity.intent.removeExtra("episodeId")
                    activity.intent.removeExtra("serieId")
                    activity.intent.removeExtra("episodeTitle")
                    activity.intent.removeExtra("container_extension")
                    activity.intent.putExtra("filmId", content.localId)
                    activity.intent.putExtra("filmName", content.title)
                    // An existing data bundle is reused, so its other keys survive and only
                    // filmName is replaced.
                    val data = activity.intent.getBundleExtra("data") ?: Bundle()
                    data.putString("filmName", content.title)
                    activity.intent.putExtra("data", data)
                    activity.intent.putExtra("should_resume", false)
                    activity.intent.putExtra("start_position", 0L)
                    // Playback is posted to the handler, so it starts after this click handler has
                    // returned and the intent is fully updated.
                    playerCallbacks.post(ChannelListUpdate2(activity, content, 13))
                } else if (content is EpisodeEntity) {
                    activity.isSeries = true
                    activity.episode = content
                    activity.episodeId = content.id
                    activity.film = null
                    activity.filmId = 0
                    activity.intent.removeExtra("filmId")
                    activity.intent.removeExtra("filmName")
                    activity.intent.removeExtra("data")
                    activity.intent.putExtra("episodeId", content.id)
                    // The key is parsed as the series id. For example, "42" gives 42, while an
                    // empty or non-numeric key gives -1.
                    val seriesId = try {
                        val value = content.getKey()
                        if (value.isNotEmpty()) value.toInt() else -1
                    } catch (e: NumberFormatException) {
                        -1
                    }
                    activity.serieId = seriesId
                    activity.intent.putExtra("serieId", seriesId)
                    activity.intent.putExtra("episodeTitle", content.getTitle())
                    activity.intent.putExtra("container_extension", content.getContainerExtension())
                    activity.intent.putExtra("should_resume", false)
                    activity.intent.putExtra("start_position", 0L)
                    playerCallbacks.post(ReconnectTask(activity, 10))
                } else {
                    m_2.r(activity, R.string.toast_type_contenu_non_reconnu, activity, Toast.LENGTH_SHORT)
                }
            }
            // Kinds 12 to 14 forward the clicked key target, mapping row or mapping entry to the
            // matching handler in the remote mapping fragment.
            12 -> (target as RemoteControlMappingFragment).onKeyTargetClicked(argument as KeyTargetHolder)
            13 -> (target as RemoteControlMappingFragment).onMappingRowClicked(argument as RemoteMappingRow)
            14 -> (target as RemoteControlMappingFragment).onMappingEntryClicked(argument as KeyMappingEntry)
            // Kinds 15 and 18 close the dialog, then finishAffinity ends this activity and those
            // below it with the same affinity.
            15 -> {
                val activity = target as SerieDetailsActivity
                (argument as AppDialog).dismiss()
                activity.finishAffinity()
            }
            // Opens the clicked episode through the details activity.
            16 -> (target as SerieDetailsActivity).onEpisodeClick(argument as EpisodeEntity)
            17 -> {
                val activity = target as SerieDetailsActivity
                android.util.Log.d("SerieDetailsActivity", "Clic sur le bouton bande-annonce (via TMDB fallback) détecté")
                // The argument must be the String that playTrailer expects, and it is passed
                // through unchanged.
                activity.playTrailer(argument as String)
            }
            18 -> {
                val activity = target as SettingsActivity
                (argument as AppDialog).dismiss()
                activity.finishAffinity()
            }
            // The flag is stored before the dialog closes and routing begins, so the
            // recommendation is marked as shown even if routing fails.
            19 -> {
                val activity = target as SplashActivity
                activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("tv_recommendation_shown", true)
                    .apply()
                (argument as Dialog).dismiss()
                activity.routeToStartScreen(false)
            }
            // Applies the clamped offset held in initialSeekPosition. While a frame rate switch is
            // pending, only a message is shown. In every case the dialog is dismissed at the end,
            // including when the player or audio processor is missing.
            20 -> {
                val activity = target as VideoPlayerActivity
                // initialSeekPosition is reused here as the pending offset value, and the clamped
                // result is written back to it below.
                val delayMs = VideoPlayerActivity.clampAudioOffset(activity.initialSeekPosition)
                if (activity.frameRateSwitchPending) {
                    m_2.r(activity, R.string.audio_passthrough_offset_unavailable, activity, Toast.LENGTH_SHORT)
                } else {
                    val player = activity.player
                    if (player != null && activity.audioProcessor != null) {
                        try {
                            // The playback position is floored at 0, and the play state is
                            // captured before anything changes, so both can be restored.
                            val currentPosition = max(0L, player.currentPosition)
                            val wasPlaying = activity.player!!.isPlaying
                            activity.audioProcessor!!.setOffsetMs(delayMs)
                            activity.initialSeekPosition = delayMs
                            val oldParameters = activity.player!!.playbackParameters
                            // Briefly switch the speed so the new offset is applied, then restore it
                            activity.player!!.playbackParameters = PlaybackParameters(
                                if (oldParameters.speed == 1.0f) 1.01f else 1.0f,
                                oldParameters.pitch,
                            )
                            // With speed 1.0 the temporary speed is 1.01. Any other speed briefly
                            // becomes 1.0, and pitch is kept throughout.
                            activity.player!!.playbackParameters = oldParameters
                            // Steps back up to 500 ms. At 3200 ms the seek goes to 2700, and at
                            // 300 ms it goes to 0. At 5 ms the gap of 5 is not above 10, so no
                            // seek happens.
                            val seekPosition = max(0L, currentPosition - 500L)
                            if (abs(currentPosition - seekPosition) > 10L) {
                                activity.player!!.seekTo(seekPosition)
                                // After 50 ms, a SeekRunnable built with the original position
                                // runs on the activity's handler.
                                activity.handler.postDelayed(SeekRunnable(activity, currentPosition, 0), 50L)
                            }
                            activity.player!!.playWhenReady = wasPlaying
                            // For series, the offset is keyed by episode id, and otherwise by a
                            // positive film id. For example, filmId 17 is stored as offset_17.
                            val audioOffsetId = when {
                                activity.isSeries && activity.episodeId != null -> activity.episodeId
                                activity.filmId > 0 -> activity.filmId.toString()
                                else -> null
                            }
                            // With no id, the offset applies to this playback only and is not
                            // persisted.
                            if (!audioOffsetId.isNullOrEmpty()) {
                                val editor = activity.getSharedPreferences("AudioOffsetPrefs", Context.MODE_PRIVATE)
                                    .edit()
                                editor.putLong("offset_$audioOffsetId", delayMs)
                                editor.apply()
                            }
                            Toast.makeText(
                                activity,
                                if (delayMs == 0L) activity.getString(R.string.toast_decalage_audio_reinitialise)
                                else activity.getString(R.string.toast_decalage_audio_format, delayMs),
                                Toast.LENGTH_SHORT,
                            ).show()
                        } catch (e: Exception) {
                            // Any exception in the block lands here, and values already set before
                            // the failure, such as the processor offset, stay as they were.
                            m_2.r(activity, R.string.toast_erreur_lors_de_lapplication_du_dcalage_audio, activity, Toast.LENGTH_SHORT)
                        }
                    }
                }
                (argument as AppDialog).dismiss()
            }
            // Does nothing while the subtitle holder has no controller.
            21 -> {
                val controller = (target as SubtitleHolder).controller
                if (controller != null) {
                    val action = argument as Notice
                    controller.activity.handleSubtitleAction(action)
                }
            }
            // Playback requests are applied only in multi-screen mode. Otherwise the click is
            // ignored.
            22 -> {
                val activity = target as VideoPlayerActivity_TV
                if (activity.isMultiScreen) {
                    activity.applyPlaybackRequest(argument as PlaybackSettings)
                }
            }
            // Both advanced-options flags are cleared before the dialog closes, so the activity no
            // longer treats the dialog as open or pending.
            23 -> {
                val activity = target as VideoPlayerActivity_TV
                activity.advancedOptionsOpen = false
                activity.advancedOptionsPending = false
                (argument as AppDialog).dismiss()
            }
            // Removes one keyword from recent searches. Both the set and a JSON array of its order
            // are rewritten, then the list is pushed to the LiveData and the popup closes.
            24 -> {
                val adapter = target as RecentKeywordsAdapter
                val manager = MultiHelper.getInstance(adapter.activity)
                val preferences = manager.primary as SharedPreferences
                // Copying into a LinkedHashSet keeps the stored order and avoids modifying the set
                // instance that getStringSet returned. When nothing is stored, the empty default
                // gives an empty list.
                val keywords = LinkedHashSet(MultiHelper.orderedKeywords(preferences, preferences.getStringSet("search_keywords", HashSet<String>())!!))
                // Removing a keyword that is absent leaves the set unchanged, and it is still
                // written back.
                keywords.remove(argument as String)
                preferences.edit().putStringSet("search_keywords", keywords).putString("search_keywords_order", org.json.JSONArray(keywords).toString()).apply()
                (manager.second as MutableLiveData<Any?>).setValue(ArrayList(keywords))
                adapter.popup.dismiss()
            }
            // Fills the search view with the keyword, and the true argument also submits the
            // query. Nothing happens when the adapter has no keyword listener.
            25 -> {
                val listener: Any? = (target as KeywordViewHolder).adapter.keywordListener
                if (listener != null) {
                    (listener as SearchResultPredicate).activity.searchView.setQuery(argument as String, true)
                }
            }
            // Closes the dialog, then finishes only this activity.
            26 -> {
                val activity = target as PremiumTrialPresentationActivity
                (argument as AppDialog).dismiss()
                activity.finish()
            }
            // Kinds 27 and 28 invoke the adapter's stored click function with the clicked item.
            // The unchecked cast accepts any one-argument function stored there.
            27 -> {
                val adapter = target as PlaylistSelectionAdapter
                (adapter.onItemClick as Function1<Any, Any>).invoke(argument as PlaylistOption)
            }
            28 -> {
                val adapter = target as EpgAdapter
                (adapter.onItemClick as Function1<Any, Any>).invoke(argument as EpgItem)
            }
            else -> {
                // Default branch: target must be a function taking a GroupEntity, and argument the
                // group to pass to it.
                val onClick = target as Function1<GroupEntity, Any?>
                onClick.invoke(argument as GroupEntity)
            }
        }
    }

    /**
     * Fixes kind 1, with the preferences helper as target and the icon as argument, matching the
     * casts in that branch.
     */
    constructor(activity: PreferencesFragment, manager: MultiHelper, imageView: ImageView) {
        kind = 1
        target = manager
        argument = imageView
    }

    /**
     * Fixes kind 3, with the fragment as target and the edit text as argument, matching the casts
     * in that branch.
     */
    constructor(activity: PreferencesFragment, manager: MultiTypeHandler, editText: EditText) {
        kind = 3
        target = activity
        argument = editText
    }

    /**
     * Generic form: the caller chooses the kind and must supply objects matching that branch's
     * casts.
     */
    constructor(target: Any?, argument: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }
}
