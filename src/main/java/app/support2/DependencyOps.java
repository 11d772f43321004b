package app.support2;

/** Row callbacks of the section-order list (SectionOrderAdapter). */
public interface DependencyOps {
    /** A click on the row at position. */
    void toggleItem(int position);

    /** The row's switch was set to checked. */
    void setItemChecked(int position, boolean checked);

    /** A key press (ACTION_DOWN) on the row; true when consumed. */
    boolean onKeyToggle(int position, int keyCode);
}
