/*
 * Builds the channel-group side menu for the EPG screen, picks the group to open first, and then
 * starts loading that group's guide or the favorites. The candidates are tried in this order: the
 * group tied to the previewed playback, the id saved in the session manager, the id kept in
 * ChannelCache, and then the first group. A saved id of -999, or a preview with lastPlayTime -999,
 * sends control to the favorites branch instead. The result is written back to both the session
 * manager and ChannelCache. With no groups it shows an error state and a toast instead.
 */
package app.ui

import android.util.Log
import android.view.View
import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * groups drives the menu and the fallbacks, while channelGroups is the list a saved or cached id
 * must appear in before it is used.
 */
class ChannelGroupsSetup(private val groups: List<GroupEntity>,
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val channelGroups: List<GroupEntity>,
    private val channelId: Long,
    private val animate: Boolean,
    private val anchorView: View) {
    fun execute(){
        if(groups.isNotEmpty()){

            // Each call builds a fresh adapter that replaces any earlier one, so the side menu
            // reflects exactly the groups passed in.
            fragment.channelGroupAdapter = ChannelGroupAdapter(
// chiamata ai pulsanti del menu laterale dei gruppi dei canali
                fragment.requireContext(),
                fragment,
                groups,
                EpgGridClickHandler(fragment, 8),
                EpgFragmentAction(fragment, 5),EpgGridClickHandler(fragment, 9),
                null
            )
            fragment.recyclerViewChannelGroups.adapter = fragment.channelGroupAdapter

            val lastGroupId = fragment.sessionManager.getLastLiveGroupId(playlistId)
            // Any exception from the cache read counts as having no cached id, which drops that
            // candidate from the priority chain below.
            val memoryGroupId = try {
                ChannelCache.getLastSelectedGroupId()
            } catch (_: Exception) { null }

            // On the preview path, -999 in lastPlayTime forces favorites; a positive value is
            // matched against group ids on the next line.
            val shouldForceFavorites = fragment.isPreviewReady && fragment.lastPlayTime == -999L

            // channelGroups is searched before groups, so an id present in both resolves to the
            // channelGroups entry.
            val wasPlayingRegular = if (fragment.isPreviewReady && fragment.lastPlayTime > 0) {
                channelGroups.firstOrNull { it.id == fragment.lastPlayTime }
                    ?: groups.firstOrNull { it.id == fragment.lastPlayTime }
            } else null

            when {
                shouldForceFavorites -> {}
                lastGroupId == -999L -> {}
                else -> {
                    val preferredId = wasPlayingRegular?.id
                    val trustedId = lastGroupId
                    val inCache = memoryGroupId
                    // Priorité : la valeur cache n'est fiable que si le groupe est confirmé
                    when {
                        preferredId != null -> preferredId
                        channelGroups.any { it.id == trustedId && trustedId != -1L } -> trustedId
                        channelGroups.any { it.id == (inCache ?: -1L) && (inCache ?: -1L) != -1L } ->
                            inCache
                        else -> groups.firstOrNull()?.id
                    }?.takeIf { it != null && it != -1L }?.let { targetId ->
                        val realGroup = channelGroups.firstOrNull { it.id == targetId }
                            ?: groups.firstOrNull { it.id == targetId }

                        // If the id is in neither list, nothing is set, but the current
                        // selectedGroupId is still persisted below.
                        if (realGroup != null) {
                            fragment.setPendingLoadId(realGroup.id)
                            fragment.currentGroupName = realGroup.customName ?: realGroup.originalName
                            fragment.contextLocked = realGroup.isCustom
                        }
                        // Both stores receive the fragment's selectedGroupId after
                        // setPendingLoadId has run.
                        fragment.sessionManager.saveLastLiveGroupId(playlistId, fragment.selectedGroupId)
                        ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
                    }
                }
            }

            // Favorites mode clears the pending group with -1 and writes -999 to both stores, so
            // the next call with the same stored state lands here again.
            if (shouldForceFavorites || lastGroupId == -999L) {
                fragment.setPendingLoadId(-1)
                fragment.currentGroupName = fragment.getString(R.string.favoris)
                fragment.contextLocked = false
                fragment.favoritesContext = true
                fragment.enableStaticMenuFocus(true)
                fragment.favoritesPending = true
                // Updates ChannelCache for this session and SessionManager.
                try { ChannelCache.setLastSelectedGroupId(-999L) } catch (_: Exception) {}
                fragment.sessionManager.saveLastLiveGroupId(playlistId, -999L)
            }
            // Sélection synchrone, avant la configuration des listeners
            if (fragment.selectedGroupId != -1L) {
                // The selection is made before setChannelGroupsKeyListener is attached further
                // down.
                fragment.channelGroupAdapter.selectGroupById(fragment.selectedGroupId)
            }

            // Garde-fou : aucune mutation d'adapter si le fragment n'est pas attaché.
            if (fragment.isAdded && !fragment.isDetached) {
                val rv = fragment.channelRecyclerView
                // The channel adapter is built at most once: later calls see a non-null
                // channelAdapter and skip this block. Valid playlist and channel ids are also
                // required.
                if (rv != null && fragment.channelAdapter == null && playlistId != -1L && channelId != -1L) {
                    // The favorites entry is prepended only when hasActiveSession accepts its
                    // count and no group already has that id. Any exception falls back to the
                    // plain groups list.
                    val groupsWithCounts = try {
                        val favCount = GroupCountCache.getGroupCount(fragment.favoritesGroupId2)
                        GroupCountCache.putCount(favCount, fragment.favoritesGroupId2)
                        val favVisible = fragment.hasActiveSession(favCount)
                        if (favVisible && groups.none { it.id == fragment.favoritesGroupId2 }) {
                            listOf(fragment.createFavoritesGroup(playlistId)) + groups
                        } else {
                            groups
                        }
                    } catch (_: Exception) {
                        groups
                    }
                        fragment.channelAdapter = ChannelGroupAdapter(
                            fragment.requireContext(),
                            fragment,
                            groupsWithCounts.toList(), // Passe la liste des groupes
                            EpgGridClickHandler(fragment, 0),
                            EpgFragmentAction(fragment, 1),EpgGridClickHandler(fragment, 1), EpgGridClickHandler(fragment, 2)
                        )
                        rv.adapter = fragment.channelAdapter
                    // Counts are refreshed here only while no fetch is running.
                    if (!fragment.fetchInProgress) {
                        fragment.refreshGroupCounts()
                    }
                    // A result of -1 clears the selection instead of selecting a group.
                    val lastSavedGroupId = fragment.resolveGroupId(
                        groupsWithCounts,
                        fragment.favoritesContext || fragment.isFavoritesMode()
                    )
                    if (lastSavedGroupId != -1L) {
                        fragment.channelAdapter?.selectGroupById(lastSavedGroupId)
                    } else {
                        fragment.channelAdapter?.setSelectedGroup(null)
                    }
                }
            }

            // The key listener is attached after both adapters have their selection.
            EpgFragment.setChannelGroupsKeyListener(fragment)

            // ── EPG et filtre ─────────────────────────────────────────
            if (fragment.selectedGroupId != -1L) {
                // Only groups is searched here, not channelGroups; an id missing from groups falls
                // back to its first element.
                val realGroup = groups.firstOrNull { it.id == fragment.selectedGroupId }
                if (realGroup != null) {
                    // With animate set, the group is warmed up and the rest is posted later;
                    // otherwise the group is opened at once and a refresh is scheduled.
                    if (animate) {
                        EpgFragment.warmUpGroup(playlistId, fragment, realGroup)
                    } else {
                        EpgFragment.onGroupClicked(fragment, realGroup)
                        fragment.postDeferredRefresh()
                    }
                } else {
                    // selectedGroupId invalide — fallback sur premier groupe
                    val fallback = groups.firstOrNull()
                    if (fallback != null) {
                        if (animate) {
                            EpgFragment.warmUpGroup(playlistId, fragment, fallback)
                        } else {
                            EpgFragment.onGroupClicked(fragment, fallback)
                            fragment.postDeferredRefresh()
                        }
                    } else {
                        fragment.requestProgramGuide(fragment.currentDay)
                    }
                }
            } else {
                // Restore Favoris
                fragment.loadFavoriteChannels(fragment.currentDay, true)
                // Favorites are loaded in both modes; only the follow-up step differs.
                if (animate) {
                    fragment.filterEnabled = false
                    fragment.resetPreviewState(false)
                } else {
                    fragment.postDeferredRefresh()
                }
            }

            if (animate) {
                // Posting to anchorView's message queue runs the dispatch after the current
                // main-thread work has finished.
                anchorView.post(EpgDispatchRunnable(fragment, 11))
            }
        } else {

            Log.w("com.albevo.wave_iptv.EpgFragment",
                "Aucun groupe de cha\u00eenes 'LIVE' effectivement visible pour la playlist $playlistId")
            // The side-menu adapter, if any, is emptied, and the key listener is still attached on
            // this path.
            fragment.applyUiState(EpgErrorState(fragment.getString(R.string.error_aucun_groupe_live_visible)))
            m_2.p(fragment, R.string.toast_aucun_groupe_de_chaines_tv_visible, fragment.requireContext(), 1)
            fragment.channelGroupAdapter?.updateGroupsWithCounts(emptyList(), emptyMap())
            EpgFragment.setChannelGroupsKeyListener(fragment)
        }
    }
}
