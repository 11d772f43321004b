/*
 * Data for one EPG source: url, label and tag default to empty, name to null.
 */
package app.ui2;

import java.util.ArrayList;

public final class EpgSourceEntry {
    public  String url= "";
    public  String label = "";
    public  String name;
    public  String tag = "";
    public final ArrayList items = new ArrayList<>();
}
