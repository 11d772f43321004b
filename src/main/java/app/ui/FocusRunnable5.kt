/*
 * Moves focus to the playlist item whose id matches the target, or to position 0 when none
 * matches. If that position has no laid-out view, the first child of the RecyclerView gets focus.
 * The two branches of run reach the same result by different scans.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.entity.PlaylistEntity

// Donne le focus à l'élément de la playlist ciblée, sinon au premier enfant de la liste
class PlaylistFocusRunnable private constructor(
    val mode: Int,
    val playlists: List<PlaylistEntity>,
    val targetPlaylistId: Long,
    val recyclerView: RecyclerView
) : Runnable {

  /**
   * Putting the target id before the RecyclerView selects mode 1.
   */
  constructor(playlists: List<PlaylistEntity>, targetPlaylistId: Long, recyclerView: RecyclerView) :
      this(1, playlists, targetPlaylistId, recyclerView)

  /**
   * Putting the RecyclerView before the target id selects mode 0.
   */
  constructor(playlists: List<PlaylistEntity>, recyclerView: RecyclerView, targetPlaylistId: Long) :
      this(0, playlists, targetPlaylistId, recyclerView)

  override fun run() {
    when (mode) {
      0 -> {
        val index = playlists.indexOfFirst { it.playlistId == targetPlaylistId }
        // Example: with no matching playlist, indexOfFirst gives -1, so position 0 is tried.
        val holder = recyclerView.findViewHolderForAdapterPosition(if (index < 0) 0 else index)
        if (holder?.itemView != null) {
          holder.itemView.requestFocus()
        } else if (recyclerView.childCount > 0) {
          // The holder is null when the position is not laid out, so the first visible child takes
          // focus.
          recyclerView.getChildAt(0).requestFocus()
        }
      }
      else -> {
        var index = 0
        // This is a linear scan in which running off the end resets the index. Example: three
        // playlists with no match end with position 0.
        while (true) {
          if (index >= playlists.size) {
            index = 0
            break
          }
          if (playlists[index].playlistId == targetPlaylistId) {
            break
          }
          index++
        }
        val holder = recyclerView.findViewHolderForAdapterPosition(index)
        val itemView = holder?.itemView
        if (itemView != null) {
          itemView.requestFocus()
          return
        }
        if (recyclerView.childCount > 0) {
          recyclerView.getChildAt(0).requestFocus()
        }
      }
    }
  }
}
