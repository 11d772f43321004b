package app.ui;

import java.util.function.ToLongFunction;

/**
 * Extrait la valeur longue d'un {@link ChannelEntity}.
 */
public final class LongFieldExtractor implements ToLongFunction {
    @Override
    public final long applyAsLong(Object item) {
        // Non-ChannelEntity items throw ClassCastException.
        return ((ChannelEntity) item).sortKey;
    }
}
