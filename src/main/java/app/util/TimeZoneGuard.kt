package app.util

import android.content.Context
import android.util.Log
import app.ui.AppContext
import com.jakewharton.threetenabp.AndroidThreeTen
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.zone.ZoneRulesException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Defensive wrapper around ThreeTenABP initialization. If initialization fails
 * it is retried on demand, and zone resolution falls back to UTC to avoid
 * crashes during time conversion.
 */
object TimeZoneGuard {
    val LOCK = Any()
    val INITIALIZED = AtomicBoolean(false)

    fun initThreeTen(context: Context?) {
        // This is a lock-free fast path. The re-check inside the lock ensures only one thread runs
        // the init.
        if (INITIALIZED.get()) return

        // With no context, the guard is not marked initialized, so a later call retries.
        val safeContext = getSafeContext(context) ?: return

        synchronized(LOCK) {
            if (INITIALIZED.get()) return
            try {
                AndroidThreeTen.init(safeContext)
                INITIALIZED.set(true)
            } catch (t: Throwable) {
                // Left uninitialized so that a later call retries.
                Log.w("ThreeTenZoneGuard", "AndroidThreeTen.init failed, will retry lazily", t)
            }
        }
    }

    /** Resolves the system default zone with fallback to UTC; [zoneId] only labels the log message. */
    fun resolveZone(context: Context?, zoneId: String?): ZoneId {
        initThreeTen(context)
        val zone: ZoneId? = try {
            ZoneId.systemDefault()
        } catch (e: ZoneRulesException) {
            null
        } catch (t: Throwable) {
            Log.w("ThreeTenZoneGuard", "Zone resolution failed", t)
            null
        }
        if (zone != null) return zone
        Log.e("ThreeTenZoneGuard", "Unable to resolve time zone ($zoneId); falling back to UTC")
        return ZoneOffset.UTC
    }

    fun getSafeContext(context: Context?): Context? {
        return context?.applicationContext ?: try {
            AppContext.getAppContext()
        } catch (t: Throwable) {
            null
        }
    }

    @JvmStatic
    fun getSystemZone(context: Context?): ZoneId {
        val safeContext = getSafeContext(context)
        initThreeTen(safeContext)

        return try {
            ZoneId.systemDefault()
        } catch (e: ZoneRulesException) {
            // resolveZone retries the init and, if that still fails, returns ZoneOffset.UTC.
            resolveZone(safeContext, "systemDefault")
        } catch (t: Throwable) {
            Log.w("ThreeTenZoneGuard", "Zone resolution failed", t)
            resolveZone(safeContext, "systemDefault")
        }
    }
}
