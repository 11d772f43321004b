/*
 * Decides whether a video decoder allows its output surface to be swapped while running, by trying
 * it, and remembers the answer per device signature. probeSync holds probeLock while checking
 * memory and then SharedPreferences. Only on a miss does it run runProbe on the calling thread and
 * store the result in both places. Stored results carry schema version 1 and the signature, so a
 * firmware or SDK change invalidates them.
 */
package app.util

import app.sync.StringUtils
import android.content.Context
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import app.concurrent.AppThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object SurfaceHotSwapProbe {
    private const val PREFS_NAME = "output_surface_hot_swap_probe"
    private const val KEY_SIGNATURE = "device_signature"
    private const val KEY_RESULT = "supports_swap"
    private const val KEY_VERSION = "schema_version"

    @JvmField
    val probeExecutor: ExecutorService = Executors.newSingleThreadExecutor(AppThreadFactory(2))
    /**
     * Trusted only while cachedSignature equals the current deviceSignature.
     */
    @JvmField
    @Volatile
    var cachedResult: Boolean? = null
    @JvmField
    @Volatile
    var cachedSignature: String? = null
    @JvmField
    val probeRunning = AtomicBoolean(false)
    @JvmField
    val probeLock = Any()

    @JvmStatic
    fun probeSync(context: Context): Boolean {
        val appContext = context.applicationContext
        // Concurrent callers wait for a single probe and then hit the memory cache; a failed probe
        // is cached as false, so it is not retried.
        return synchronized(probeLock) {
            getCachedResult(appContext) ?: run {
                val result = runProbe()
                val signature = deviceSignature()
                cachedSignature = signature
                cachedResult = result
                appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_SIGNATURE, signature)
                    .putInt(KEY_VERSION, 1)
                    .putBoolean(KEY_RESULT, result)
                    .apply()
                Log.i("HotSwapProbe", "Hot-swap probe (sync) finished: ${if (result) "supported" else "unsupported"} for $signature")
                result
            }
        }
    }

    @JvmStatic
    fun getCachedResult(context: Context): Boolean? {
        val signature = deviceSignature()
        val localResult = cachedResult
        val localSignature = cachedSignature
        // A memory hit requires the signature to still match; otherwise the value is read from
        // disk, and a disk hit refills memory. Null means neither cache holds a result.
        if (localResult != null && localSignature == signature) {
            return localResult
        }
        val diskResult = readPrefsResult(context.applicationContext)
        if (diskResult != null) {
            cachedSignature = signature
            cachedResult = diskResult
        }
        return diskResult
    }

    @JvmStatic
    fun readPrefsResult(context: Context): Boolean? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns null when nothing is stored, the schema is not 1, the signature differs (for
        // example after a system update changes INCREMENTAL), or the result key is missing.
        val storedSignature = prefs.getString(KEY_SIGNATURE, null) ?: return null
        val version = prefs.getInt(KEY_VERSION, 0)
        val signature = deviceSignature()
        if (version != 1 || storedSignature != signature) {
            return null
        }
        if (!prefs.contains(KEY_RESULT)) {
            return null
        }
        return prefs.getBoolean(KEY_RESULT, false)
    }

    /**
     * Runs a probe that creates an ImageReader-backed MediaCodec instance and swaps
     * the output surface to a second reader and back. Returns true when no step throws.
     */
    @JvmStatic
    fun runProbe(): Boolean {
        var codec: MediaCodec? = null
        var image1: ImageReader? = null
        var image2: ImageReader? = null
        return try {
            // A small 128x72 AVC decoder is enough, because no frames are fed; only configure,
            // start and two setOutputSurface calls are exercised.
            val mime = MediaFormat.MIMETYPE_VIDEO_AVC
            val format = MediaFormat.createVideoFormat(mime, 128, 72).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            }
            val codecName = MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format)
            // When findDecoderForFormat finds no match, createDecoderByType picks a decoder by
            // MIME type, and it throws if none exists.
            val localCodec = if (codecName != null) {
                MediaCodec.createByCodecName(codecName)
            } else {
                MediaCodec.createDecoderByType(mime)
            }
            codec = localCodec

            val firstReader = ImageReader.newInstance(128, 72, android.graphics.PixelFormat.RGBA_8888, 2)
            image1 = firstReader
            val secondReader = ImageReader.newInstance(128, 72, android.graphics.PixelFormat.RGBA_8888, 2)
            image2 = secondReader

            localCodec.configure(format, firstReader.surface, null, 0)
            localCodec.start()
            localCodec.setOutputSurface(secondReader.surface)
            // Swapping back to the first reader tests both directions.
            localCodec.setOutputSurface(firstReader.surface)

            Log.i("HotSwapProbe", "Hot-swap probe succeeded on ${android.os.Build.MODEL}")
            true
        } catch (t: Throwable) {
            Log.w("HotSwapProbe", "Hot-swap probe failed on ${android.os.Build.MODEL}", t)
            false
        } finally {
            // Each cleanup step runs separately, so one that throws does not skip the others.
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
            runCatching { image1?.close() }
            runCatching { image2?.close() }
        }
    }

    /**
     * Signature of the device and its firmware; stored probe results are only reused for
     * the same signature.
     */
    @JvmStatic
    fun deviceSignature(): String {
        val brand = Build.BRAND ?: "unknown"
        val device = Build.DEVICE ?: "unknown"
        val model = Build.MODEL ?: "unknown"
        val sdkInt = Build.VERSION.SDK_INT
        // From Android 12 (S) the SoC maker and model are joined with "_"; older releases use
        // Build.HARDWARE.
        val soc = if (sdkInt >= Build.VERSION_CODES.S) {
            StringUtils.concat(Build.SOC_MANUFACTURER, "_", Build.SOC_MODEL)
        } else {
            Build.HARDWARE ?: "unknown"
        }
        val incremental = Build.VERSION.INCREMENTAL ?: Build.DISPLAY ?: "unknown"
        // The parts are joined as brand|device|model|soc|sdk|incremental, for example
        // "b|d|m|s|31|i".
        return StringUtils.appendAndBuild(
            StringUtils.builderOf(brand, "|", device, "|", model).append("|").append(soc).append("|").append(sdkInt),
            "|",
            incremental
        )
    }
}
