package app.lookup

import com.albevo.wave_iptv.entity.GroupEntity

/**
 * A custom group with the number of its entries.
 */
data class GroupSummary(
    val group: GroupEntity,
    val customTotal: Int = 0,
    val originalTotal: Int = 0,
    val playlistName: String? = null
) {
    val id: Long get() = group.id
    val groupName: String get() = group.customName ?: group.originalName ?: ""
    val count: Int get() = customTotal
}
