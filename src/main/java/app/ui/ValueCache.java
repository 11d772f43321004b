/*
 * Holds a single static map that any code in the process can share.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

public abstract class ValueCache {
    public static Map cache = new HashMap();
}
