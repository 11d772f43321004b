/*
 * Merges restored state and saves it again for the saved-state handles that the lazy view model
 * holds. b() builds c from the older c plus whatever the registry hands back under a fixed key,
 * sets flag b and forces d. saveState() copies c, adds each handle's own bundle, then clears the
 * flag.
 */
package androidx.lifecycle

import android.os.Bundle
import savedstate.SavedStateProvider
import savedstate.SavedStateRegistry

class v0_2(
    savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateProvider {
    @JvmField
    var b: Boolean = false
    @JvmField
    var c: Bundle? = null
    @JvmField
    val a: SavedStateRegistry = savedStateRegistry
    @JvmField
    val d: Lazy<Any?> = lazy { viewModelStoreOwner.savedStateHandlesVM }

    override fun saveState(): Bundle {
        val bundle = Bundle()
        val restoredState = c
        if (restoredState != null) {
            bundle.putAll(restoredState)
        }
        for ((key, value) in (d.value as SavedStateHandlesVM).d) {
            val saver = value.e
            val currentBundle = saver.saveState()
            // Handles that report Bundle.EMPTY get no entry in the saved bundle.
            if (currentBundle != Bundle.EMPTY) {
                bundle.putBundle(key, currentBundle)
            }
        }
        b = false
        return bundle
    }

    fun b() {
        // After one merge, further calls do nothing until saveState() clears the flag.
        if (b) return
        val consumeRestoredStateForKey =
            a.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
        val newBundle = Bundle()

        val restoredState = c
        if (restoredState != null) {
            newBundle.putAll(restoredState)
        }

        // This is added after the older state, so its keys win on any clash.
        if (consumeRestoredStateForKey != null) {
            newBundle.putAll(consumeRestoredStateForKey)
        }
        c = newBundle
        b = true
        d.value as SavedStateHandlesVM // creates the view model
    }
}
