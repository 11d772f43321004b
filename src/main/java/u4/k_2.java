package u4;

import java.util.HashMap;
import java.util.Map;

/** Options of one load, by name. */
public final class k_2 {
    private final Map<String, Object> values = new HashMap<>();

    /** The value set for key, or fallback when none is set. */
    public Object a(String key, Object fallback) {
        Object value = values.get(key);
        return value != null ? value : fallback;
    }

    /** Sets the value for key and returns these options. */
    public k_2 b(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
