/*
 * Holds FilterState items with a last id and index, both starting at -1, and three millisecond
 * timestamps starting at 0.
 */
package app.ui;

import java.util.ArrayList;

public final class ListState {
    public long lastId;
    public int index;
    public final ArrayList<FilterState> items;
    public long updatedMillis;
    public long startMillis;
    public long endMillis;

    public ListState() {
        this.lastId = -1L;
        this.items = new ArrayList<>();
        this.index = -1;
    }
}
