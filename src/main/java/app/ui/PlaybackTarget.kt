package app.ui

import com.albevo.wave_iptv.ChaineTVEntity

/** The channel an action on a guide row aims at: data is the row's channel. */
class PlaybackTarget(@JvmField val data: ChaineTVEntity)
