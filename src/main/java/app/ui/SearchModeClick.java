package app.ui;

import android.view.View;

/** Click on a search-mode row of the global search's mode chooser. */
public final class SearchModeClick implements View.OnClickListener {
    public final ChannelTvHolder holder;
    public final int position;

    public SearchModeClick(ChannelTvHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        holder.selectSearchMode(position);
    }
}
