package nb

/**
 * Content types of an update, in the order one update cycle processes them.
 */
enum class GroupRepository(@JvmField val label: String) {
    FILMS("films"),
    SERIES("series"),
    CHANNELS("channels"),
    EPG("epg");

    /** The type processed after this one, or null after EPG. */
    fun next(): GroupRepository? = entries.getOrNull(ordinal + 1)
}
