package app.ui;

import java.util.HashMap;

public final class DefaultHeaders extends HashMap<String, String> {
    /**
     * Every map starts with these two headers. Callers may overwrite either one with put.
     */
    public DefaultHeaders() {
        super();
        String accept = "*/*";
        this.put("Accept", accept);
        String keepAlive = "keep-alive";
        this.put("Connection", keepAlive);
    }
}
