package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspending: select the first visible group for SERIE mode and apply it
 * on the main thread.
 */
internal class SerieGroupSelector(
	private val fragment: EpgFragment,
	private val playlistId: Long,
	private val groupId: Long,
) {
	suspend fun run() {
		val drawerGroups = fragment.loadGroupsWithFavorites(playlistId, groupId, "SERIE")
		val groupPrefs = fragment.database.getGroupVisibilityDao().getVisibilityMap(playlistId)
		val firstVisibleDrawerGroup =
			drawerGroups.firstOrNull { group ->
				val pref = groupPrefs[group.id]
				// A stored visibility preference overrides the group's own isVisible flag; if no
				// group is visible, null reaches the applier.
				if (pref != null) pref else group.isVisible
			}
		withContext(Dispatchers.Main) {
			SerieGroupApplier(fragment, firstVisibleDrawerGroup).run()
		}
	}
}
