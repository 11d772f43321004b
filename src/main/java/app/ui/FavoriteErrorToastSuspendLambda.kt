/*
 * Shows a short favorite-action error toast, returning early if the fragment is not added or lacks
 * a context, where requireContext would throw.
 */
package app.ui

import android.widget.Toast
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

internal suspend fun favoriteErrorToast(fragment: EpgFragment) {
    if (!fragment.isAdded ||
        fragment.context == null
    ) return

    val toast = AppUtils.makeToastFromResource(
        fragment.requireContext(),
        R.string.error_favorite_action,
        Toast.LENGTH_SHORT
    )
    toast.show()
}
