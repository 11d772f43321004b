package app.util

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import java.io.File

/**
 * Time-gated background cleanup of the app's cache directory:
 *  - The Glide disk cache is cleared once it grows past ~220 MB, or when 3 days
 *    have passed since the last clear.
 *  - `cacheDir/epg_cache`, stale EPG XML files in `cacheDir` and leftover
 *    backup/restore temp folders are swept at most every 6 hours.
 *
 * Each step records its last run in SharedPreferences. All of this is blocking
 * file IO, and clearing the Glide cache must not run on the main thread.
 */
object StorageMaintenance {

    val SWEEP_INTERVAL_MS = java.util.concurrent.TimeUnit.HOURS.toMillis(6)
    val GLIDE_CLEAR_INTERVAL_MS = java.util.concurrent.TimeUnit.DAYS.toMillis(3)
    /**
     * 220 × 1024 × 1024 = 230,686,720 bytes.
     */
    const val GLIDE_CACHE_LIMIT_BYTES = 220L * 1024L * 1024L // ~220 MB watermark

    // Maximum ages of `epg_cache` entries and of loose EPG XML files.
    val EPG_DIR_MAX_AGE_MS = java.util.concurrent.TimeUnit.HOURS.toMillis(6)
    val EPG_XML_MAX_AGE_MS = java.util.concurrent.TimeUnit.HOURS.toMillis(2)

    /** Deletes a temp folder and everything in it (best-effort). */
    fun deleteTree(file: File) {
        if (!file.exists()) return
        file.listFiles()?.forEach { child ->
            deleteRecursive(child)
        }
        // delete() fails on a directory that still has entries, so anything left is deferred to
        // process exit.
        if (!file.delete()) file.deleteOnExit()
    }

    /** Deletes a file, or a directory with its contents; what can't be deleted now is deleted on exit. */
    fun deleteRecursive(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { child ->
                deleteRecursive(child)
            }
        }
        if (!file.delete()) file.deleteOnExit()
    }

    fun sizeOf(dir: File): Long {
        if (!dir.exists()) return 0L
        if (dir.isFile) return dir.length()
        // A null listFiles() (an IO error) counts as 0 bytes rather than failing.
        return dir.listFiles()?.sumOf { sizeOf(it) } ?: 0L
    }

    /**
     * Clear the Glide disk cache when it exceeds [GLIDE_CACHE_LIMIT_BYTES] or when
     * more than [GLIDE_CLEAR_INTERVAL_MS] has passed since the last clear.
     * Must run on a background thread.
     */
    fun clearGlideCacheIfDue(context: Context) {
        val prefs = context.getSharedPreferences("StorageMaintenancePrefs", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val last = prefs.getLong("last_glide_clear", 0L)

        // Glide's default disk cache folder, created if missing.
        val cacheDir = context.cacheDir
        var glideCacheDir: File? = null
        if (cacheDir != null) {
            val dir = File(cacheDir, "image_manager_disk_cache")
            // mkdirs() here creates the folder as a side effect of measuring it.
            if (dir.isDirectory || dir.mkdirs()) glideCacheDir = dir
        } else if (Log.isLoggable("Glide", Log.ERROR)) {
            Log.e("Glide", "default disk cache dir is null")
        }

        val cacheSize = if (glideCacheDir != null) sizeOf(glideCacheDir) else 0L
        // Clears when either the size limit or the interval is exceeded. Since `last` defaults to
        // 0, the first call always clears.
        if (cacheSize <= GLIDE_CACHE_LIMIT_BYTES && now - last <= GLIDE_CLEAR_INTERVAL_MS) return

        Glide.get(context).clearDiskCache()
        prefs.edit().putLong("last_glide_clear", now).apply()
        // Integer division floors the size: 230,686,720 / 1,048,576 = 220.
        Log.i("StorageMaintenance", "Glide disk cache cleared (size=${cacheSize / (1024 * 1024)} MB)")
    }

    /**
     * Cleanup of `cacheDir/epg_cache`, old EPG XML files in `cacheDir` and leftover
     * backup/restore temp folders, run at most every [SWEEP_INTERVAL_MS].
     */
    fun sweepEpgCache(context: Context) {
        val prefs = context.getSharedPreferences("StorageMaintenancePrefs", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val last = prefs.getLong("last_sweep", 0L)
        // If the clock moved back, the difference is negative and the sweep is skipped until the
        // clock catches up.
        if (now - last < SWEEP_INTERVAL_MS) return
        // The timestamp is saved before sweeping, so a sweep that throws partway still waits a
        // full interval before it runs again.
        prefs.edit().putLong("last_sweep", now).apply()

        // 1) epg_cache/ — entries older than 6 h.
        val epgCache = File(context.cacheDir, "epg_cache")
        if (epgCache.exists() && epgCache.isDirectory) {
            epgCache.listFiles()?.forEach { child ->
                val age = System.currentTimeMillis() - child.lastModified()
                // Age is measured against the current time for each file, not against `now`.
                if (age > EPG_DIR_MAX_AGE_MS && !child.delete()) child.deleteOnExit()
            }
        }

        // 2) cacheDir/epg_*.xml — EPG XML files older than 2 h.
        //    Glide's own folders are excluded by the file check and the pattern.
        val xmlPattern = Regex("(?i)^(epg_|epg_cache_|iptv_org_epg_).+\\.xml$")
        context.cacheDir.listFiles()?.forEach { child ->
            if (!child.isFile) return@forEach
            val n = child.name
            // With ^ and $ anchors, containsMatchIn acts as a full match. It is case-insensitive
            // and needs at least one character after the prefix: "EPG_x.XML" matches, "epg_.xml"
            // does not.
            if (!xmlPattern.containsMatchIn(n)) return@forEach
            val age = System.currentTimeMillis() - child.lastModified()
            if (age > EPG_XML_MAX_AGE_MS && !child.delete()) child.deleteOnExit()
        }

        // 3) backup_tmp/ & restore_tmp/ — leftovers of backup / restore.
        deleteTree(File(context.cacheDir, "backup_tmp"))
        deleteTree(File(context.cacheDir, "restore_tmp"))
    }

    /** Runs the Glide cache check and the cache sweep; each step is best-effort. */
    fun runMaintenance(context: Context) {
        try {
            clearGlideCacheIfDue(context)
        } catch (e: Exception) {
            Log.w("StorageMaintenance", "Glide cache maintenance failed", e)
        }
        try {
            sweepEpgCache(context)
        } catch (e: Exception) {
            Log.w("StorageMaintenance", "Cache sweep failed", e)
        }
    }

    /** Memory trim requested by the application under memory pressure. */
    fun trim(reason: String) {
        Log.i("StorageMaintenance", "Memory trim [$reason]")
        System.gc()
    }
}
