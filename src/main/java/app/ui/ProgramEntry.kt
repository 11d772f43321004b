package app.ui

/**
 * One cell of a channel's guide row: a programme, or a gap (no programme) between startTime and
 * endTime (epoch ms). program holds the row's programme data (a SimpleProgram), null for a gap.
 */
data class ProgramEntry(
    val id: Long,
    val startTime: Long,
    val endTime: Long,
    val isClickable: Boolean,
    val title: String?,
    val program: Any?,
    /** Logo of the entry's channel, when the row has one. */
    val logoUrl: String? = null,
    /** Group of the entry's channel, when the row has one. */
    val groupName: String? = null
) {
    val isGap: Boolean get() = program == null
    val startMillis: Long get() = startTime
    val endMillis: Long get() = endTime
    /** Guide rows are ordered by start time. */
    val sortKey: Long get() = startTime
    val description: String? get() = (program as? SimpleProgram)?.description
    val iconPath: String? get() = (program as? SimpleProgram)?.iconUrl
    val tvgId: String? get() = (program as? SimpleProgram)?.channel?.id
    /** Programme data of the cell (same as program). */
    val info: Any? get() = program
    val entryId: Long get() = id
}
