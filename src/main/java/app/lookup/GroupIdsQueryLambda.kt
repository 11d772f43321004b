/*
 * Collects the given numbers into an ordered, duplicate-free set of Long ids and runs a
 * GroupPageTask count inside a database transaction. An empty input returns 0 without touching the
 * database.
 */
package app.lookup

import app.dao.SerieDaoImpl

class GroupIdsQueryLambda(
    private val fileSize: Collection<Number>,
    private val daos: SerieDaoImpl,
    private val counters: String,
    private val db: Long,
    private val groupName: Long
) {
    fun invoke(): Any? {
        if (fileSize.isEmpty()) return 0
        val idSet = linkedSetOf<Long>()
        for (n in fileSize) {
            // toLong truncates, so 2 and 2.9 both become id 2 and are kept once.
            idSet.add(n.toLong())
        }
        if (idSet.isEmpty()) return 0
        return daos.database.runInTransaction(
            app.lookup.GroupPageTask(counters, daos, db, groupName, idSet)
        )
    }
}
