package app.ui;

import java.util.function.Predicate;

/** Kind 0: keeps keys that are set (not null, not blank). */
public final class ItemFilter implements Predicate<Object> {
    public final int kind;

    public ItemFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            case 0:
                return value != null && !value.toString().trim().isEmpty();
            default:
                return value != null;
        }
    }
}
