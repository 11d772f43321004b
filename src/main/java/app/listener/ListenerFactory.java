package app.listener;

/** Wraps a provider so the object it builds is made once and then shared (double-checked). */
public final class ListenerFactory implements Listener {
    private static final Object UNSET = new Object();

    private volatile Listener delegate;
    private volatile Object instance = UNSET;

    private ListenerFactory(Listener delegate) {
        this.delegate = delegate;
    }

    public static Listener create(Listener delegate) {
        return delegate instanceof ListenerFactory ? delegate : new ListenerFactory(delegate);
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = delegate.get();
                    instance = result;
                    // The provider is not needed once its object exists.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
