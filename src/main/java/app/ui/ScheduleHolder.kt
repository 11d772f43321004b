package app.ui

/** The guide cell last clicked, for the screens opened from it. */
object ScheduleHolder {
    @JvmField
    var current: ChannelItem? = null
}
