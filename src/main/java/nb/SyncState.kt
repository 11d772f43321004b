package nb

/** Phase of a content synchronisation. */
enum class SyncStatus { IDLE, RUNNING, COMPLETED, ERROR }

/** Why a synchronisation failed. */
sealed interface SyncError

class NetworkError(@JvmField val cause: Throwable?) : SyncError

class DatabaseError2(@JvmField val cause: Throwable?) : SyncError

class AuthError(@JvmField val cause: Throwable?) : SyncError

/** What the guide shows of a synchronisation: running, its phase and, after a failure, the error. */
data class SyncState(
    @JvmField val isLoading: Boolean,
    @JvmField val status: SyncStatus,
    @JvmField val error: SyncError?,
)
