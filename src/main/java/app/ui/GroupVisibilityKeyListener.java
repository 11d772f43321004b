/*
 * Moves D-pad focus out of a group visibility list's header controls. Both modes send Up back to
 * the fragment's saved focus and Down to the first list item. Right goes to the toggle-all button
 * in mode 0, and Left goes to the parental access button in other modes, and each records the
 * matching fragment state. Only key-down events are handled; anything unhandled returns false so
 * the default focus search still runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class GroupVisibilityKeyListener implements View.OnKeyListener {
    public final int mode;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityKeyListener(GroupVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                GroupVisibilityListFragment fragment = this.fragment;
                // Action 0 is KeyEvent.ACTION_DOWN; key-up events fall through to false.
                if (keyEvent.getAction() == 0) {
                    switch (keyCode) {
                        // 19, 20 and 22 are the D-pad Up, Down and Right key codes.
                        case 19:
                            fragment.restoreFragmentFocus();
                            return true;
                        case 22:
                            View button = fragment.toggleAllButton;
                            // isShown requires the button and all its ancestors to be visible; a
                            // hidden button returns false, leaving the move to default focus
                            // search.
                            if (button != null && button.isShown()) {
                                fragment.toggleAllButton.requestFocus();
                                // Focus and the fragment state change together; state 3 marks the
                                // toggle-all button as focused.
                                fragment.setFragmentState(3);
                                return true;
                            }
                            return false;
                        case 20:
                            // With no items there is nothing to focus, so the key is not consumed.
                            if (!fragment.items.isEmpty()) {
                                fragment.focusFirstItem();
                                return true;
                            }
                            return false;
                    }
                }
                return false;
            default:
                GroupVisibilityListFragment fragment2 = this.fragment;
                if (keyEvent.getAction() == 0) {
                    switch (keyCode) {
                        // Same Up and Down handling as mode 0; here 21 (D-pad Left) replaces
                        // Right.
                        case 19:
                            fragment2.restoreFragmentFocus();
                            return true;
                        case 20:
                            if (!fragment2.items.isEmpty()) {
                                fragment2.focusFirstItem();
                                return true;
                            }
                            return false;
                        case 21:
                            View button2 = fragment2.parentalAccessButton;
                            if (button2 != null && button2.isShown()) {
                                fragment2.parentalAccessButton.requestFocus();
                                // State 2 is recorded for the parental access button, alongside
                                // the focus move.
                                fragment2.setFragmentState(2);
                                return true;
                            }
                            return false;
                    }
                }
                return false;
        }
    }
}
