package app.ui

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renames a live TV group (its custom name) in the database, then applies the result to the
 * fragment on the main thread. A missing group or a database failure is reported as not renamed.
 */
suspend fun renameGroupCoroutine(fragment: EpgFragment, groupId: Long, newName: String) {
    val renamed = try {
        val groupDao = AppDatabase.getInstance(fragment.requireContext().applicationContext)?.getGroupDao()
        val group = groupDao?.findById(groupId)
        if (groupDao != null && group != null) {
            group.customName = newName
            groupDao.updateGroup(group)
            true
        } else {
            false
        }
    } catch (e: Exception) {
        Log.e("EpgFragment", "renameGroup: unable to rename group $groupId", e)
        false
    }
    withContext(Dispatchers.Main) {
        GroupRenameAction(fragment, groupId, renamed, newName).execute()
    }
}
