/*
 * Final subclass of v9.a_2 that declares only an empty no-argument constructor.
 */
package app.ui;

public final class ListItemBase extends v9.a_2 {
    public ListItemBase() {
    }
}
