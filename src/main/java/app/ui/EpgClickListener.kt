package app.ui

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.launch

import android.view.View
import androidx.media3.exoplayer.audio.m_2
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

/**
 * Click handler for EPG entries; [kind] selects which of the two branches runs.
 */
class EpgClickListener private constructor(
    private val kind: Int,
    private val value: Int,
    private val fragment: EpgFragment,
    private val startMillis: Long,
    private val endMillis: Long,
    private val ref: Any
) : View.OnClickListener {
    /**
     * Kind 0: the ref must be a BooleanRef. The onClick cast throws if the ref type does not match
     * the kind.
     */
    constructor(
        fragment: EpgFragment,
        startMillis: Long,
        endMillis: Long,
        epgSourceId: Int,
        isFirst: Ref.BooleanRef
    ) : this(0, epgSourceId, fragment, startMillis, endMillis, isFirst)

    /**
     * Kind 1: the ref must be an IntRef, and channelId is the fallback value.
     */
    constructor(
        epgSourceId: Ref.IntRef,
        channelId: Int,
        fragment: EpgFragment,
        startMillis: Long,
        endMillis: Long
    ) : this(1, channelId, fragment, startMillis, endMillis, epgSourceId)

    override fun onClick(view: View?) {
        if (kind == 0) {
            val epgSourceId = this.value
            val isFirst = (this.ref as Ref.BooleanRef).element
            val pos = EpgFragment.epgRequestCount
            val lifecycleScope = m_2.c(fragment, "getViewLifecycleOwner(...)")
            val dispatcher = Dispatchers.Default
            lifecycleScope.launch(Dispatchers.IO, block = EpgLoadBlock(fragment, isFirst, startMillis, endMillis, epgSourceId))
            // Popups are closed right after the launch, without waiting for the load.
            fragment.dismissPopups()
        } else {
            val epgSourceId = (this.ref as Ref.IntRef).element
            // A positive ref value wins over channelId. For example, ref 0 and channelId 7 give 7.
            val pos = if (epgSourceId > 0) epgSourceId else this.value
            val pos2 = EpgFragment.epgRequestCount
            // The load is launched only while attached with a context. Popups are dismissed either
            // way.
            if (fragment.isAdded && fragment.context != null) {
                val lifecycleScope = m_2.c(fragment, "getViewLifecycleOwner(...)")
                lifecycleScope.launch(block = EpgAssignmentLauncher(fragment, endMillis, startMillis, pos))
            }
            fragment.dismissPopups()
        }
    }
}
