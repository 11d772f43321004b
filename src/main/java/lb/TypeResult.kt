package lb

/**
 * Outcome of one content type of an update: the type is done, the whole update is done, the type
 * should be retried later, or it failed for good.
 */
enum class TypeResult {
    TYPE_DONE,
    ALL_DONE,
    RETRY,
    CRITICAL,
}
