/*
 * Mutable holder of a label and two insertion-ordered id sets, selected and pending.
 */
package app.ui;

import java.util.LinkedHashSet;

public final class SelectionState2 {
    public String label = "";
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    public final LinkedHashSet pendingIds = new LinkedHashSet();
}
