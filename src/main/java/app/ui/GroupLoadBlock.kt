package app.ui

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Picks the group to open in the new active playlist: the preferred group when listed, else the
 * playlist's last live group when listed, else the first group (null when there is none). The pick
 * is also left in groupRef.
 */
class GroupLoadBlock(
    private val fragment: EpgFragment,
    private val groupRef: Ref.ObjectRef<*>,
    private val groups: List<GroupEntity>,
    private val preferredGroupId: Long,
    private val playlistId: Long
) : suspend (CoroutineScope) -> GroupEntity? {
    override suspend fun invoke(scope: CoroutineScope): GroupEntity? {
        val remembered = runCatching { fragment.sessionManager.getLastLiveGroupId(playlistId) }.getOrDefault(-1L)
        val group = groups.firstOrNull { it.id == preferredGroupId && preferredGroupId != -1L }
            ?: groups.firstOrNull { it.id == remembered && remembered != -1L }
            ?: groups.firstOrNull()
        @Suppress("UNCHECKED_CAST")
        (groupRef as Ref.ObjectRef<Any?>).element = group
        return group
    }
}
