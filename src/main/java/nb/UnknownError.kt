package nb

/**
 * Failure without a more precise category: its message, and whether trying again may help.
 */
class UnknownError @JvmOverloads constructor(
    val message: String,
    val isRetryable: Boolean = true,
)
 * Failure without a more precise category; only its message is known.
 */
class UnknownError(@JvmField val message: String) : SyncError
