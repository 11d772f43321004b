package app.auth

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.UserEntity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Profile locks: which profiles have an active PIN (parental_codes) and which were unlocked by
 * their PIN during this process. Database reads run on [executor]; callbacks come back on the
 * main thread through [handler].
 */
class ActiveUserResolver private constructor(ctx: Context) {

    /** Called on the main thread with the outcome of [verifyPin]. */
    fun interface PinCheckListener {
        fun onPinChecked(result: PinResult, matchedIds: Set<Long>)
    }

    @JvmField val context: Context = ctx.applicationContext
    @JvmField val handler: Handler = Handler(Looper.getMainLooper())
    @JvmField val primary: SharedPreferences = context.getSharedPreferences("profile_locks", Context.MODE_PRIVATE)
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Ids of profiles unlocked by PIN in this session; the other names are the same set. */
    @JvmField val sessionUserIds: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    @JvmField val resolvedIds: MutableSet<Long> = sessionUserIds
    @JvmField val entries: MutableSet<Long> = sessionUserIds
    @JvmField val items: MutableSet<Long> = sessionUserIds

    /** On the main thread, runs [block] on the executor and waits, so Room never sees it. */
    private fun <T> onWorker(fallback: T, block: () -> T): T {
        return try {
            if (Looper.myLooper() != Looper.getMainLooper()) block() else executor.submit<T> { block() }.get()
        } catch (e: Exception) {
            fallback
        }
    }

    private fun allUserIds(): List<Long> {
        val users = AppDatabase.getInstance(context)!!.getUserDao().getAllUsers() ?: return emptyList()
        return users.mapNotNull { (it as? UserEntity)?.userId }.filter { it > 0L }
    }

    /** A stored, non-blank and active code in parental_codes. */
    private fun pinActive(userId: Long): Boolean {
        val code = AppDatabase.getInstance(context)!!.getParentalCodeDao().getCode(userId) ?: return false
        val pin = code.pinCode
        return pin != null && pin.trim().isNotEmpty() && code.isActive
    }

    private fun pinUserIds(): Set<Long> = allUserIds().filter { pinActive(it) }.toSet()

    fun hasPin(userId: Long): Boolean {
        if (userId <= 0L) return false
        return onWorker(false) { pinActive(userId) }
    }

    /** A profile with a PIN that has not been unlocked in this session. */
    fun isLocked(userId: Long): Boolean = hasPin(userId) && !sessionUserIds.contains(userId)

    fun isRestricted(userId: Long): Boolean = hasPin(userId)

    /** Settings and playlist management ask for the PIN only when the Settings lock is on. */
    fun isProfileProtected(userId: Long): Boolean =
        primary.getBoolean("profile_pin_lock_settings", false) && isLocked(userId)

    /** No active profile yet, or the active one is still locked. */
    fun requiresProfileSelection(userId: Long): Boolean = userId <= 0L || isLocked(userId)

    /** Profiles that open without a PIN. */
    fun getUnlockedUserIds(): Set<Long> = onWorker(emptySet()) {
        val pins = pinUserIds()
        allUserIds().filter { !pins.contains(it) }.toSet()
    }

    /** Profiles protected by a PIN. */
    fun getSelectedIds(): Set<Long> = onWorker(emptySet()) { pinUserIds() }

    fun setUnlocked(userId: Long, unlocked: Boolean) {
        if (unlocked) sessionUserIds.add(userId) else sessionUserIds.remove(userId)
    }

    fun setActiveProfile(userId: Long, unlocked: Boolean) = setUnlocked(userId, unlocked)

    fun setActiveUser(userId: Long) = setUnlocked(userId, true)

    /** Runs [callback] on the main thread once pending database work is done. */
    fun checkPin(callback: Runnable) {
        executor.execute { handler.post(callback) }
    }

    fun requestAccess(callback: Runnable) = checkPin(callback)

    fun requestUnlock(callback: Runnable) = checkPin(callback)

    /**
     * Checks [pin] against the PIN of every profile in [profiles] (plain or SHA-256, as stored in
     * parental_codes). Each match is unlocked for this session.
     */
    fun verifyPin(profiles: List<*>, pin: String?, listener: PinCheckListener) {
        executor.execute {
            var result = PinResult.NOT_CONFIGURED
            val matched = HashSet<Long>()
            try {
                val dao = AppDatabase.getInstance(context)!!.getParentalCodeDao()
                val hashed = if (pin == null) null else sha256(pin)
                for (p in profiles) {
                    val userId = (p as? UserEntity)?.userId ?: continue
                    val code = dao.getCode(userId) ?: continue
                    val stored = code.pinCode
                    if (stored == null || stored.trim().isEmpty()) continue
                    if (!code.isActive) {
                        if (result == PinResult.NOT_CONFIGURED) result = PinResult.INACTIVE
                        continue
                    }
                    if (stored == pin || (hashed != null && stored.equals(hashed, ignoreCase = true))) {
                        matched.add(userId)
                    } else {
                        result = PinResult.INCORRECT
                    }
                }
                if (matched.isNotEmpty()) {
                    result = PinResult.NONE
                    sessionUserIds.addAll(matched)
                }
            } catch (e: Exception) {
                result = PinResult.ERROR
            }
            val outcome = result
            handler.post { listener.onPinChecked(outcome, matched) }
        }
    }

    companion object {
        /** Lowercase hex SHA-256 of the UTF-8 bytes: the form parental_codes stores. */
        @JvmStatic
        fun sha256(input: String): String {
            val hash = java.security.MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            return hash.joinToString("") { String.format("%02x", it) }
        }

        @Volatile
        private var instance: ActiveUserResolver? = null

        @JvmStatic
        fun getInstance(context: Context): ActiveUserResolver {
            return instance ?: synchronized(ActiveUserResolver::class.java) {
                instance ?: ActiveUserResolver(context).also { instance = it }
            }
        }

        @JvmStatic
        fun forActivity(context: Context): ActiveUserResolver = getInstance(context)

        @JvmStatic
        fun forContext(context: Context): ActiveUserResolver = getInstance(context)
    }
}
