/*
 * Binds a list of films and series to poster cards, each with a title, a cover loaded by Glide, a
 * favourite icon and an optional watched badge. The list can be swapped whole, extended at its
 * end, or read by position or id, always under listLock. A bind with an "isFavorite" Bundle
 * payload only toggles the favourite icon; a full bind also sets the click, long-click and focus
 * listeners. stopLoading clears the main-thread posts and release ends the work thread.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Poster grid of the VOD screen: films and series of the current group, favourites or history.
 * items and mediaList are the same list; it is read and replaced under listLock. A click reports
 * the adapter position to indexCallback, focus changes go to focusChangeListener.
 */
public final class FilmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    public final int kind;
    public ArrayList items;
    public ArrayList mediaList;
    /**
     * Guards items and mediaList; after construction every read and write of the list in this
     * class holds it.
     */
    public final Object listLock = new Object();
    public final Object pendingLock = new Object();
    /** Keys of favourite events already being handled, dropped 150 ms later. */
    public final HashSet pendingKeys = new HashSet();
    /**
     * Main-thread handler; stopLoading drops every message and callback posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HandlerThread workThread;
    public final Handler workHandler;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final CancellationSignal loader = new CancellationSignal();
    public final com.bumptech.glide.util.ViewPreloadSizeProvider preloadSizeProvider = new com.bumptech.glide.util.ViewPreloadSizeProvider();
    public final com.bumptech.glide.request.RequestOptions imageOptions;
    public boolean showWatchedBadge = false;
    /**
     * volatile so that the write in stopLoading is seen by any thread that calls isReady.
     */
    public volatile boolean stopped = false;
    public boolean bound = false;

    public IndexCallback indexCallback;
    public IndexCallback callback;
    public FilmsListener listener;
    public FilmsListener keyListener;
    public View.OnFocusChangeListener focusListener;
    public ItemFocusCallback focusChangeListener;
    public ItemFocusCallback focusCallback;
    public ItemFocusCallback itemFocusCallback;
    public ItemFocusCallback itemListener;

    public FilmsAdapter(Context context, IndexCallback indexCallback, ArrayList items, int kind) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.indexCallback = indexCallback;
        this.kind = kind;
        // The caller's list is kept as is, not copied as setItems does; a null list becomes a new
        // empty one.
        this.items = items != null ? items : new ArrayList();
        this.mediaList = this.items;
        this.workThread = new HandlerThread("FilmsAdapterWork");
        // The thread is started before its looper is asked for, since a HandlerThread has no
        // looper until it runs.
        this.workThread.start();
        this.workHandler = new Handler(this.workThread.getLooper());
        int posterWidth = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width);
        int posterHeight = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height);
        // Every poster is decoded at the grid's poster width and height, center-cropped, and both
        // the source and the resized image go to Glide's disk cache.
        this.imageOptions = new com.bumptech.glide.request.RequestOptions()
                .override(posterWidth, posterHeight)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
    }

    public final void setOnFocusChangeListener(ItemFocusCallback listener) {
        this.focusChangeListener = listener;
    }

    /** The caller's list is copied, so its later changes do not reach the grid. */
    public final void setItems(List newItems) {
        synchronized (listLock) {
            items = newItems != null ? new ArrayList(newItems) : new ArrayList();
            mediaList = items;
        }
        // Every position may have changed, so the whole grid is bound again.
        notifyDataSetChanged();
    }

    public final void replaceItems(List newItems) {
        setItems(newItems);
    }

    public final void appendItems(List more) {
        if (more == null || more.isEmpty()) return;
        int start;
        synchronized (listLock) {
            // start is the old size, taken under the same lock as the append. Example: 20 items
            // plus 8 more give start 20 and an inserted range of positions 20 to 27.
            start = items.size();
            items.addAll(more);
        }
        notifyItemRangeInserted(start, more.size());
    }

    /** Null for a negative or out-of-range position. */
    public final Object getItem(int position) {
        synchronized (listLock) {
            if (position < 0 || position >= items.size()) return null;
            return items.get(position);
        }
    }

    public final Object getItemAt(int position) {
        return getItem(position);
    }

    /** Position of the film (localId) or series (seriesId) with this id, or -1. */
    public final int findPosition(int id, boolean isSerie) {
        // The first match wins; a film is matched on localId and a series on seriesId, and an item
        // of the other type is skipped even with the same number.
        synchronized (listLock) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (isSerie && item instanceof SerieEntity && ((SerieEntity) item).seriesId == id) return i;
                if (!isSerie && item instanceof FilmEntity && ((FilmEntity) item).localId == id) return i;
            }
        }
        return -1;
    }

    /** True once a poster has been bound and loading was not stopped. */
    public final boolean isReady() {
        return bound && !stopped;
    }

    public final void stopLoading() {
        stopped = true;
        // Passing null removes every pending post on the main handler, not only those of one
        // token.
        handler.removeCallbacksAndMessages(null);
    }

    public final void release() {
        synchronized (pendingLock) {
            pendingKeys.clear();
        }
        // quitSafely lets messages already due run before the looper stops; messages posted later
        // are not run.
        workThread.quitSafely();
    }

    @Override
    public int getItemCount() {
        synchronized (listLock) {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a series, including the null of a position out of range, counts as
        // type 1.
        return getItem(position) instanceof SerieEntity ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share the film_item layout, so viewType does not change the holder.
        View view = inflater.inflate(R.layout.film_item, parent, false);
        return new PosterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list makes the three-argument bind do a full bind.
        onBindViewHolder(holder, position, new ArrayList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        PosterHolder poster = (PosterHolder) holder;
        if (!payloads.isEmpty()) {
            // Only the "isFavorite" key of the payloads is applied, in order, so the newest wins.
            for (Object payload : payloads) {
                if (payload instanceof Bundle && ((Bundle) payload).containsKey("isFavorite")) {
                    poster.favoriteIcon.setVisibility(((Bundle) payload).getBoolean("isFavorite") ? View.VISIBLE : View.GONE);
                }
            }
            return;
        }
        // getItem gives null for a position that no longer exists, which falls into the empty-card
        // branch below.
        Object item = getItem(position);
        String title;
        String imageUrl;
        boolean favorite;
        boolean watched;
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            title = film.title;
            imageUrl = film.coverUrl;
            favorite = film.favorite;
            // The films table and the content-watched broadcast set isWatched.
            watched = film.isWatched || film.watchCount > 0;
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            // Rows read by the series DAO's paged queries fill the column-named fields (nom, logoUrl).
            title = serie.title != null ? serie.title : serie.nom;
            imageUrl = serie.coverUrl != null ? serie.coverUrl : serie.logoUrl;
            favorite = serie.favorite;
            // A series with no episode count never shows as watched; 12 of 12 episodes watched
            // shows the badge, 11 of 12 does not.
            watched = serie.totalEpisodes > 0 && serie.watchedEpisodes >= serie.totalEpisodes;
        } else {
            title = "";
            imageUrl = null;
            favorite = false;
            watched = false;
        }
        poster.titleView.setText(title);
        poster.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The marquee is set but kept off, since a TextView only scrolls a marquee while selected;
        // the focus listener below turns it on.
        poster.titleView.setSelected(false);
        poster.favoriteIcon.setVisibility(favorite ? View.VISIBLE : View.GONE);
        // The badge also needs showWatchedBadge, which starts false.
        poster.watchedBadge.setVisibility(showWatchedBadge && watched ? View.VISIBLE : View.GONE);
        // Glide's preloading takes its target size from this poster view.
        preloadSizeProvider.setView(poster.posterView);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            com.bumptech.glide.Glide.with(poster.itemView.getContext()).load(imageUrl).apply(imageOptions).into(poster.posterView);
        } else {
            // A missing or empty cover URL shows default_image with the same size and crop.
            com.bumptech.glide.Glide.with(poster.itemView.getContext()).load(R.drawable.default_image).apply(imageOptions).into(poster.posterView);
        }
        poster.itemView.setOnClickListener(v -> {
            // The position is read at click time, so a card moved by later inserts reports where
            // it is now; a removed card gives NO_POSITION and nothing is reported.
            int adapterPosition = poster.getBindingAdapterPosition();
            // indexCallback is used first; callback is only the fallback when indexCallback is
            // null.
            IndexCallback target = indexCallback != null ? indexCallback : callback;
            if (adapterPosition != RecyclerView.NO_POSITION && target != null) {
                target.onIndexSelected(adapterPosition);
            }
        });
        // A long press opens the card's options popup (LongClickDispatcher kind 4).
        poster.itemView.setOnLongClickListener(new LongClickDispatcher(this, item, 4));
        poster.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            poster.titleView.setSelected(hasFocus);
            // Unlike the click, this position is passed on even when it is NO_POSITION.
            int adapterPosition = poster.getBindingAdapterPosition();
            if (focusChangeListener != null) {
                focusChangeListener.onItemFocus(adapterPosition, v, hasFocus);
            }
            if (focusListener != null) {
                focusListener.onFocusChange(v, hasFocus);
            }
        });
        // bound becomes true on the first full bind and is not reset here, so isReady then follows
        // only stopped.
        bound = true;
    }

    /** Views of one poster (film_item). */
    public static final class PosterHolder extends RecyclerView.ViewHolder {
        public final ImageView posterView;
        public final TextView titleView;
        public final ImageView favoriteIcon;
        public final TextView watchedBadge;

        public PosterHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.ivFilmThumbnail);
            titleView = itemView.findViewById(R.id.tvFilmName);
            favoriteIcon = itemView.findViewById(R.id.ivFavoriteIcon);
            watchedBadge = itemView.findViewById(R.id.tvWatchedBadge);
        }
    }

    /** Options popup of a grid item, while one is shown. */
    public android.widget.PopupWindow popupWindow;

    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        // The field is cleared even when the popup was not showing.
        popupWindow = null;
    }

    /** Card the options popup was opened from. */
    public View anchorView;

    /** The films screen hosting this grid, or null when the adapter lives elsewhere. */
    public final com.albevo.wave_iptv.FilmsActivity getHostActivity() {
        return context instanceof com.albevo.wave_iptv.FilmsActivity ? (com.albevo.wave_iptv.FilmsActivity) context : null;
    }

    /** Converts density-independent pixels to pixels for this adapter's screen. */
    public final int dpToPx(int dp) {
        // Example: at density 2.0, 12 dp gives 24 px; at 1.5, 3 dp gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
