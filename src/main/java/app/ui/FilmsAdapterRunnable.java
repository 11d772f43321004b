package app.ui;

/**
 * Group change on the films screen, grid list: kind 0 empties the grid before the new group
 * loads, kind 1 brings it back to its first row.
 */
public final class FilmsAdapterRunnable implements Runnable {
    public final FilmsAdapter adapter;
    public final int kind;

    public FilmsAdapterRunnable(FilmsAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            adapter.setItems(new java.util.ArrayList());
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
