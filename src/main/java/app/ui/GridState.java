package app.ui;

/**
 * Selection state of a grid: the selected item's id and index, and the token and position of the
 * last deferred selection request (-1 when none is pending).
 */
public class GridState {
    public long selectedId = -1L;
    public int selectedIndex = -1;
    public long pendingToken = -1L;
    public int pendingPosition = -1;
}
