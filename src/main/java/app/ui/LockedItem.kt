/*
 * Defines an item carrying a lock message, with equality based on the message alone.
 */
package app.ui

import androidx.leanback.widget.k1_2

/**
 * Special item representing a locked entry
 */
class LockedItem(val message: String) : k1_2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LockedItem) return false
        return message == other.message
    }

    /**
     * Hashing only the message keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        return "Locked(message=$message)"
    }
}
