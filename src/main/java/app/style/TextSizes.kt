package app.style

import app.util.TextSize

/** Base text sizes (sp) of the UI roles, before the user's text scale. */
object TextSizes {
    /** Title of a guide cell: 14 sp, 13 sp for the small setting. */
    @JvmStatic
    fun titleSize(size: TextSize): Float = if (size == TextSize.SMALL) 13f else 14f
}
