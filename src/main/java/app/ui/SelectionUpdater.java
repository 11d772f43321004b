/*
 * Applies a value to a list item only while the grid's selection still matches the id and index
 * captured at creation.
 */
package app.ui;

public final class SelectionUpdater implements ItemBinder {
    public final GridState target;
    public final long      id;
    public final int       index;
    public final int       value;

    public SelectionUpdater(GridState target, long id, int index, int value) {
        this.target = target;
        this.id     = id;
        this.index  = index;
        this.value  = value;
    }
    @Override
    public void applyTo(ListItemState thiz){
        // Both must match: with id 42 and index 3 captured, a selection moved to index 4 leaves
        // the item unchanged.
        if (target.selectedId == id
        &&  target.selectedIndex==index) {
            thiz.update(value, index);
        }
    }
}
