/*
 * Keeps the time zone for guide times as either "follow the system zone" or a fixed UTC offset in
 * minutes, loaded from the "IPTVPrefs" SharedPreferences and migrated from older formats there.
 * Every method taking a Context calls getPrefs first, because followSystem and offsetMinutes hold
 * stored values only after its first call. Timestamps are shifted by the gap between the chosen
 * offset and the system offset. Zone ids are resolved for the ThreeTen backport through
 * TimeZoneGuard.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.apollogroup.tvplayer.R
import org.threeten.bp.ZoneId as ThreeTenZoneId
import org.threeten.bp.zone.ZoneRulesException
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.CopyOnWriteArraySet

object EpgTimeZone {

    @JvmField
    var prefs: SharedPreferences? = null
    @JvmField
    var offsetMinutes: Int = 0
    @JvmField
    var followSystem: Boolean = true
    @JvmField
    val listeners: CopyOnWriteArraySet<GuideRefreshListener> = CopyOnWriteArraySet()

    @JvmStatic
    fun addListener(context: Context, listener: GuideRefreshListener) {
        val localPrefs = getPrefs(context)
        listeners.add(listener)
    }

    @JvmStatic
    fun toLocalMillis(context: Context, timestamp: Long): Long {
        // With the system at +60 and a fixed +120, delta is 60 and 3,600,000 ms are subtracted;
        // when following the system, delta is 0 and the timestamp comes back unchanged.
        val deltaMinutes = getOffsetDeltaMinutes(context)
        val deltaMillis = deltaMinutes * 60 * 1000L
        return timestamp - deltaMillis
    }

    @JvmStatic
    fun getOffsetDeltaMinutes(context: Context): Int {
        val localPrefs = getPrefs(context)
        val systemOffset = currentSystemOffsetMinutes()
        val targetOffset = if (followSystem) systemOffset else offsetMinutes
        return targetOffset - systemOffset
    }

    @JvmStatic
    fun getCurrentOffsetMinutes(context: Context): Int {
        val localPrefs = getPrefs(context)
        return if (followSystem) currentSystemOffsetMinutes() else offsetMinutes
    }

    @JvmStatic
    fun resolveZoneId(context: Context): ThreeTenZoneId {
        val localPrefs = getPrefs(context)
        // A fixed offset becomes a ZoneOffset with an id like "+02:00", or "Z" for zero; the
        // system zone keeps its region id.
        val zone = if (followSystem) ZoneId.systemDefault() else ZoneOffset.ofTotalSeconds(offsetMinutes * 60)
        val zoneId = zone.id
        val guardContext = TimeZoneGuard.getSafeContext(context)
        TimeZoneGuard.initThreeTen(guardContext)
        var resolved: ThreeTenZoneId? = null
        // The guard initialises ThreeTen before ZoneId.of runs. An unknown id is left null
        // silently and other failures are logged; in both cases TimeZoneGuard.resolveZone supplies
        // the result.
        try {
            resolved = ThreeTenZoneId.of(zoneId)
        } catch (_: ZoneRulesException) {
            // Unknown zone id: resolved by the guard below.
        } catch (t: Throwable) {
            Log.w("ThreeTenZoneGuard", "Zone resolution failed", t)
        }
        return resolved ?: TimeZoneGuard.resolveZone(guardContext, zoneId)
    }

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences {
        // Only the first call gets past here, so the change listener is registered and migration
        // runs once.
        prefs?.let { return it }
        val localPrefs = context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        prefs = localPrefs
        localPrefs.registerOnSharedPreferenceChangeListener(prefsListener)
        migratePrefs(localPrefs)
        return localPrefs
    }

    @JvmStatic
    fun currentSystemOffsetMinutes(): Int {
        val now = Instant.now()
        val offset = ZoneId.systemDefault().rules.getOffset(now)
        // The offset is taken at this instant, so daylight saving is included; a +05:30 zone gives
        // 330.
        return offset.totalSeconds / 60
    }

    /**
     * Converts legacy timezone settings to the offset/follow-system keys and loads the
     * current state from them.
     */
    @JvmStatic
    fun migratePrefs(localPrefs: SharedPreferences?) {
        if (localPrefs == null) return
        val systemOffset = currentSystemOffsetMinutes()

        // Oldest format stores a zone id. A blank id or "system" means follow the system. Any
        // other id is reduced to its current offset, and an id that fails to parse falls back to
        // the system offset. Removing the key means this branch runs only once.
        if (localPrefs.contains("epg_timezone_id")) {
            val storedId = localPrefs.getString("epg_timezone_id", null)
            val mappedOffset = if (storedId.isNullOrBlank() || storedId == "system") {
                systemOffset
            } else {
                try {
                    val zoneId = ZoneId.of(storedId)
                    val offset = zoneId.rules.getOffset(Instant.now())
                    offset.totalSeconds / 60
                } catch (_: Exception) {
                    systemOffset
                }
            }
            val follow = storedId.isNullOrBlank() || storedId == "system"
            localPrefs.edit()
                .putInt("epg_timezone_offset_minutes", mappedOffset)
                .putBoolean("epg_timezone_follow_system", follow)
                .remove("epg_timezone_id")
                .apply()
            offsetMinutes = mappedOffset.coerceIn(-720, 720)
            followSystem = localPrefs.getBoolean("epg_timezone_follow_system", true)
            return
        }

        // Nothing is stored yet, so the code follows the system without writing anything.
        if (!localPrefs.contains("epg_timezone_offset_minutes") && !localPrefs.contains("epg_timezone_follow_system")) {
            followSystem = true
            offsetMinutes = systemOffset
            return
        }

        // In the offset-only format the offset was relative to the system. A stored 0 means follow
        // the system; otherwise the value is added to the system offset, so system +60 and stored
        // 120 give a fixed +180.
        if (!localPrefs.contains("epg_timezone_follow_system") && localPrefs.contains("epg_timezone_offset_minutes")) {
            val legacyOffset = localPrefs.getInt("epg_timezone_offset_minutes", 0)
            val legacyFollow = legacyOffset == 0
            val mappedOffset = if (legacyFollow) systemOffset else (systemOffset + legacyOffset).coerceIn(-720, 720)
            localPrefs.edit()
                .putBoolean("epg_timezone_follow_system", legacyFollow)
                .putInt("epg_timezone_offset_minutes", mappedOffset)
                .apply()
            followSystem = legacyFollow
            offsetMinutes = mappedOffset
            return
        }

        followSystem = localPrefs.getBoolean("epg_timezone_follow_system", true)
        offsetMinutes = localPrefs.getInt("epg_timezone_offset_minutes", systemOffset).coerceIn(-720, 720)
        if (followSystem && !localPrefs.contains("epg_timezone_offset_minutes")) {
            offsetMinutes = systemOffset
        }
    }

    @JvmStatic
    fun formatOffsetLabel(offsetMinutes: Int, context: Context): String {
        val seconds = offsetMinutes * 60
        val offset = ZoneOffset.ofTotalSeconds(seconds)
        // ZoneOffset names zero "Z", so the label shows "+00:00" instead; 330 gives "+05:30".
        val raw = offset.id.replace("Z", "+00:00")
        return context.getString(R.string.prefs_timezone_offset_label_utc, raw)
    }

    @JvmField
    val prefsListener = EpgTimezonePreferenceListener()

    @JvmStatic
    fun refreshListeners() {
        if (followSystem) {
            currentSystemOffsetMinutes()
        }
        // An exception from one listener is dropped so that the remaining listeners are still
        // notified.
        for (listener in listeners) {
            try {
                listener.onTimeZoneChanged()
            } catch (_: Exception) {
            }
        }
    }
}
