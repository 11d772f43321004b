package remote

import android.view.KeyEvent

/** Remote-control keys that can be given an action in the key mapping settings. */
enum class RemoteKey(val keyCode: Int) {
    RED(KeyEvent.KEYCODE_PROG_RED),
    GREEN(KeyEvent.KEYCODE_PROG_GREEN),
    YELLOW(KeyEvent.KEYCODE_PROG_YELLOW),
    BLUE(KeyEvent.KEYCODE_PROG_BLUE),
    GUIDE(KeyEvent.KEYCODE_GUIDE),
    INFO(KeyEvent.KEYCODE_INFO),
    CHANNEL_UP(KeyEvent.KEYCODE_CHANNEL_UP),
    CHANNEL_DOWN(KeyEvent.KEYCODE_CHANNEL_DOWN),
    MENU(KeyEvent.KEYCODE_MENU);

    companion object {
        @JvmStatic
        fun fromKeyCode(keyCode: Int): RemoteKey? = entries.firstOrNull { it.keyCode == keyCode }
    }
}
