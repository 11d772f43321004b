package app.ui

import com.albevo.wave_iptv.VideoPlayerActivity

/**
 * Related content panel of the VOD player: the episodes of the playing series, shown in the
 * activity's episodeList with its episodeAdapter. Focus and scroll steps of the panel are posted
 * with it (DelayedAction kind 20, MultiActionRunnable kind 23).
 */
class RelatedContentController(@JvmField val activity: VideoPlayerActivity)
