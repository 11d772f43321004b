package updates

import android.content.Context

/**
 * Progress sink of a content update (M3U, EPG): keeps the last step's message and percent in the
 * "IPTVPrefs" keys that the settings screens read while an update runs.
 */
class UpdateEngine(context: Context) {

    @JvmField
    val context: Context = context.applicationContext

    companion object {
        /** Stores message and percent (clamped to 0..100) as the running update's state. */
        @JvmStatic
        fun reportProgress(engine: UpdateEngine, message: String, percent: Int) {
            engine.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("last_update_status", message)
                .putInt("last_update_progress", percent.coerceIn(0, 100))
                .apply()
        }
    }
}
