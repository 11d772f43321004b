/*
 * Handles keys that no view consumed. A fresh press is turned into a remote action through the
 * saved mappings and offered to the visible EPG. A held Back key goes to the long-press handler.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment
import remote.KeyMappings
import remote.RemoteKey

class EpgKeyListener(private val fragment: EpgFragment) : androidx.core.view.ViewCompat.OnUnhandledKeyEventListenerCompat {
    override fun onUnhandledKeyEvent(v: android.view.View, event: android.view.KeyEvent): Boolean {
        // Leaving early when the fragment is detached keeps requireContext below from throwing.
        if (!fragment.isAdded || fragment.context == null) {return false}
        // A repeatCount of 0 limits mapping to the first press, so holding a key does not fire the
        // action again.
        if (event.action == android.view.KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            val ctx = fragment.requireContext()
            val key = RemoteKey.fromKeyCode(event.keyCode)
            val action = if (key == null) null else KeyMappings.load(ctx)[key]
            if (action != null && fragment.isEpgVisible() && fragment.handleEpgMappedAction(action)) {return true}
        }
        // This is reached only if no mapped action consumed the event; a repeatCount of 1 or more
        // means Back is being held.
        if (event.keyCode == android.view.KeyEvent.KEYCODE_BACK &&
            event.action == android.view.KeyEvent.ACTION_DOWN && event.repeatCount >= 1) {return fragment.handleBackLongPress(event)}
        return false
    }
}
