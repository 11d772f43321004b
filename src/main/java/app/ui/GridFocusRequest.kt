package app.ui

import android.os.SystemClock

/** A request to focus a row of the guide grid, made at requestedAt (uptime ms). */
class GridFocusRequest(val position: Int, val requestedAt: Long = SystemClock.uptimeMillis()) {
    val startedAt: Long get() = requestedAt
}
