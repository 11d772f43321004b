package app.customgroup

/**
 * One entry of the group colour palette: its colour (null for "no colour") and its label.
 */
open class PaletteOption(val colorHex: String?, val labelRes: Int)
