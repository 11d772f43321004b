package app.ui

import android.content.Context

/** Entry point of the favourites manager under the name the My Wave options menu uses. */
object FavoriteManager {
    @JvmStatic
    fun getInstance(context: Context): FavoritesManager = FavoritesManager.getInstance(context)
}
