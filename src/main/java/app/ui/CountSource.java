/*
 * Abstract FavoriteListItem that also reports a count through getCount, which each subclass
 * supplies.
 */
package app.ui;

public abstract class CountSource extends FavoriteListItem {
    public abstract int getCount();
}
