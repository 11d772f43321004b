package app.auth

import android.util.Log
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.entity.GroupLockEntity

/**
 * Stores a group's parental lock for one user and playlist, on the lock DAO's executor: locking
 * writes a group_locks row, unlocking deletes it, and the in-memory lock cache follows. Once the
 * write succeeded, onSaved runs on the main thread; after a failure nothing changes on screen.
 */
class SetUnlockedRunnable(
    val dao: EpisodeDaoImpl,
    val locked: Boolean,
    val userId: Long,
    val playlistId: Long,
    val groupId: Long,
    val onSaved: Runnable,
) : Runnable {
    override fun run() {
        try {
            val locks = dao.groupLockDao as GroupLockDao
            if (locked) {
                locks.insertLock(GroupLockEntity(userId, playlistId, groupId, true))
            } else {
                locks.deleteLock(playlistId, userId, groupId)
            }
            dao.setUnlocked(userId, playlistId, groupId, locked)
        } catch (e: Exception) {
            Log.e("SetUnlockedRunnable", "Group lock not saved for group $groupId", e)
            return
        }
        dao.mainHandler.post(onSaved)
    }
}
