package nb

/**
 * What one content update refreshes: the three catalogues, the EPG, and whether the favourites are
 * kept across the refresh. forceRefresh and manualTrigger mark an update the user started.
 */
class UpdateOptions(
    @JvmField val films: Boolean,
    @JvmField val series: Boolean,
    @JvmField val channels: Boolean,
    @JvmField val epg: Boolean,
    @JvmField val keepFavorites: Boolean,
    @JvmField val forceRefresh: Boolean = false,
    @JvmField val manualTrigger: Boolean = false,
)
