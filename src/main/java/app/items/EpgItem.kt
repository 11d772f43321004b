package app.items

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity

/** Row of the EPG guide list: a channel and the programme shown for it (null when none). */
class EpgItem(@JvmField val channel: ChaineTVEntity, @JvmField val program: EPGEntity?)
