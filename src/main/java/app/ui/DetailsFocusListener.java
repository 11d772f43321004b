package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Global focus follower of the series details screen (kind 4): focus entering the episode list
 * scrolls the page to the bottom, focus leaving it for the upper part scrolls back to the top.
 */
public final class DetailsFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final SerieDetailsActivity activity;
    public final int kind;

    public DetailsFocusListener(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        SerieDetailsActivity a = activity;
        if (newFocus == null || a.episodesRecyclerView == null || a.detailsScrollView == null) return;
        boolean nowInList = isInside(newFocus, a.episodesRecyclerView);
        boolean wasInList = oldFocus != null && isInside(oldFocus, a.episodesRecyclerView);
        if (nowInList && !wasInList) {
            a.scrollToBottom();
        } else if (!nowInList && wasInList && isInside(newFocus, a.detailsScrollView)) {
            a.animateScrollTo(0, newFocus);
        }
    }

    private static boolean isInside(View view, View container) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == container) return true;
        }
        return false;
    }
}
