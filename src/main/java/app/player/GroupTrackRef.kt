package app.player

import androidx.media3.common.Format
import androidx.media3.common.Tracks

/** One audio format offered in the player's track dialog, with the track group it belongs to. */
data class GroupTrackRef(val first: Format?, val second: Tracks.Group?)
