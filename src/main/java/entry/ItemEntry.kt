package entry

/** One entry of a list handed to a long-press callback: the item shown and its adapter position. */
class ItemEntry(@JvmField val item: Any?, @JvmField val position: Int)
