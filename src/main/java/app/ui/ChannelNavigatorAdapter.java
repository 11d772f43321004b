/*
 * Feeds channel rows into a RecyclerView navigator and tracks one selected row by adapter
 * position. bindChannel fills each row (title sized from preferences, timeshift icon when
 * tvArchive > 0, logo through Glide) and marks it through isItemSelected. isItemSelected only
 * reports a selection while the list itself is unfocused, and when matchById is set it also checks
 * the row's id against selectedSourceId. Selection changes go through setSelectedPosition, which
 * posts NotifySelectionRunnable tasks for the old and new positions on the main looper and can
 * center the new row through centerPosition and scrollToHolder. The recyclerView and hasFocus
 * fields are only kept between onAttachedToRecyclerView and onDetachedFromRecyclerView.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import json.JsonFieldUtils;

import java.util.List;

public final class ChannelNavigatorAdapter extends androidx.recyclerview.widget.ListAdapter {
    public RecyclerView recyclerView;
    public boolean hasFocus;
    public androidx.activity.MultiActionRunnable pendingScroll;

    public final VideoPlayerActivity_TV activity;
    public final VideoPlayerActivity_TV playerActivity;
    public final Handler handler;
    /**
     * Index into the current list, or -1 for no selection. It stays an index, so a new list that
     * reorders rows does not carry it along with its channel.
     */
    public int selectedPosition;
    public long selectedId;
    public boolean matchById;
    /**
     * Long.MIN_VALUE means any value: isItemSelected then skips the endTime comparison and matches
     * on the source id alone.
     */
    public long selectedChannelId;
    /**
     * -1 means unset; with matchById on, an unset source id makes isItemSelected return false for
     * every row.
     */
    public int selectedSourceId;

    public ChannelNavigatorAdapter(VideoPlayerActivity_TV videoPlayerActivity_TV, DiffCallback diffCallback, VideoPlayerActivity_TV videoPlayerActivity_TV2) {
        super(diffCallback);
        selectedPosition = -1;
        selectedId = -1L;
        hasFocus = false;
        matchById = false;
        selectedChannelId = Long.MIN_VALUE;
        selectedSourceId = -1;
        // Main-looper handler whose queue onDetachedFromRecyclerView clears. Posts made elsewhere
        // in this class go through new Handler instances and are queued under those instances, so
        // that clearing does not remove them.
        handler = new Handler(Looper.getMainLooper());
        this.activity = videoPlayerActivity_TV;
        this.playerActivity = videoPlayerActivity_TV2;
    }

    public final boolean isItemSelected(int pos) {
        boolean selected = false;
        // Example: pos 4, selectedPosition 4, list unfocused, matchById on, selectedSourceId 12,
        // channel.id 12 and selectedChannelId Long.MIN_VALUE gives true; the same row while the
        // list has focus gives false.
        if (pos != -1 && pos == selectedPosition && !hasFocus) {
            if (!matchById) {
                return true;
            }
            ChaineTVEntity channel = getChannelAt(pos);
            if (channel != null) {
                int sourceId = this.selectedSourceId;
                if (sourceId != -1 && channel.id == sourceId) {
                    long channelId = this.selectedChannelId;
                    if (channelId == Long.MIN_VALUE || channel.endTime == channelId) {
                        selected = true;
                    }
                }
            }
        }
        return selected;
    }

    public final void setFocusState(boolean focused) {
        // An unchanged focus value returns early so repeated focus callbacks post nothing. A real
        // change reposts the selected row in mode 6, because isItemSelected's result flips with
        // hasFocus.
        if (this.hasFocus == focused) return;
        this.hasFocus = focused;
        if (this.selectedPosition != -1 && this.selectedPosition < getItemCount()) {
            new Handler(Looper.getMainLooper()).post(new NotifySelectionRunnable(this, this.selectedPosition, 6));
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Seeds hasFocus from the view's current focus, since within this class later changes only
        // arrive through setFocusState.
        this.hasFocus = recyclerView.hasFocus();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        // The reference is only cleared when it is the view being detached, so detaching from
        // another RecyclerView leaves it in place.
        if (recyclerView == rv) recyclerView = null;
        hasFocus = false;
        // Drop any callback still queued on the handler.
        if (pendingScroll != null) {
            handler.removeCallbacks(pendingScroll);
            pendingScroll = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_channel_tv_navigator, parent, false);

        ChannelViewHolder holder = new ChannelViewHolder(view);
        holder.iconView = view.findViewById(R.id.channel_logo);
        holder.titleView = view.findViewById(R.id.channel_name);
        holder.logoView = view.findViewById(R.id.timeshift_icon);

        // A TextView marquee only runs on a single, horizontally scrolling line, so these three
        // settings go together.
        holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.titleView.setHorizontallyScrolling(true);
        holder.titleView.setSingleLine(true);

        return holder;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, List payloads) {
        ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        // An empty payload list means a full rebind. SELECTION_CHANGED only refreshes the selected
        // flag, without reloading the text or logo. Any other payload goes to the base method,
        // which falls back to the two-argument onBindViewHolder and so to bindChannel.
        if (payloads.isEmpty()) {
            bindChannel(channelHolder, position);
        } else if (payloads.contains("SELECTION_CHANGED")) {
            channelHolder.itemView.setSelected(isItemSelected(position));
        } else {
            super.onBindViewHolder(channelHolder, position, payloads);
        }
    }

    public final void bindChannel(ChannelViewHolder holder, int position) {
        ChaineTVEntity channel = (ChaineTVEntity) getItem(position);
        View itemView = holder.itemView;

        itemView.setBackground(AppUtils.createTabStateDrawable(activity));

        TextView titleView = holder.titleView;
        titleView.setText(channel.getDisplayName());
        AppUtils.applyTextSizeWithConfig(titleView, AppUtils.getUiTextSize(holder.itemView.getContext()), 3);
        // Taille du titre choisie dans les préférences du navigateur de chaînes
        Context context = holder.itemView.getContext();
        int sizeLevel = JsonFieldUtils.parseSizeLevel(context.getSharedPreferences("IPTVPrefs", 0)
                .getString("navigator_channel_title_size", "normal"));
        // getTextSize returns pixels that already include the size set just above, so the
        // preference factor multiplies it and unit 0 (pixels) writes the product back without
        // another density conversion. For example, 20 px with a factor of 1.2 gives 24 px.
        float textSize = titleView.getTextSize();
        titleView.setTextSize(0, JsonFieldUtils.scaleFactor(sizeLevel) * textSize);
        AppUtils.applyFontFamily(titleView);
        VideoPlayerActivity_TV.styleNavigatorText(titleView, null);

        // Indicateur de timeshift
        if (holder.logoView != null) {
            holder.logoView.setVisibility(channel.tvArchive > 0 ? View.VISIBLE : View.GONE);
        }

        // Marquage état actif
        boolean isActive = isItemSelected(position);
        holder.itemView.setSelected(isActive);

        // Icône channel par défaut
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).load(channel.logoUrl)
                .placeholder(R.drawable.ic_channels)).error(R.drawable.ic_channels)).into(holder.iconView);

        // Listeners are replaced on every bind; each one receives this adapter and the holder
        // along with its mode number.
        holder.itemView.setOnClickListener(new HolderClickListener(this, holder, 3));
        holder.itemView.setOnFocusChangeListener(new ChannelFocusChangeListener(this, holder, 0));
        holder.itemView.setOnKeyListener(new HolderKeyListener(this, holder, 1));
    }

    public final void setSelectedPosition(int position, boolean centerAfter) {
        int old = selectedPosition;
        // The same position is a no-op. Any value below -1 clears the selection and posts the old
        // row in mode 2, but only if a row was selected.
        if (position == old || position < -1) {
            if (position < -1 && old != -1) {
                selectedPosition = -1;
                new Handler(Looper.getMainLooper()).post(new NotifySelectionRunnable(this, old, 2));
            }
            return;
        }

        // Out-of-range positions also clear rather than clamp: with 10 channels, position 10
        // leaves selectedPosition at -1.
        if (position >= getCurrentList().size()) {
            if (old != -1) {
                selectedPosition = -1;
                new Handler(Looper.getMainLooper()).post(new NotifySelectionRunnable(this, old, 3));
            }
            return;
        }

        // Example: old 3 and new 7 in a list of 10 posts mode 4 for row 3, then mode 5 for row 7,
        // and centers row 7 when centerAfter is true.
        selectedPosition = position;

        if (old != -1) {
            new Handler(Looper.getMainLooper()).post(new NotifySelectionRunnable(this, old, 4));
        }
        new Handler(Looper.getMainLooper()).post(new NotifySelectionRunnable(this, selectedPosition, 5));

        // Passing -1 while a row is selected reaches this point. It clears the selection, posts
        // the old row and a mode 5 task for -1, and returns here without centering.
        if (!centerAfter || selectedPosition == -1) return;
        centerPosition(selectedPosition);
    }

    public final ChaineTVEntity getChannelAt(int pos) {
        // Returns null for -1 or any index past the list end, so callers such as isItemSelected
        // can probe positions freely.
        if (pos >= 0 && pos < getCurrentList().size()) {
            return (ChaineTVEntity) getItem(pos);
        }
        return null;
    }

    public final void scrollToHolder(ChannelViewHolder holder) {
        if (recyclerView == null) return;

        androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Centering needs StickyFocusLinearLayoutManager's centerOnPosition; with any other layout
        // manager no scrolling happens.
        if (!(layoutManager instanceof StickyFocusLinearLayoutManager lm)) return;

        // Uses the holder's current binding position rather than a stored index; it is NO_POSITION
        // while the holder is unbound or pending an update.
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;

        lm.centerOnPosition(recyclerView, pos);
    }

    @Override
    public final void onCurrentListChanged(List previousList, List currentList) {
        // Runs after each submitted list is applied. The stored index is recentered as is, so it
        // may now point at a different channel.
        if (selectedPosition != -1) {
            centerPosition(selectedPosition);
        }
    }

    public final void refreshSelection() {
        // Skips when nothing is selected or the index lies beyond the current item count, for
        // example after a shorter list replaced the old one.
        if (selectedPosition == -1 || selectedPosition >= getItemCount()) return;
        new Handler(Looper.getMainLooper()).post(new NotifySelectionRunnable(this, selectedPosition, 1));
    }

    public final void centerPosition(int targetPosition) {
        if (recyclerView == null || targetPosition == -1) return;

        // Returns null while the row is not laid out, such as far off screen or before the first
        // layout pass.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(targetPosition);
        if (holder instanceof ChannelViewHolder) {
            scrollToHolder((ChannelViewHolder) holder);
            return;
        }

        // ViewHolder pas encore attaché → retry au prochain cycle
        recyclerView.post(new NotifySelectionRunnable(this, targetPosition, 0));
    }

    /** Redraws the selected state of a bound row. */
    public final void refreshHolder(ChannelViewHolder holder) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        holder.itemView.setSelected(isItemSelected(pos));
    }
}
