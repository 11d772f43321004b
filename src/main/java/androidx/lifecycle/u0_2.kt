package androidx.lifecycle

import android.view.View
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.albevo.wave_iptv.ProgramGuideFragment
import subtitles.OpenSubtitlesAuthStore
import tasks.CallableTask
import app.ui.ChannelGridAdapter
import java.io.File
import java.math.BigInteger
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function0

// Kinds 0 (SavedStateHandlesVM lookup), 4 (DataStore file registry) and 8 (Tink statement) read
// library internals and no project code builds them: dropped.
/**
 * Runs one of several small tasks, chosen by a, on the single argument b; b is cast to whatever
 * that task expects.
 */
class u0_2(@JvmField val b: Any?, @JvmField val a: Int) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * A bare supplier always selects task 7.
     */
    constructor(function: Function0<*>) : this(function as Lambda<*>, 7)

    /**
     * Any a not matched below, 12 or above, builds the database helper.
     */
    override fun invoke(): Any? = when (a) {
        1 -> { // packs the three values into one BigInteger, 32 bits apart
            val triple = b as Triple<*, *, *>
            // With values 1, 2 and 3 this gives (1 << 64) | (2 << 32) | 3.
            BigInteger.valueOf((triple.first as Number).toLong())
                .shiftLeft(32)
                .or(BigInteger.valueOf((triple.second as Number).toLong()))
                .shiftLeft(32)
                .or(BigInteger.valueOf((triple.third as Number).toLong()))
        }
        2 -> { // fade-in animation
            val adapter = b as ChannelGridAdapter
            android.view.animation.AnimationUtils.loadAnimation(
                adapter.context,
                android.R.anim.fade_in
            ).apply { duration = 300 }
        }
        3 -> { // fades the grid in, if there is one
            val fragment = b as ProgramGuideFragment
            val grid = fragment.getGridView()
            if (grid == null) null else {
                grid.visibility = View.VISIBLE
                with(grid) {
                    // Cancel first so a running fade cannot overwrite the reset alpha; yields null
                    // when the fragment has no grid.
                    this.animate().cancel()
                    this.alpha = 0f
                    this.animate().alpha(1f).setDuration(200).start()
                }
            }
        }
        5 -> { // preferences file, checked for its extension
            val produceFile = b as Function0<*>
            val file = produceFile.invoke() as java.io.File
            // Any other extension throws IllegalStateException; the accepted file is returned in
            // absolute form.
            when (file.extension) {
                "preferences_pb" -> file
                else -> error("File extension for file: $file does not match required extension for Preferences" +
                    " file: " + "preferences_pb")
            }.absoluteFile
        }
        6 -> {
            val migrations = b as List<*>
            migrations
        }
        7 -> {
            // An unverifiable peer yields an empty list instead of an exception; a supplier
            // returning null passes null through.
            val migrations = try {
                val supplier = b as Function0<*>
                supplier.invoke() as List<*>?
            } catch (cause: SSLPeerUnverifiedException) {
                emptyList<Any>()
            }
            migrations
        }
        9 -> {
            val store = b as OpenSubtitlesAuthStore
            val context = store.context
            var validatedPlainPrefs: android.content.SharedPreferences? = null
            // Always create a plain SharedPreferences fallback first
            validatedPlainPrefs = context.getSharedPreferences(
                "open_subtitles_auth",
                android.content.Context.MODE_PRIVATE
            )

            // Check if this is the main thread - if so, skip encrypted prefs to avoid ANR
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                // The plain preferences created above are returned unchanged on this path.
                android.util.Log.w("OpenSubtitlesAuthStore", "Creating encrypted preferences on main thread, using fallback to avoid ANR")
            } else {
                // On background thread, try encrypted prefs with a timeout
                val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
                // Building encrypted preferences runs on its own thread so the wait below can be
                // bounded.
                val future = executor.submit(CallableTask(store, 7))

                // Every failure below leaves the plain preferences in place, so a value is always
                // returned.
                try {
                    // Wait at most 900ms to prevent ANR
                    validatedPlainPrefs = future.get(900, java.util.concurrent.TimeUnit.MILLISECONDS) as android.content.SharedPreferences
                } catch (e: java.util.concurrent.TimeoutException) {
                    // Timeout - stick with fallback
                    android.util.Log.w("OpenSubtitlesAuthStore", "Timeout while creating encrypted preferences, falling back to regular", e)
                } catch (e: InterruptedException) {
                    // Interrupted - stick with fallback
                    Thread.currentThread().interrupt()
                    // The interrupt flag is restored so callers up the stack still see it.
                    android.util.Log.w("OpenSubtitlesAuthStore", "Interrupted while creating encrypted preferences, falling back to regular", e)
                } catch (e: java.util.concurrent.ExecutionException) {
                    // The encryption setup failed
                    // Log the specific error but continue with fallback
                    when (val cause = e.cause) {
                        is java.security.GeneralSecurityException -> {
                            android.util.Log.w("OpenSubtitlesAuthStore", "Failed to create encrypted preferences, falling back to regular", cause)
                        }
                        is java.io.IOException -> {
                            android.util.Log.w("OpenSubtitlesAuthStore", "Failed to create encrypted preferences, falling back to regular", cause)
                        }
                        else -> {
                            android.util.Log.w("OpenSubtitlesAuthStore", "Unexpected error creating encrypted preferences, falling back to regular", e)
                        }
                    }
                } finally {
                    // Ensure we always clean up the executor
                    if (!future.isDone) {
                        // A task still running after the timeout is interrupted rather than left
                        // working.
                        future.cancel(true)
                    }
                    // Shutting down here means no executor thread outlives the call.
                    executor.shutdownNow()
                }
            }

            // Return the validated preferences (could be encrypted or plain fallback)
            validatedPlainPrefs
        }
        10 -> { // empty array as long as the given one
            val elements = b as Array<*>
            // Each slot starts as null; the array's length matches the element count.
            arrayOfNulls<Any>(elements.size)
        }
        11 -> { // clientCertificates
            val session = b as SSLSession
            // Throws when the peer is not verified; a certificate that is not X.509 fails the cast.
            val certificates = session.peerCertificates
            certificates.map {
                it as X509Certificate
            }
        }
        else -> {
            // The framework helper places a named no-backup database in the no-backup directory
            // itself.
            val configuration = b as SupportSQLiteOpenHelper.Configuration
            FrameworkSQLiteOpenHelperFactory().create(configuration)
        }
    }
}
