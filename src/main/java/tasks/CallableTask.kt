package tasks

import subtitles.OpenSubtitlesAuthStore
import java.util.concurrent.Callable

/** A Callable whose work is chosen by kind, run on the given target. */
class CallableTask(@JvmField val target: Any?, @JvmField val kind: Int) : Callable<Any?> {

    override fun call(): Any? = when (kind) {
        // builds the encrypted OpenSubtitles preferences off the main thread
        7 -> (target as OpenSubtitlesAuthStore).createEncryptedPreferences()
        else -> throw IllegalArgumentException("CallableTask: unknown kind $kind")
    }
}
