package app.ui

import java.util.Collections

/**
 * Ids of the groups whose content changed since the screens last loaded them. Writers mark a
 * group; screens check the set when they come back and reload what they show.
 */
object GroupSelection {
    private val changedGroups: MutableSet<Long> = Collections.synchronizedSet(LinkedHashSet())

    @JvmStatic
    fun getSelectedGroups(): Set<Long> = synchronized(changedGroups) { LinkedHashSet(changedGroups) }

    @JvmStatic
    fun setSelectedGroup(groupId: Long) {
        changedGroups.add(groupId)
    }

    @JvmStatic
    fun notifyGroupChanged(groupId: Long) {
        changedGroups.add(groupId)
    }

    @JvmStatic
    fun invalidateGroup(groupId: Long) {
        changedGroups.add(groupId)
    }

    @JvmStatic
    fun clear(groupId: Long) {
        changedGroups.remove(groupId)
    }
}
