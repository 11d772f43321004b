/*
 * Installs a CheckRunnable built from the context into the shared AppState.initializer slot, at
 * most once per process. Later calls return without doing anything. It throws
 * IllegalStateException if AppState already reports initialized or if another initializer already
 * fills the slot.
 */
package app.init;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.state.AppState;

/** Installs the app initializer once; fails when another initializer is already in place. */
public abstract class AppInitializer {

    public static final AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize(Context context) {
        // getAndSet lets only the first caller continue, even when several threads call at once;
        // every later call returns here.
        if (initialized.getAndSet(true)) {
            return;
        }
        CheckRunnable initializer = new CheckRunnable(context);
        if (AppState.initialized.get()) {
            throw new IllegalStateException("Already initialized");
        }
        AtomicReference initializerRef = AppState.initializer;
        do {
            if (initializerRef.compareAndSet(null, initializer)) {
                return;
            }
        } while (initializerRef.get() == null);
        throw new IllegalStateException("Initializer was already set, possibly with a default during initialization");
    }
}
