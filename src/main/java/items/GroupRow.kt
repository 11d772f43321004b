package items

/**
 * One custom group as shown in a section list.
 */
data class GroupRow(val id: Long, val name: String, val count: Int, val accentColor: String?)
