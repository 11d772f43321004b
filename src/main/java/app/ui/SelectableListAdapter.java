/*
 * Backs two kinds of selectable RecyclerView list; the constructor used fixes the mode. Mode 0
 * shows tab names from a list of strings and starts with row 0 selected. It records its
 * RecyclerView on attach so that selection can scroll to it. Mode 1 shows avatar drawable
 * resources from a copied list, starts with nothing selected (-1), and records the parent context
 * when creating holders. Each bind draws the selection state from selectedPosition.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.ui.AvatarChoiceViewHolder;
import app.playlist.ui.ItemSelectionListener;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import androidx.core.content.ContextCompat;
import app.sync.StringUtils;
import imaging.ImageRequestOptions;

import java.util.ArrayList;
import java.util.List;

public final class SelectableListAdapter extends RecyclerView.Adapter {
   // The attached RecyclerView for tab lists, the inflating Context for avatar lists.
   public Object host;
   public final int mode;
   public int selectedPosition;
   public final List items;
   /**
    * In mode 0 this is a TabGroupListener cast to Fragment; in mode 1 it is an
    * ItemSelectionListener.
    */
   public final Object listener;

   public SelectableListAdapter(ArrayList items, ItemSelectionListener listener) {
      this.mode = 1;
      this.selectedPosition = -1;
      this.items = new ArrayList(items);
      this.listener = listener;
   }

   public SelectableListAdapter(List items, TabGroupListener listener) {
      this.mode = 0;
      this.selectedPosition = 0;
      this.items = items;
      this.listener = (Fragment) listener;
   }

   public void selectPosition(int position) {
      // Out-of-range positions are ignored. Otherwise both the old and new rows are rebound so the
      // highlight moves. For example, with row 2 selected, selectPosition(5) redraws rows 2 and 5
      // and scrolls to 5.
      if (position >= 0 && position < this.items.size()) {
         int previousSelected = this.selectedPosition;
         this.selectedPosition = position;
         this.notifyItemChanged(previousSelected);
         this.notifyItemChanged(this.selectedPosition);
         // host is null until onAttachedToRecyclerView has run, and in that case no scroll
         // happens.
         RecyclerView recyclerView = (RecyclerView)this.host;
         if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(this.selectedPosition);
         }

      }
   }

   @Override
   public final int getItemCount() {
      switch (this.mode) {
         case 0:
            return this.items.size();
         default:
            return ((ArrayList)this.items).size();
      }
   }

   @Override
   public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      switch (this.mode) {
         case 0:
            // Only tab mode keeps the RecyclerView, which selectPosition uses to scroll.
            super.onAttachedToRecyclerView(recyclerView);
            this.host = recyclerView;
            return;
         default:
            super.onAttachedToRecyclerView(recyclerView);
            return;
      }
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      switch (this.mode) {
         case 0: {
            TabViewHolder holder = (TabViewHolder)viewHolder;
            holder.tabText.setText((CharSequence)this.items.get(position));
            boolean selected = this.selectedPosition == position;
            Context context = holder.itemView.getContext();
            TextView tabText = holder.tabText;
            // Both branches set the foreground and the colour because holders are recycled. A row
            // that was selected must be reset when it is rebound as unselected.
            if (selected) {
               tabText.setForeground(ContextCompat.getDrawable(context, R.drawable.selected_indicator));
               tabText.setTextColor(ContextCompat.getColor(context, R.color.Settings_accent_color));
            } else {
               tabText.setForeground(null);
               tabText.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_secondary));
            }
            // The listeners are replaced on every bind so that they capture the current holder.
            holder.itemView.setOnClickListener(new ViewClickHandler(this, holder, 26));
            holder.itemView.setOnFocusChangeListener(new FocusChangeHandler(7));
            return;
         }
         default: {
            AvatarChoiceViewHolder holder = (AvatarChoiceViewHolder)viewHolder;
            Integer avatarResource = (Integer)((ArrayList)this.items).get(position);
            boolean selected = position == this.selectedPosition;
            RequestBuilder builder = Glide.with((Context)holder.item.host).load(avatarResource);
            // Shared options instance, created and locked on first use.
            if (ImageRequestOptions.sharedInstance == null) {
               ImageRequestOptions options = (ImageRequestOptions)new ImageRequestOptions().applyTransform();
               // The check rejects an instance locked without autoLocked. Otherwise both flags are
               // set and the instance is stored for every later bind.
               if (options.locked && !options.autoLocked) {
                  throw new IllegalStateException("You cannot auto lock an already locked options object, try clone() first");
               }
               options.autoLocked = true;
               options.locked = true;
               ImageRequestOptions.sharedInstance = options;
            }
            ((RequestBuilder)builder.apply(ImageRequestOptions.sharedInstance).placeholder(R.drawable.ic_profile_placeholder)).into(holder.avatarView);
            // The frame's activated state mirrors the selection; with selectedPosition at -1,
            // every avatar row is unselected.
            holder.selectionFrame.setActivated(selected);
            return;
         }
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch (this.mode) {
         case 0: {
            // Mode 0 holders look up their tabText view once here rather than on every bind.
            View view = StringUtils.inflate(parent, R.layout.item_tab_group_management, parent, false);
            TabViewHolder holder = new TabViewHolder(view);
            holder.tabText = (TextView)view.findViewById(R.id.tabTextView);
            return holder;
         }
         default: {
            Context context = parent.getContext();
            // The parent's context is stored in host before inflating, replacing any earlier
            // value.
            this.host = context;
            View view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
            return new AvatarChoiceViewHolder(this, view);
         }
      }
   }
}
