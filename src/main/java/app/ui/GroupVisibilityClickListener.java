package app.ui;

import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

import java.util.ArrayList;

/**
 * Buttons of the group visibility screen. Kind 0: parental access; an unlocked screen is locked
 * again, otherwise the PIN is asked for (or created when the user has none). Kind 1: show all
 * groups when some are hidden, else hide them all, and save the new visibility.
 */
public final class GroupVisibilityClickListener implements View.OnClickListener {
    private final GroupVisibilityListFragment fragment;
    private final int kind;

    public GroupVisibilityClickListener(GroupVisibilityListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                if (fragment.parentalUnlocked) {
                    fragment.parentalUnlocked = false;
                    fragment.updateParentalButton();
                    fragment.notifyAdapterChanged();
                } else {
                    new GroupVisibilityRunnable(fragment, fragment.parentalPin != null, 2).run();
                }
                break;
            case 1:
            default: {
                if (fragment.items.isEmpty() || fragment.loading) return;
                // GroupVisibilityRunnable2 kind 0 stores every group with the new flag, sends
                // ACTION_GROUP_VISIBILITY_CHANGED, then shows it with the focus kept here.
                fragment.loading = true;
                fragment.getExecutor().execute(new GroupVisibilityRunnable2(fragment, new ArrayList<>(fragment.items),
                        fragment.hasHiddenItems(), v.getContext().getApplicationContext(), true));
                break;
            }
        }
    }
}
