package app.ui;

import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * Focus of the group visibility screen's parts; the help text follows the focused part. Kind 0:
 * the list, which passes focus on to its first row; 1: the parental access button; 2: the
 * show/hide-all button.
 */
public final class GroupVisibilityFocusListener implements View.OnFocusChangeListener {
    private final GroupVisibilityListFragment fragment;
    private final int kind;

    public GroupVisibilityFocusListener(GroupVisibilityListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) return;
        switch (kind) {
            case 0:
                fragment.focusFirstItem();
                break;
            case 1:
                fragment.setFragmentState(2 /* HELP_STATE_LOCK_BUTTON */);
                break;
            case 2:
            default:
                fragment.setFragmentState(3 /* HELP_STATE_TOGGLE_BUTTON */);
                break;
        }
    }
}
