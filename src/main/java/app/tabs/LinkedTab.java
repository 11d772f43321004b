package app.tabs;

/** A tab list whose rows are redrawn when TaskRunnable kind 7 runs. */
public interface LinkedTab {
    void notifyDataSetChanged();
}
