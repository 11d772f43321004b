/*
 * Ignores both lists it receives and syncs the integrated menu with the drawer. The flag is false
 * only for the favourites group.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

class GroupChangeLambda(private val fragment: EpgFragment, private val selectedId: Long?) : Function2<List<*>, List<*>, Unit> {
    override fun invoke(
        list: List<*>,
        menuData: List<*>
    ) {
        fragment.syncIntegratedMenuWithDrawer(
            selectedId,
            (selectedId == null) || (selectedId != fragment.favoritesGroupId)
        )
    }
}
