/*
 * Keeps one shared handle on the IPTVPrefs settings file; getInstance builds it on the first call,
 * and every later call returns that same store.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences

/** The app's settings file (IPTVPrefs), one instance per process. */
class PreferenceStore private constructor(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

    companion object {
        @Volatile
        private var instance: PreferenceStore? = null

        @JvmStatic
        fun getInstance(context: Context): PreferenceStore =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a store; only the application context is kept.
                instance ?: PreferenceStore(context.applicationContext).also { instance = it }
            }
    }
}
