/*
 * Looks up the row's views once. Each row also gets its own nested horizontal RecyclerView with a
 * fresh EpgAssignmentAdapter, so binding code only fills these fields and hands items to the
 * nested adapter.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.ui.EpgAssignmentAdapter;

// Row of the existing-source list with a horizontal list of its playlists.
public final class ExistingSourceViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView urlView;
    public final TextView sourcesView;
    public final TextView playlistsView;
    public final ImageView selectedIcon;
    public final RecyclerView playlistRecycler;
    public final EpgAssignmentAdapter playlistAdapter ;
    public ExistingSourceViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.tvExistingOptionTitle);
        this.urlView = itemView.findViewById(R.id.tvExistingOptionUrl);
        this.sourcesView = itemView.findViewById(R.id.tvExistingOptionSources);
        this.playlistsView = itemView.findViewById(R.id.tvExistingOptionPlaylists);
        this.playlistRecycler = itemView.findViewById(R.id.rvExistingOptionPlaylists);
        this.selectedIcon = itemView.findViewById(R.id.ivExistingOptionSelected);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and reverse layout is off, so items run
        // left to right.
        this.playlistRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(),  0, false));
        // Nested scrolling is off, so the inner list does not pass its scrolls to the outer list.
        // Fixed size is off because the inner list's size may change with its adapter content.
        this.playlistRecycler.setNestedScrollingEnabled(false);
        this.playlistRecycler.setHasFixedSize(false);
        // Each holder owns a separate adapter instance, so rows do not share adapter state.
        this.playlistAdapter = new EpgAssignmentAdapter();
        this.playlistRecycler.setAdapter(this.playlistAdapter);
    }
}
