package app.ui;

/** Holder of the list state a deferred focus update (ScrollRunnable) works on. */
public final class CachedRate {
    public final Object target;

    public CachedRate(Object target) {
        this.target = target;
    }
}
