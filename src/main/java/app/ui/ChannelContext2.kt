package app.ui

/**
 * Context of a channel card grid: the search results adapter whose database serves the channel's
 * group look-ups (repositories, an AppRepositories), and the long-press callback that receives the
 * pressed entry and its view (a (ItemEntry, View) -> Any? function).
 */
class ChannelContext2(
    @JvmField val repositories: Any?,
    @JvmField val callback: Any?,
)
