package app.state;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Process-wide start-up state: the installed initializer and whether it has run. */
public final class AppState {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicReference<Object> initializer = new AtomicReference<>();

    private AppState() {
    }
}
