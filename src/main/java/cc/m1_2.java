package cc;

import java.util.ArrayList;

/** Builder of HTTP headers: names and values alternate in `b`. */
public final class m1_2 {
    public final ArrayList<String> b = new ArrayList<>(20);

    /** Adds a header line; the value is trimmed. */
    public m1_2 a(String name, String value) {
        b.add(name);
        b.add(value.trim());
        return this;
    }
}
