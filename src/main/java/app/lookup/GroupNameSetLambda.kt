/*
 * Calls deleteByType on the group DAO for streamName, passing httpCode as the label, or an empty
 * label when httpCode is null or blank, such as "  ".
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.GroupDao

class GroupNameSetLambda(
    private val httpCode: String?,
    private val wallpaperURI: SerieDaoImpl,
    private val streamName: Long
) {
    fun invoke() {
        val label = when {
            httpCode.isNullOrBlank() -> ""
            else -> httpCode
        }
        (wallpaperURI.keysetName as GroupDao).deleteByType(streamName, label)
    }
}
