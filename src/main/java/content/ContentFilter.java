package content;

import java.util.concurrent.ConcurrentHashMap;

/** Kind 0: resources a screen holds while visible (released by clear()). */
public final class ContentFilter {
    public final int kind;
    public final ConcurrentHashMap<Object, Object> entries = new ConcurrentHashMap<>();

    public ContentFilter(int kind) {
        this.kind = kind;
    }

    public void clear() {
        entries.clear();
    }
}
