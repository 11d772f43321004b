package common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the focused row of the playlist list on screen: once a scroll settles, the focused child
 * that ended up outside the list's bounds is scrolled back into view.
 */
public final class PlaylistScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        android.view.View focused = recyclerView.getFocusedChild();
        if (focused == null) {
            return;
        }
        if (focused.getTop() < 0 || focused.getBottom() > recyclerView.getHeight()) {
            int position = recyclerView.getChildAdapterPosition(focused);
            if (position != RecyclerView.NO_POSITION) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }
}
