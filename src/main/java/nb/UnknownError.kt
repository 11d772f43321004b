package nb

/**
 * Failure without a more precise category; only its message is known.
 */
class UnknownError(@JvmField val message: String) : SyncError
