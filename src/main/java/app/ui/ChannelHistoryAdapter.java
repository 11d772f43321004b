/*
 * Drives a RecyclerView of recently watched channels for the TV player: a leading clear-history
 * row followed by at most ten channel cards, each with logo, name, programme title, time span and
 * progress bar. Callers hand rows in through submitChannels or updateRows, ListAdapter diffs them
 * with DIFF_CALLBACK, and onBindViewHolder dispatches on the row's class to bindClearHistoryItem
 * or bindChannelHistoryItem. A single-thread scheduler, started at construction and on attach and
 * stopped on detach, runs a refresher every 60 seconds. Partial rebinds carrying
 * PAYLOAD_PROGRESS_UPDATE redraw only the progress bar, while clicks go to the registered
 * listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppUtils;
import app.util.LiveStatus;
import app.util.TextSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelHistoryAdapter
        extends ListAdapter<HistoryRow, RecyclerView.ViewHolder> {

    /**
     * Payload marker checked by equals in the three-argument onBindViewHolder; when it is present,
     * only the progress bar and selection state of a card are refreshed.
     */
    public static final String PAYLOAD_PROGRESS_UPDATE = "PAYLOAD_PROGRESS_UPDATE";
    private static final String TAG = "ChannelHistoryAdapter";
    private static final int VIEW_TYPE_CHANNEL = 1;
    /**
     * Must match what the clear row reports from getViewType, because onCreateViewHolder compares
     * the view type against this value to choose the clear-history layout.
     */
    private static final int VIEW_TYPE_CLEAR_HISTORY = 0;
    public static final DiffCallback DIFF_CALLBACK = new DiffCallback(0);
    public OnChannelHistoryItemClickListener clickListener;
    public VideoPlayerCallbacks epgTask;
    /**
     * Replaced on every startEpgUpdates and set to null by stopEpgUpdates, so a non-null value
     * means a scheduler may still be running.
     */
    public ScheduledExecutorService epgScheduler;

    /**
     * Holds the list only between onAttachedToRecyclerView and onDetachedFromRecyclerView; null
     * outside that window.
     */
    public RecyclerView recyclerView;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean updating = new AtomicBoolean(false);
    public final androidx.collection.LruCache cache = new androidx.collection.LruCache(20);
    public VideoPlayerActivity_TV activity;
    public PopupWindow popupWindow;

    public ChannelHistoryAdapter(VideoPlayerActivity_TV context) {
        // setHasStableIds must be called before the adapter is attached, which is why it sits in
        // the constructor; ids then come from getItemId.
        super(DIFF_CALLBACK);
        this.activity = context;
        setHasStableIds(true);
        startEpgUpdates();
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The constructor has already started a scheduler; startEpgUpdates shuts that one down
        // before creating a new one, so attaching never leaves two refreshers running.
        startEpgUpdates();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stopping before clearing recyclerView means no newly scheduled refresh starts after the
        // list reference is gone; a later reattach restarts it.
        stopEpgUpdates();
        this.recyclerView = null;
    }

    public void setOnChannelHistoryItemClickListener(OnChannelHistoryItemClickListener listener) {
        this.clickListener = listener;
    }
    public void bindClearHistoryItem(ClearHistoryViewHolder vh) {

        View itemView = vh.itemView;
        if (itemView instanceof androidx.cardview.widget.CardView) {
            androidx.cardview.widget.CardView cardView = (androidx.cardview.widget.CardView) itemView;
            cardView.setCardElevation(0f); // no shadow
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            // mutate gives this row its own drawable state, so focus or press changes on one row
            // do not leak into other rows built from the same drawable.
            Drawable itemFg = AppUtils.createButtonDrawable(vh.itemView.getContext(), 8).mutate();
            cardView.setForeground(itemFg);
        }
        View background =  vh.background;
        if (background != null) {
            Drawable bg = AppUtils.createButtonBackground(8, 204, vh.itemView.getContext()).mutate();
            background.setBackground(bg);
        }

        TextSize textSize = AppUtils.getUiTextSize(vh.itemView.getContext());
        AppUtils.applyScaleToViews(vh.itemView, textSize);

        AppUtils.applyFontFamily(vh.label);

        // Clicks are ignored until setOnChannelHistoryItemClickListener has supplied a listener;
        // the listener is read at click time, so a later registration still takes effect.
        vh.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClearHistoryClick();
            }
        });

        vh.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Grows the focused row by half a percent over 80 ms; the else branch restores
                // scale 1.0 when focus leaves, so a recycled view does not keep the enlarged size.
                v.animate().scaleX(1.005f).scaleY(1.005f).setDuration(80).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80).start();
            }
        });
    }
    public void bindChannelHistoryItem(CardViewHolder vh, ChannelProgress item) {
        if (item == null || item.channel == null) return;
        // Prefers the activity as context for Glide and text sizing, and falls back to the row's
        // own context when no activity was supplied.
        Context context = activity != null ? activity : vh.itemView.getContext();

        View itemView = vh.itemView;
        // The card here uses a filled background on the item itself and clears the foreground and
        // inner background, undoing the clear-row styling if a view's previous look remained.
        Drawable bg = AppUtils.createButtonBackground(8, 204, vh.itemView.getContext()).mutate();
        itemView.setBackground(bg);
        if (itemView instanceof CardView) {
            CardView cardView = (CardView) itemView;
            cardView.setCardElevation(0f); // no shadow
            cardView.setForeground(null);
        }
        View background =  vh.background;
        if (background != null) {
            background.setBackground(null);
        }
        if (vh.progress != null) {
            Drawable progressDrawable = AppUtils.createProgressDrawable(vh.itemView.getContext()).mutate();
            vh.progress.setProgressDrawable(progressDrawable);
        }

        TextSize textSize =  AppUtils.getUiTextSize(context);
        // The last argument selects a size configuration per text view, so name, title and time
        // can scale differently from one shared TextSize.
        AppUtils.applyTextSizeWithConfig(vh.channelName, textSize, 2);
        AppUtils.applyTextSizeWithConfig(vh.programmeTitle, textSize, 3);
        AppUtils.applyTextSizeWithConfig(vh.time, textSize, 4);

        AppUtils.applyFontFamily(vh.channelName);
        AppUtils.applyFontFamily(vh.programmeTitle);
        AppUtils.applyFontFamily(vh.time);

        vh.channelName.setText(item.channel.getDisplayName());

        if (item.channel.logoUrl != null && !item.channel.logoUrl.isEmpty()) {
            Glide.with(context)
                    .load(item.channel.logoUrl)
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder)
                    .into(vh.logo);
        } else {
            // Clearing cancels any pending Glide load on this recycled ImageView, so an earlier
            // row's logo cannot arrive after the placeholder is set.
            Glide.with(context).clear(vh.logo);
            vh.logo.setImageResource(R.drawable.programguide_icon_placeholder);
        }

        vh.programmeTitle.setText(item.title);

        // LiveStatus is computed once from the programme's start and end and drives both the time
        // text and the progress bar; a null or inactive status hides both.
        LiveStatus status = LiveStatus.create(context, item.startTime, item.endTime);
        if (status != null && status.isActive()) {
            // The formatter and builder live on the view holder and are reused on each bind; the
            // time zone is reset to the device default and the builder emptied so text from a
            // previous row cannot carry over.
            vh.dateFormat.setTimeZone(TimeZone.getDefault());
            vh.builder.setLength(0);
            String startTxt = AppUtils.formatTime(context, item.startTime, vh.dateFormat);
            String endTxt   = AppUtils.formatTime(context, item.endTime, vh.dateFormat);
            vh.builder.append(startTxt).append(" - ").append(endTxt);
            vh.time.setText(vh.builder.toString());
            vh.time.setVisibility(View.VISIBLE);
        } else {
            vh.time.setVisibility(View.GONE);
        }

        if (status != null && status.isActive()) {
            if (status.showProgress) {
                // The computed progress is stored back on the model, so the value stays on the
                // item after the bind.
                item.progress = status.progress;
                vh.progress.setProgress(item.progress); // NO animation
                vh.progress.setVisibility(View.VISIBLE);
            } else {
                vh.progress.setProgress(0);
                vh.progress.setVisibility(View.GONE);
            }
        } else {
            vh.progress.setProgress(0);
            vh.progress.setVisibility(View.GONE);
        }
        // Selection is reset on every bind so a recycled card never starts out selected.
        vh.itemView.setSelected(false);

        vh.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onChannelHistoryItemClick(item);
            }
        });

        // Returning true consumes the long press, so no normal click is delivered after the menu
        // opens.
        vh.itemView.setOnLongClickListener(v -> {
            AppUtils.show(
                    activity,
                    activity,
                    v,
                    true,
                    AppUtils::fetchTvgIdByChannelName
            );
            return true;
        });

        vh.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                vh.itemView.animate().scaleX(1.005f).scaleY(1.005f).setDuration(80).start();
            } else {
                vh.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80).start();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getItemCount()) {
            HistoryRow item = getItem(position);
            if (item != null) {
                return item.getViewType();
            }
        }
        // Sûr: évite une IOOBE si la liste est momentanément vide
        return VIEW_TYPE_CHANNEL;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions yield -1, the same value RecyclerView uses for NO_POSITION.
        if (position < 0 || position >= getItemCount()) return RecyclerView.NO_POSITION; // -1
        final HistoryRow item = getItem(position);
        // The clear row has no channel, so it gets -1; a channel row uses its channel id, so a
        // card keeps its id when the history reorders, for example channel 42 returns 42 wherever
        // it sits.
        if (item instanceof ZeroTypeKey) return -1L;
        if (item instanceof ChannelKeyWrapper) {
            final ChannelProgress cp = ((ChannelKeyWrapper) item).item;
            if (cp != null && cp.channel != null) return (long) cp.channel.id;
        }
        return RecyclerView.NO_POSITION; // -1L en fallback
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CLEAR_HISTORY) {
            // Both layouts are inflated from the activity rather than the parent's context and
            // attached to the parent only by RecyclerView later (attachToRoot false).
            View view = LayoutInflater.from(activity).inflate(R.layout.clear_history_item, parent, false);
            view.setOnKeyListener(new KeyHandler(activity, 1)); // UP or Back on the focused row: the controls instead of the banner
            return new ClearHistoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.channel_history_item, parent, false);
            view.setOnKeyListener(new KeyHandler(activity, 1));
            return new CardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= getItemCount()) return;

        final HistoryRow item = getItem(position);
        if (item == null) return;

        // Row and holder must agree in type; a mismatch, such as a card holder given the clear
        // row, binds nothing and leaves the view as it was.
        if (holder instanceof ClearHistoryViewHolder && item instanceof ZeroTypeKey) {
            bindClearHistoryItem((ClearHistoryViewHolder) holder);

        } else if (holder instanceof CardViewHolder && item instanceof ChannelKeyWrapper) {
            final ChannelProgress data = ((ChannelKeyWrapper) item).item;
            if (data == null) return;

            bindChannelHistoryItem((CardViewHolder) holder, data);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (position < 0 || position >= getItemCount()) return;

        final HistoryRow item = getItem(position);
        if (item == null) return;

        if (holder instanceof CardViewHolder && item instanceof ChannelKeyWrapper) {
            final ChannelProgress data = ((ChannelKeyWrapper) item).item;
            if (data == null) return;

            // An empty payload list means a full rebind, as the ListAdapter contract requires.
            if (payloads.isEmpty()) {
                bindChannelHistoryItem((CardViewHolder) holder, data);
                return;
            }

            boolean updatedProgress = false;
            // One matching marker anywhere in the list is enough; any other payloads fall through
            // to a full bind only when no marker is present.
            for (Object payload : payloads) {
                if (PAYLOAD_PROGRESS_UPDATE.equals(payload)) {
                    updatedProgress = true;
                    break;
                }
            }

            if (updatedProgress) {
                CardViewHolder cardVh = (CardViewHolder) holder;
                Context context = cardVh.itemView.getContext();
                ProgressBar progressView = cardVh.progress;
                if (context != null) {
                    LiveStatus status = LiveStatus.create(context, data.startTime, data.endTime);
                    // Unlike the full bind, this path only toggles visibility when progress is
                    // hidden and does not reset the bar to zero or touch the title and time text.
                    if (status != null && status.showProgress && status.isActive()) {
                        data.progress = status.progress;
                        progressView.setProgress(data.progress);
                        progressView.setVisibility(View.VISIBLE);
                        cardVh.itemView.setSelected(false);
                    } else {
                        progressView.setVisibility(View.GONE);
                        cardVh.itemView.setSelected(false);
                    }
                } else {
                    progressView.setVisibility(View.GONE);
                    cardVh.itemView.setSelected(false);
                }
            } else {
                bindChannelHistoryItem((CardViewHolder) holder, data);
            }

        } else if (holder instanceof ClearHistoryViewHolder && item instanceof ZeroTypeKey) {
            bindClearHistoryItem((ClearHistoryViewHolder) holder);
        }
    }
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // The reference is cleared only after an actual dismiss; a popup that exists but is
            // not showing stays referenced.
            popupWindow = null;
        }
    }
    /**
     * currentChannels must be non-null; only its first ten entries are shown behind the clear row,
     * so 15 channels give 11 rows and an empty list gives the clear row alone.
     */
    public void submitChannels(final ArrayList<ChannelProgress> currentChannels) {
        final ArrayList<HistoryRow> items = new ArrayList<>();
        items.add(new ZeroTypeKey());
        final boolean isChannelsNotEmpty = !currentChannels.isEmpty();
        if (isChannelsNotEmpty) {
            final int sublistLimit = 10;
            int listSize = currentChannels.size();
            if (listSize > sublistLimit) {
                listSize = sublistLimit;
            }
            for (int i = 0; i < listSize; i++) {
                final ChannelProgress item = currentChannels.get(i);
                items.add(new ChannelKeyWrapper(item));
            }
        }
        // submitList diffs against the current list off the main thread and then dispatches the
        // changes, so rows update through DIFF_CALLBACK rather than a full reload.
        submitList(items);
    }
    public void startEpgUpdates() {
        stopEpgUpdates();

        epgScheduler = Executors.newSingleThreadScheduledExecutor();
        // First run is immediate (initial delay 0), then every 60 seconds on the scheduler's own
        // thread; the refresher is given this adapter.
        epgScheduler.scheduleAtFixedRate(new VisibleItemsRefresher(this, 0), 0, 60, TimeUnit.SECONDS);
        Log.d(TAG, "Executor de mise à jour EPG/Progression démarré.");
    }
    public void stopEpgUpdates() {
        if (epgScheduler != null && !epgScheduler.isShutdown()) {
            // shutdownNow also interrupts a refresh that is running at that moment and drops any
            // queued run.
            epgScheduler.shutdownNow();
            epgScheduler = null;
            Log.d(TAG, "Executor de mise à jour EPG/Progression arrêté.");
        }
    }
    public static void updateProgramme(ChannelProgress item, EPGEntity epg) {
        try {
            // The Z pattern takes the offset written in the text, so that offset, not the UTC zone
            // set below, fixes the parsed instant when one is present.
            final SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date startDate = originalFormat.parse(epg.start);
            Date endDate = originalFormat.parse(epg.stop);
            // Title and times are assigned only after both parses succeed, so the item is either
            // fully updated or left unchanged.
            if (startDate == null || endDate == null) return;

            long startTime = startDate.getTime();
            long endTime = endDate.getTime();
            item.title = epg.title;
            item.startTime = startTime;
            item.endTime = endTime;

            Log.d(TAG, "Programme mis à jour: " + item.title + ", Début: " + new Date(startTime).toString() + ", Fin: " + new Date(endTime).toString());
        } catch (Exception e) {}
    }
    @Override
    public int getItemCount() {
        // The count always equals the list last applied by ListAdapter, which keeps the bounds
        // checks in the bind and id methods consistent with getItem.
        return getCurrentList().size();
    }

    /** The list lost the focus: an open programme popup closes. */
    public void onFocusLost() {
        dismissPopup();
    }

    /** Shows these rows (a new list; the current one is not modified). */
    public void updateRows(List<HistoryRow> rows) {
        submitList(rows);
    }

    /** Closes the long-press menu of a row, if one is open (it belongs to the focused row's window). */
    public void closeItemMenu() {
        if (activity != null) {
            activity.closeContextMenu();
        }
    }

    /** Shows the card's options tooltip (remove the channel from the history) above the card. */
    public boolean showOptions(ChannelProgress item, View card) {
        // A dispatcher is created for each call and the long-click handling result is returned
        // unchanged to the caller.
        return new LongClickDispatcher(this, item, 1).onLongClick(card);
    }
}
