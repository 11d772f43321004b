package u4;

import java.util.HashMap;
import java.util.Map;

/** Options of one image load (decode format, sizes ...), by key. */
public final class k_2 {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public k_2 set(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
