/*
 * Handles picking a group from the integrated menu. It either reloads the fragment for that group
 * or, when the shown data can stay, only resyncs selection, focus and loading UI.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import org.threeten.bp.LocalDate

private class GroupSelectAction(
	private val playlistId: Long,
	private val fragment: EpgFragment,
	private val entity: GroupEntity,
) : () -> Unit {
	override fun invoke() {
		// Returns before touching anything when isSelectionChanged reports true for this group and
		// playlist.
		if (fragment.isSelectionChanged(entity.id, playlistId)) {
			return
		}
		val currentSelectedGroupId = fragment.currentGroupId
		val effectiveGroupId = fragment.expectedGroupId(entity.id)
		// Data is kept only if the current group equals the expected one, favorites are off, the
		// presenter is NoOpPresenter and items exist. For example, with favorites on, a reload
		// follows unless canReuse holds.
		val shouldKeepData =
			currentSelectedGroupId != null &&
					currentSelectedGroupId == effectiveGroupId &&
					!fragment.favoritesContext &&
					fragment.channelPresenter is NoOpPresenter &&
					fragment.hasItems()
		val canReuse = fragment.canReuseExistingData(entity.id, fragment.channelInfo)
		if (!shouldKeepData && !canReuse) {
			if (fragment.favoritesContext) {
				fragment.favoritesContext = false
			}
			fragment.pendingLoadId = entity.id
			fragment.currentGroupName = entity.customName ?: entity.originalName
			fragment.showGroupContent(entity.id, entity)
			// Fermer le menu intégré après la sélection
			fragment.setDrawerOpen(false)
			val sm = fragment.sessionManager
			val activePlaylistId = sm.getActivePlaylistId()
			// S'assurer que l'adapter est synchronisé avec le groupe sélectionné
			fragment.channelGroupAdapter?.selectGroupById(entity.id)
			fragment.drawerOpen2 = true
			// applyPlaylistSelection is skipped when no playlist is active (-1), but focus is
			// still requested.
			if (activePlaylistId != -1L) {
				fragment.applyPlaylistSelection(activePlaylistId, entity.id, fragment.channelInfo)
			}
			fragment.requestIntegratedFocus(
				entity.id, fragment.channelInfo, "integratedMenuFocus", playlistId,
			)
		} else {
			fragment.logSecondVisit(
				"integratedMenu:skipReload",
				"group=${entity.id} alreadyRendered=$canReuse displayed=$shouldKeepData",
			)
			fragment.channelGroupAdapter?.selectGroupById(entity.id)
			// The program cache timestamp is refreshed only when the shown date is today.
			if (fragment.channelInfo == LocalDate.now()) {
				val now = System.currentTimeMillis()
				fragment.programCache.markUpdated(now)
			}
			fragment.focusGroup(entity.id)
			fragment.clearLoadingUi("integratedMenu:skipReload")
		}
	}
}
