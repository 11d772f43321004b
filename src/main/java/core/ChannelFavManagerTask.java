package core;

import android.app.Activity;

/** Favourites-management step bound to its activity; keeps the selected favourite row (-1: none). */
public final class ChannelFavManagerTask {
    public final Activity activity;
    public int selectedPosition = -1;

    public ChannelFavManagerTask(Activity activity) {
        this.activity = activity;
    }

    public void updateSelection(int position) {
        this.selectedPosition = position;
    }
}
