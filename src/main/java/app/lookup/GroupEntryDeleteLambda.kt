/*
 * Runs one updateEntryName call on the DAO's insertAdapter cast to CustomGroupEntryDao, with
 * arguments in the order itemsList, size, groupName, tabsFolderListContent.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.CustomGroupEntryDao

class GroupEntryDeleteLambda(
    private val daos: SerieDaoImpl,
    private val itemsList: Long,
    private val groupName: Long,
    private val tabsFolderListContent: String,
    private val size: Long
) {
    fun invoke() {
        (daos.insertAdapter as CustomGroupEntryDao).updateEntryName(itemsList, size, groupName, tabsFolderListContent)
    }
}
