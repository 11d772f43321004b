package app.lookup;

import java.io.Serializable;

/**
 * Mutable holder; the fields are loosely typed as Object, Comparable and Serializable.
 */
public final class MixedRecord {
    public boolean enabled;
    public String name;
    public String label;
    public Object payload;
    public Comparable rank;
    public Serializable extra;
}
