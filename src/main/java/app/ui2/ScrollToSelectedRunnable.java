/*
 * Both kind values run the same code. selectedIndex is read when the runnable executes, not when
 * it is created, so later selection changes are picked up.
 */
package app.ui2;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

// Moves the list to the selected entry and focuses it.
public final class ScrollToSelectedRunnable implements Runnable {
    public final int kind;
    public final EditEpgSourceDialogFragment fragment;
    public final RecyclerView recyclerView;
    public ScrollToSelectedRunnable(EditEpgSourceDialogFragment fragment, RecyclerView rvList, int ii) {
        this.kind = ii;
        this.fragment = fragment;
        this.recyclerView = rvList;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                scrollAndFocus();
                break;
            default:
                scrollAndFocus();
                break;
        }

    }

    private void scrollAndFocus(){
        // A negative selectedIndex, such as -1 with nothing chosen, is clamped to 0, so the list
        // scrolls to its top. An index past the end is passed on unchanged.
        int i = Math.max(0, this.fragment.selectedIndex);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.scrollToPosition(i);
        recyclerView.requestFocus();
    }


}
