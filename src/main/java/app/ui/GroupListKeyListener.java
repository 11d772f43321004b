/*
 * Handles remote key presses for a group list on key-down only, and both kinds behave the same
 * way. DPAD_DOWN asks the fragment to focus its list, and that answer becomes the result. DPAD_UP
 * moves focus back to the selected tab of a parent GroupManagementFragment, marks its content
 * unfocused and consumes the event. Key-up events and all other keys are left unconsumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;

/**
 * Key handling for GroupListFragment: DPAD_DOWN is passed to the fragment,
 * DPAD_UP moves focus back to the selected category of the parent fragment.
 */
public final class GroupListKeyListener implements View.OnKeyListener {

    public final int kind;
    public final GroupListFragment fragment;

    public GroupListKeyListener(GroupListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                GroupListFragment fragment = this.fragment;
                // Only ACTION_DOWN (0) is handled, so each press acts once and the matching key-up
                // goes to other handlers.
                if (event.getAction() != 0) {
                    return false;
                }
                // 20 is KEYCODE_DPAD_DOWN. Returning requestListFocus's result means that a false
                // answer leaves the event for the system's own focus search.
                if (keyCode == 20) {
                    return fragment.requestListFocus();
                }
                // 19 is KEYCODE_DPAD_UP. It is consumed even when there is no
                // GroupManagementFragment parent or no tab view to focus.
                if (keyCode == 19) {
                    Fragment parent = fragment.getParentFragment();
                    if (parent instanceof GroupManagementFragment) {
                        GroupManagementFragment management = (GroupManagementFragment) parent;
                        RecyclerView categories = management.tabsRecycler;
                        // A selectedTab below 0 means no tab is selected. findViewByPosition
                        // returns null for a tab that is not laid out, and in that case focus is
                        // not moved.
                        if (categories != null && management.selectedTab >= 0) {
                            View selected = categories.getLayoutManager().findViewByPosition(management.selectedTab);
                            if (selected != null) {
                                selected.requestFocus();
                            }
                        }
                        // setContentFocused(false) runs whether or not a tab view actually
                        // received focus.
                        management.setContentFocused(false);
                    }
                    return true;
                }
                return false;
            }
            default: {
                GroupListFragment fragment = this.fragment;
                if (event.getAction() != 0) {
                    return false;
                }
                if (keyCode == 20) {
                    return fragment.requestListFocus();
                }
                // The default kind repeats kind 0, with the up-key test turned into an early
                // return.
                if (keyCode != 19) {
                    return false;
                }
                Fragment parent = fragment.getParentFragment();
                if (parent instanceof GroupManagementFragment) {
                    GroupManagementFragment management = (GroupManagementFragment) parent;
                    RecyclerView categories = management.tabsRecycler;
                    if (categories != null && management.selectedTab >= 0) {
                        View selected = categories.getLayoutManager().findViewByPosition(management.selectedTab);
                        if (selected != null) {
                            selected.requestFocus();
                        }
                    }
                    management.setContentFocused(false);
                }
                return true;
            }
        }
    }
}
