package app.util

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import java.util.Locale

object PlaybackDeviceQuirks {
    @JvmField
    @Volatile
    var workaroundApplied = false

    /**
     * Runs the setOutputSurface hot-swap probe synchronously (its result is cached per device
     * signature) and logs when it reports the hot-swap as unsafe.
     *
     * Device data not loaded       => false
     * Probe reports unsafe device  => true (snapshot flow)
     */
    @JvmStatic
    fun shouldUseSnapshotFlow(context: Context): Boolean {
        AppUtils.initDeviceType(context.applicationContext)
        // Until device data is loaded, every check reports no quirk and the probe is not run.
        if (!AppUtils.dataLoaded) return false

        // On the first call for a device signature, this runs the codec probe on the calling
        // thread.
        val probeResult = SurfaceHotSwapProbe.probeSync(context.applicationContext)
        if (!probeResult) {
            android.util.Log.w(
                "PlaybackDeviceQuirks",
                "Runtime probe indicates setOutputSurface hot-swap is unsafe; falling back to snapshot flow."
            )
        }
        return !probeResult
    }

    /**
     * Same decision as [shouldUseSnapshotFlow], without logging.
     */
    @JvmStatic
    fun needsSnapshotFlow(context: Context): Boolean {
        val appContext = context.applicationContext
        AppUtils.initDeviceType(appContext)
        if (!AppUtils.dataLoaded) return false

        return !SurfaceHotSwapProbe.probeSync(appContext)
    }

    @JvmStatic
    fun isNvidiaUnsafeStream(context: Context, streamTarget: String?): Boolean {
        AppUtils.initDeviceType(context.applicationContext)
        if (!AppUtils.dataLoaded) return false
        // Only applies to Android 11 (SDK 30).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R) return false

        // A null or empty target never matches.
        val target = streamTarget.toLowerOrEmpty()
        if (target.isEmpty()) return false
        // Any target carrying one of these path or query markers is excluded before the device
        // checks.
        if ("/movie/" in target || "/series/" in target) return false
        if ("/timeshift/" in target || "/catchup/" in target || "/replay/" in target) return false
        if ("timeshift=" in target || "catchup=" in target) return false
        // Both start= and duration= must be present for this exclusion.
        if ("start=" in target && "duration=" in target) return false

        val manufacturer = Build.MANUFACTURER.toLowerOrEmpty()
        val brand = Build.BRAND.toLowerOrEmpty()
        val model = Build.MODEL.toLowerOrEmpty()
        val device = Build.DEVICE.toLowerOrEmpty()
        val product = Build.PRODUCT.toLowerOrEmpty()

        // Substring tests on the lowercased build fields; any single match is enough.
        return manufacturer.contains("nvidia") ||
               brand.contains("nvidia") ||
               model.contains("shield") ||
               device.contains("foster") ||
               device.contains("darcy") ||
               product.contains("shield") ||
               product.contains("foster") ||
               product.contains("darcy")
    }

    /**
     * When the hot-swap probe reports the device as unsafe, forces MediaCodecVideoRenderer's
     * deviceNeedsSetOutputSurfaceWorkaround flag on through reflection.
     *
     * Because this uses reflection on an internal ExoPlayer type, we keep it wrapped in a
     * try/catch and only apply it once.
     */
    @JvmStatic
    fun applyOutputSurfaceWorkaround(context: Context) {
        val appContext = context.applicationContext
        AppUtils.initDeviceType(appContext)
        val unsafeDevice = if (!AppUtils.dataLoaded) false else !SurfaceHotSwapProbe.probeSync(appContext)
        // Checked once without the lock, then again inside it, so the fields are written at most
        // once.
        if (unsafeDevice && !workaroundApplied) {
            synchronized(this) {
                if (workaroundApplied) return
                try {
                    val evaluatedField = MediaCodecVideoRenderer::class.java
                        .getDeclaredField("evaluatedDeviceNeedsSetOutputSurfaceWorkaround")
                        .apply { isAccessible = true }
                    val currentField = MediaCodecVideoRenderer::class.java
                        .getDeclaredField("deviceNeedsSetOutputSurfaceWorkaround")
                        .apply { isAccessible = true }
                    // Static fields take a null receiver. Both lookups run before either write, so
                    // a failed lookup writes nothing and a later call retries.
                    evaluatedField.setBoolean(null, true)
                    currentField.setBoolean(null, true)
                    workaroundApplied = true
                } catch (t: Throwable) {
                    android.util.Log.w("PlaybackDeviceQuirks", "Unable to force codec surface switch workaround", t)
                }
            }
        }
    }

    @JvmStatic
    fun String?.toLowerOrEmpty(): String = this?.lowercase(Locale.US).orEmpty()
}
