/*
 * After each layout pass, recomputes the horizontal padding of the profile list so that the
 * profiles appear centred whenever they fit in the list's width. Any kind other than 0 does
 * nothing.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;


import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;


/**
 * Layout change handling.
 * kind: 0=centers the profile list of ProfileSelectionActivity. (The SearchView drop-down
 * branch was appcompat's own listener on SearchView internals; no project code built it.)
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final KeyEvent.Callback target;

    public LayoutChangeListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        switch (this.kind) {
            case 0: {
                ProfileSelectionActivity activity = (ProfileSelectionActivity) this.target;
                int count = activity.profileAdapter.getItemCount();
                int itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.profile_item_width);
                int spacing = activity.getResources().getDimensionPixelSize(R.dimen.profile_item_spacing);
                // Total width is count items plus count-1 gaps; max(0, …) keeps an empty list from
                // producing a negative gap. For example, 3 items of 200 px with 20 px spacing give
                // 640 px.
                int totalWidth = (itemWidth * count) + Math.max(0, (count - 1) * spacing);
                int recyclerViewWidth = activity.profilesRecycler.getWidth();
                if (totalWidth < recyclerViewWidth) {
                    // Half of the free space goes on each side. In a 1000 px list, 640 px of items
                    // get 180 px of padding on the left and the right.
                    int horizontalPadding = (recyclerViewWidth - totalWidth) / 2;
                    activity.profilesRecycler.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                    return;
                }
                // When the items fill or overflow the width, padding is reset to 0 so the row
                // starts at the list edge.
                activity.profilesRecycler.setPadding(0, 0, 0, 0);
                return;
            }
        }
    }
}
