package app.ui;

import android.view.View;

/**
 * Focus of a row of the films screen's group panel: the name scrolls while focused and the row
 * is marked as the focused group.
 */
public final class GroupFocusHandler implements View.OnFocusChangeListener {
    public final FilmsGroupsAdapter adapter;
    public final GroupHeaderViewHolder2 holder;
    public final long groupId;

    public GroupFocusHandler(FilmsGroupsAdapter adapter, GroupHeaderViewHolder2 holder, long groupId) {
        this.adapter = adapter;
        this.holder = holder;
        this.groupId = groupId;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        holder.groupName.setSelected(hasFocus);
        if (holder.groupCount != null) holder.groupCount.setSelected(hasFocus);
        view.setActivated(hasFocus);
        if (hasFocus) adapter.lastFocusedGroupId = groupId;
    }
}
