/*
 * Mutable record: label, type and value start as empty strings, entries starts as an empty list,
 * and name starts null.
 */
package app.ui;

import java.util.ArrayList;

public final class TextRecord {

    public String name;
    public String label = "";
    public String type = "";
    public String value = "";
    public final ArrayList<String> entries = new ArrayList<>();

}
