/*
 * Supplies the platform long-press timeout, in milliseconds, as an Int-returning function.
 */
package app.ui

import android.view.ViewConfiguration

object LongPressTimeoutProvider : Function0<Int> {
    override fun invoke(): Int = ViewConfiguration.getLongPressTimeout()
}
