package app.customgroup

/** Result of a bulk toggle: how many items were added to or removed from the group. */
data class BulkToggleWorker(val count: Int, val action: ToggleAction)
