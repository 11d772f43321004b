package app.util;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Thread-safe state holder for the active update pipeline. Ensures that only one update mode is
 * allowed to run at a time across the entire application.
 */
public abstract class UpdateModeState {

    public static final AtomicReference<UpdateMode> currentMode =
            new AtomicReference<>(UpdateMode.NONE);

    /**
     * @return The currently active update mode.
     */
    @NonNull
    public static UpdateMode getMode() {
        return currentMode.get();
    }

    /**
     * Succeeds only when moving from NONE to a real mode. A held lock, even by the same mode,
     * returns false, so acquiring is not reentrant.
     */
    public static boolean tryAcquire(@NonNull UpdateMode requestedMode) {
        if (requestedMode == UpdateMode.NONE) return false;
        while (true) {
            UpdateMode current = currentMode.get();
            if (current != UpdateMode.NONE) return false;
            if (currentMode.compareAndSet(UpdateMode.NONE, requestedMode)) return true;
        }
    }

    /**
     * Releases only while the caller's own mode holds the lock, so one pipeline cannot clear
     * another's.
     */
    public static void clearMode(@NonNull UpdateMode expectedMode) {
        if (expectedMode == UpdateMode.NONE) return;
        while (true) {
            if (currentMode.compareAndSet(expectedMode, UpdateMode.NONE)) return;
            if (currentMode.get() != expectedMode) {
                // If the mode has already changed, exit quietly.
                return;
            }
        }
    }

}
