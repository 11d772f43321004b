package app.lookup;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * New empty list for a map key (kind 16: the episodes of a season while they are grouped).
 */
public final class ListFactory implements Function<Object, Object> {
    public final int kind;

    public ListFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        return new ArrayList<>();
    }
}
