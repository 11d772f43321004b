package ui;

import java.util.function.Consumer;

/**
 * Reports the state of the favourites sync to the screen showing favourites (the guide attaches its
 * status message sink when it switches to Favorites).
 */
public final class FavoritesSync {
    private static volatile Consumer<String> statusSink;

    private FavoritesSync() {
    }

    public static void attach(Consumer<String> sink) {
        statusSink = sink;
    }

    public static void report(String message) {
        Consumer<String> sink = statusSink;
        if (sink != null) {
            sink.accept(message);
        }
    }
}
