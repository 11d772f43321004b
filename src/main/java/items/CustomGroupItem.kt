package items

/**
 * One content tile of the custom group library; isSelected tells whether it is in the selected group.
 */
data class CustomGroupItem(
    val id: Long,
    val title: String?,
    val subtitle: String?,
    val meta: String?,
    val imageUrl: String?,
    val playlistId: Long,
    val type: String,
    val original: Any?,
    val isSelected: Boolean,
    val groupName: String?
)
