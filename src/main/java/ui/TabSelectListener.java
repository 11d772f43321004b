package ui;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.google.android.material.tabs.TabLayout;

import app.ui.IdLabelPair;

/**
 * Group tabs of a list screen, selected by kind. Kind 0 (EPG assignment list): the chosen group
 * filters the channels (keeping the search typed), is remembered for the session, and the state is
 * saved; choosing the same tab again goes back to the top of the list.
 */
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final EpgChannelAssignmentListFragment fragment;
    public final int kind;

    public TabSelectListener(EpgChannelAssignmentListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (kind != 0 || !(tab.getTag() instanceof IdLabelPair)) {
            return;
        }
        Long groupId = ((IdLabelPair) tab.getTag()).id;
        fragment.selectedGroupId = groupId;
        EpgAssignmentConstants.setLastSelectedGroupId(groupId);
        String query = fragment.searchInput != null && fragment.searchInput.getText() != null
                ? fragment.searchInput.getText().toString() : "";
        fragment.applyFilter(query);
        fragment.saveState();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (kind == 0 && fragment.channelList != null) {
            fragment.channelList.scrollToPosition(0);
        }
    }
}
