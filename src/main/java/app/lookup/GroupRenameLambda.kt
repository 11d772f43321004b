/*
 * Loads a group by changelogItem through the GroupDao, sets its customName to itemVersion and
 * saves it. If no group is found, it returns without writing.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.GroupDao

class GroupRenameLambda(
    private val changelogIndex: SerieDaoImpl,
    private val changelogItem: Long,
    private val itemVersion: String
) {
    fun invoke() {
        val group = (changelogIndex.keysetName as GroupDao).findById(changelogItem) ?: return
        group.customName = itemVersion
        (changelogIndex.keysetName as GroupDao).updateGroup(group)
    }
}
