package remote

import android.content.Context

/** Actions given to remote keys in Settings (IPTVPrefs "remote_key_<KEY>" = action name). */
object KeyMappings {
    @JvmStatic
    fun load(context: Context): Map<RemoteKey, String> {
        val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val result = LinkedHashMap<RemoteKey, String>()
        for (key in RemoteKey.entries) {
            val action = prefs.getString("remote_key_" + key.name, null)
            if (!action.isNullOrEmpty()) result[key] = action
        }
        return result
    }
}
