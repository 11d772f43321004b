package dispatch;

import java.util.ArrayList;

import app.registry.RegistryEntry;
import handle.Handle;

/** Creates and keeps the registry's schedulers in registration order. */
public final class Dispatcher {
    public static final ArrayList<Handle> registered = new ArrayList<>();

    private Dispatcher() {
    }

    public static synchronized Handle register(RegistryEntry entry) {
        Handle handle = entry.create();
        registered.add(handle);
        return handle;
    }
}
