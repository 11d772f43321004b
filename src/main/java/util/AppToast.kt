package util

import android.content.Context
import android.widget.Toast

/**
 * Toasts of the custom group screens, always built on the application context.
 */
object AppToast {
    @JvmStatic
    fun makeText(context: Context, message: CharSequence, duration: Int): Toast =
        Toast.makeText(context.applicationContext, message, duration)
}
