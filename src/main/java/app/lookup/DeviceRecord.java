package app.lookup;

import java.util.ArrayList;

/**
 * Mutable holder with no validation; the list fields are raw, untyped ArrayLists.
 */
public final class DeviceRecord {
    public String url;
    public String title;
    public String subtitle;
    public String logoUrl;
    public long lastModified;
    public ArrayList items;
    public ArrayList tags;
    public int index;
    public int position;
    public int count;
    public int total;
}
