package customgroup;

import androidx.recyclerview.widget.RecyclerView;

/** The views of a custom group list: the list of groups whose rows take the focus back. */
public final class CustomGroupBinding {
    public final RecyclerView groupsRecycler;

    public CustomGroupBinding(RecyclerView groupsRecycler) {
        this.groupsRecycler = groupsRecycler;
    }
}
