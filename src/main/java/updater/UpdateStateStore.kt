package updater

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import sync.SyncState

/**
 * Holds the latest update snapshot; [flow] replays it to every new collector.
 */
class UpdateStateStore {
    private val mutable = MutableStateFlow(SyncState())
    val flow: StateFlow<SyncState> = mutable

    fun current(): SyncState = mutable.value

    fun publish(state: SyncState) {
        mutable.value = state
    }
}
