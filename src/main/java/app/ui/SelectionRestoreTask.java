/*
 * Re-applies a list selection on a ListSelectionController. Action 0 checks the pending
 * parent/child selection or the pending index against the adapter's current item count. When
 * neither applies, it selects the stored index, kept within the list. The other actions reselect
 * selectedIndex only when no child selection is pending.
 */
package app.ui;

public final class SelectionRestoreTask implements Runnable {
    public final int action;
    public final ListSelectionController owner;

    public SelectionRestoreTask(ListSelectionController listSelectionController, int n) {
        this.action = n;
        this.owner = listSelectionController;
    }

    @Override
    public final void run() {
        ListSelectionController controller;
       
        switch (action) {
            case 0: {
                controller = this.owner;
                FilmsAdapter filmsAdapter = controller.adapter;
                // Nothing can be selected until an adapter is attached.
                if (filmsAdapter == null) return;
                
                // A pending child selection takes priority. It is applied only when its parent
                // index lies inside the list; otherwise nothing is selected at all.
                if (controller.pendingChildIndex != -1) {
                   
                    int p = controller.pendingParentIndex;
                    if (p != -1 && p < controller.adapter.items.size()) {
                        int o = controller.pendingChildIndex;
                        controller.select(p, o);
                    }
                } else {
                    int n = controller.pendingIndex;
                    if (n != -1) {
                    
                        // A pending index that is inside the list is selected directly, and the
                        // pending state is left as it is.
                        if (n < controller.adapter.items.size()) {
                            {
                                controller.select(n, -1);
                                return;
                            } 
                        }
                        else{
                            GroupData group = controller.group;
                            // Past the end with no more data to load, the pending request is
                            // dropped and the last item is selected. If the group can still load
                            // more, the request stays pending and the clamped selectedIndex is
                            // used for now.
                            if (group == null || !group.hasMore) {
                                controller.pendingSelection = false;
                                controller.pendingIndex = -1;
                                controller.select(Math.max(0, controller.adapter.items.size() - 1), -1);
                                return;
                            }
                        }
                    }
                
                    // For example, with 10 items a selectedIndex of 12 becomes 9, and an empty
                    // list gives max(0, -1) = 0.
                    controller.select(Math.max(0, Math.min(controller.selectedIndex, controller.adapter.items.size() - 1)), -1);
                }

                return;
            }
            case 1: {
                controller = this.owner;
                // Actions 1 and above behave the same way: they reselect selectedIndex unless a
                // child selection is pending.
                if (controller.pendingChildIndex == -1) {
                    controller.select(controller.selectedIndex, -1);
                    return;
                }
                return;
            }
            default: {
                controller = this.owner;
                if (controller.pendingChildIndex == -1) {
                    controller.select(controller.selectedIndex, -1);
                    return;
                }
            }
        }
    }
}
