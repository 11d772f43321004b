package handles;

import disposal.Handle;

/** Puts a new handle into a serial slot; a slot already cancelled cancels the newcomer. */
public final class HandleSwap {
    private HandleSwap() {
    }

    public static boolean replace(SerialHandle slot, Handle next) {
        slot.set(next);
        if (slot.isCancelled()) {
            if (next != null) next.dispose();
            return false;
        }
        return true;
    }
}
