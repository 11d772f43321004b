package app.ui;

import java.util.function.ToLongFunction;

/**
 * Extrait le début (startMs) d'un {@link ChannelEntity}, clé de tri de la liste.
 */
public final class LongFieldExtractor implements ToLongFunction {
    @Override
    public final long applyAsLong(Object item) {
        // Non-ChannelEntity items throw ClassCastException.
        return ((ChannelEntity) item).startMs;
    }
}
