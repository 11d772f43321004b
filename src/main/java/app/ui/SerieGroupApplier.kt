package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Main-thread half of SerieGroupSelector: makes the chosen series group the selected one and
 * reloads its channels. A null group (none visible) leaves the selection as it is.
 */
internal class SerieGroupApplier(
	private val fragment: EpgFragment,
	private val group: GroupEntity?,
) : Runnable {
	override fun run() {
		if (group == null) {
			Log.d("SerieGroupApplier", "Aucun groupe SERIE visible")
			return
		}
		fragment.selectedGroupId = group.id
		fragment.currentGroupName = group.customName ?: group.originalName ?: ""
		fragment.syncIntegratedMenuWithDrawer(group.id, true)
		fragment.reloadActiveGroup()
	}
}
