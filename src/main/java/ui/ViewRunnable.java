package ui;

import android.view.View;

import com.albevo.wave_iptv.GroupManagementFragment;

/**
 * Kind 0: first focus of the group management screen, on the selected tab (the first tab when that
 * one is not laid out). Kind 7: end of the settings hide animation: gone, then alpha and offset reset.
 */
public final class ViewRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ViewRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 7) {
            View view = (View) target;
            view.setVisibility(View.GONE);
            view.setAlpha(1.0f);
            view.setTranslationY(0.0f);
            return;
        }
        GroupManagementFragment fragment = (GroupManagementFragment) target;
        if (fragment.tabsRecycler == null) {
            return;
        }
        View tab = fragment.tabsRecycler.getLayoutManager() != null
                ? fragment.tabsRecycler.getLayoutManager().findViewByPosition(fragment.selectedTab) : null;
        if (tab != null) {
            tab.requestFocus();
        } else if (fragment.tabsRecycler.getChildCount() > 0) {
            fragment.tabsRecycler.getChildAt(0).requestFocus();
        }
    }
}
