package app.lookup

import app.dao.SerieDaoImpl

class GroupRenameLambda(
    private val changelogIndex: SerieDaoImpl,
    private val changelogItem: Long,
    private val itemVersion: String
) {
    fun invoke() {
        // An unknown id does nothing and writes nothing.
        val group = changelogIndex.keysetName.findById(changelogItem) ?: return
        group.customName = itemVersion
        changelogIndex.keysetName.updateGroup(group)
    }
}
