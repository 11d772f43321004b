package app.ui

import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate

/**
 * Programmes of one channel and day shown in the live player's programme list, the selected
 * position and the listener that receives the row clicks (VideoPlayerCallbacks).
 */
class ChannelDataSource(@JvmField var listener: Any?) {
    @JvmField
    val items = ArrayList<ChannelEntity>()
    @JvmField
    var day: LocalDate = LocalDate.now()
    @JvmField
    var position = RecyclerView.NO_POSITION

    val itemCount: Int
        get() = items.size

    fun getItemAt(position: Int): ChannelEntity = items[position]

    /** Whether the list shows today's programmes (only then can a row be live). */
    fun isCurrentDay(): Boolean = day == LocalDate.now()

    /** A view of the programme list, from which the enclosing RecyclerView is found. */
    @JvmField
    var anchorView: android.view.View? = null

    /** Main-thread handler the live-row refresh posts its list updates to. */
    @JvmField
    val handler = android.os.Handler(android.os.Looper.getMainLooper())
}
