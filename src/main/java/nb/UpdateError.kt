package nb

/**
 * Update event telling that the update could not start or failed; its text is the cause's message.
 */
class UpdateError(@JvmField val cause: UnknownError) : UpdateState(0, cause.message)
