/*
 * Creates a custom group for a user, playlist and content type, and runs inside runInTransaction
 * as used by CreateCustomGroupLambda. It reads the existing custom groups to place the new one
 * after the highest order, inserts it and returns it with its new id. When the insert gives no
 * positive id, it returns the existing custom group with the same name, or throws.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Date
import java.util.concurrent.Callable

class CreateCustomGroupCallable(
    val repo: SerieDaoImpl,
    val userId: Long,
    val playlistId: Long,
    val type: String,
    val name: String?,
    val accentColor: String,
) : Callable<GroupEntity> {
    override fun call(): GroupEntity {
        val groupDao = repo.keysetName as GroupDao
        val existingGroups = groupDao.getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, type)
        // Finds the highest order among existing custom groups: orders 3, 7, 5 give 7, so the new
        // group gets 8; with no groups the order is 1.
        var maxOrder: Int? = null
        val it = existingGroups.iterator()
        if (it.hasNext()) {
            maxOrder = it.next().order
            while (it.hasNext()) {
                maxOrder =
                    maxOf(
                        maxOrder!!,
                        it
                            .next()
                            .order,
                    )
            }
        }
        val nextOrder = (maxOrder ?: 0) + 1
        val newGroup = GroupEntity()
        newGroup.playlistId = playlistId
        // Every custom group of a type shares one category id, e.g. type "VOD" gives "custom:vod".
        newGroup.categoryId = "custom:${type.lowercase()}"
        newGroup.originalName = name
        newGroup.customName = name
        newGroup.type = type
        newGroup.order = nextOrder
        newGroup.addedOn = Date()
        newGroup.isVisible = true
        newGroup.userId = userId
        newGroup.accentColor = accentColor
        newGroup.isCustom = true
        val newId =
            (repo.keysetName as GroupDao).addGroup(
                newGroup,
            )
        if (newId > 0) {
            newGroup.id = newId
            return newGroup
        } else {
            // No row id from the insert: fall back to the existing custom group with a matching name
            val existing =
                (repo.keysetName as GroupDao)
                    .getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, type)
                    .find {
                        (it.customName ?: it.originalName).equals(name, ignoreCase = true)
                    }
            if (existing != null) {
                groupDao.deleteByType(existing.id, accentColor)
                if (!existing.isCustom) {
                    groupDao.deleteByPlaylist(existing.id)
                }
                return existing
            }
            // Reached only when the insert gave no positive id and no custom group matched the
            // name.
            throw IllegalStateException("Impossible de créer ou récupérer le groupe personnalisé $name")
        }
    }
}
