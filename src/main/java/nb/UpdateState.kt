package nb

/**
 * One progress event of a content update: the percentage reached and the status text shown.
 */
open class UpdateState(
    @JvmField val progress: Int,
    @JvmField val message: String?,
)
