package app.ui

/** Time-to-pixel scale of the guide timeline. */
object GuideUtils {
    /** Width of one hour of programmes (px); the guide sets it from its dimensions. */
    @JvmStatic
    var widthPerHour: Int = 600

    /** Width (px) of the span start..end (epoch ms). */
    @JvmStatic
    fun widthBetween(start: Long, end: Long): Int = ((end - start) * widthPerHour / 3_600_000L).toInt()
}
