package subtitles

import android.content.Context
import android.content.SharedPreferences

/** Holds the OpenSubtitles login (token, user) in the app's private preferences. */
class OpenSubtitlesAuthStore(@JvmField val context: Context) {

    /**
     * The preferences file meant for the encrypted copy of the login. androidx.security-crypto is
     * not on the class path, so the file is a private (unencrypted) preferences file of its own.
     */
    fun createEncryptedPreferences(): SharedPreferences =
        context.getSharedPreferences("open_subtitles_auth_secure", Context.MODE_PRIVATE)
}
