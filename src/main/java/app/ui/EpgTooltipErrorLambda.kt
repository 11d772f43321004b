/*
 * Shows a tooltip-options error toast when run as a coroutine block, but only while the EPG
 * fragment is still added and has a context.
 */
package app.ui

import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgTooltipErrorLambda(private val epgFragment: EpgFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (this.epgFragment.isAdded && this.epgFragment.context != null) {
            AppUtils.makeToastFromResource(this.epgFragment.requireContext(), R.string.error_tooltip_options, 0).show()
        }
    }
}
