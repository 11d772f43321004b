/*
 * Handles a click on an episode tab: it clears the previous tab's clicked state, highlights the
 * clicked one, animates the episode list when there are episodes, and notifies the adapter's
 * selection callback. It reads and updates state shared with EpisodeListAdapter, chiefly
 * lastClickedPosition and clickedOnceMap.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import java.util.List;

public final class EpisodeTabClickListener implements View.OnClickListener {
   public final EpisodeListAdapter adapter;
   public final int position;
   public final ChannelViewHolder3 holder;
   public final int lastPosition;
   public final List episodes;

   public EpisodeTabClickListener(EpisodeListAdapter adapter, int position, ChannelViewHolder3 holder, int lastPosition, List episodes) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
      this.lastPosition = lastPosition;
      this.episodes = episodes;
   }

   @Override
   public final void onClick(View v) {
      EpisodeListAdapter adapter = this.adapter;
      int previous = adapter.lastClickedPosition;
      int position = this.position;
      // A value of -1 means no tab has been clicked yet. The old row is refreshed before
      // lastClickedPosition is overwritten, so positionOf still receives the previous value.
      if (previous != -1 && previous != position) {
         adapter.clickedOnceMap.put(previous, Boolean.FALSE);
         adapter.notifyItemChanged(adapter.positionOf(adapter.lastClickedPosition));
      }

      adapter.lastClickedPosition = position;
      this.holder.titleView.setSelected(true);
      AppCompatActivity activity = adapter.activity;
      int color = activity.getResources().getColor(android.R.color.holo_blue_light);
      this.holder.titleView.setTextColor(color);
      adapter.notifyItemChanged(this.lastPosition);
      List episodes = this.episodes;
      // A null or empty episode list, or a missing rvEpisodes view, skips the animation and the
      // focus post but still reaches the callback.
      if (episodes != null && !episodes.isEmpty()) {
         RecyclerView rv = (RecyclerView)activity.findViewById(R.id.rvEpisodes);
         if (rv != null) {
            adapter.animateList(position, episodes);
            rv.post(new FocusRequestTask2(rv, 8));
         }
      }

      EpisodeSelectionListener callback = adapter.callback;
      if (callback != null) {
         ((EpisodeSelectionHandler)callback).selectEpisode(position);
      }

   }
}
