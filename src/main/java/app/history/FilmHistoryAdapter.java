/*
 * Feeds a RecyclerView with watch-history entries, films and series, optionally preceded by a
 * clear-history row at adapter position 0. While that row is shown, each entry sits one position
 * below its list index. setItems replaces the list wholesale, and the lookup methods read it under
 * itemsLock. Observers on FavoritesManager's history and favorites LiveData are registered from
 * the constructor and again on attach, guarded by a flag. Detach removes them along with pending
 * handler work and the popup. Favorite icons are hidden on each full bind and can be shown again
 * by partial binds carrying an "isFavorite" bundle.
 */
package app.history;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.ui.ClickRunnable;
import app.ui.FavoriteCallback;
import app.ui.FavoritesManager;
import app.ui.FilmsListener;
import app.ui.ItemFocusCallback;
import app.ui.ItemFocusListener;
import app.ui.LongClickDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class FilmHistoryAdapter extends RecyclerView.Adapter {
    /**
     * View types: 0 is the clear row and 1 a film row. getItemViewType also returns 2 for series,
     * which onCreateViewHolder inflates as a film row like any non-zero type.
     */
    private static final int VIEW_TYPE_CLEAR_BUTTON = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * Backing entries, each a FilmEntity or a SerieEntity; setItems swaps in a fresh copy under
     * itemsLock rather than changing this list in place.
     */
    public ArrayList items;
    public final Context context;
    public final LayoutInflater inflater;
    public final com.bumptech.glide.request.RequestOptions imageOptions;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public HistoryItemClickListener itemClickListener;
    public ClearHistoryListener clearHistoryListener;
    public ItemFocusCallback focusChangeListener;
    public FilmsListener loadingListener;
    public PopupWindow popupWindow;
    public View anchorView;

    /**
     * When true and items is non-empty, adapter position 0 is the clear row and every entry moves
     * down by one.
     */
    public boolean showClearButton = true;

    /**
     * Off by default, so the watched badge stays hidden; when on, only films with isWatched show
     * it.
     */
    public boolean showWatchedBadge = false;
    public final HashSet selectedIds = new HashSet();
    public ItemObserver historyObserver;
    public ItemObserver favoriteObserver;

    public final Object stateLock = new Object();
    /**
     * Guards reading and replacing items in setItems, getHistorySize, getItem and
     * findPositionById.
     */
    public final Object itemsLock = new Object();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public ClickRunnable disposable;
    /**
     * Set once both observers are attached, so the constructor and onAttachedToRecyclerView do not
     * register twice; unregisterObservers clears it so a later attach registers again.
     */
    public boolean registered = false;

    public FilmHistoryAdapter(Context context) {
        this.items = new ArrayList();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The poster's layout dimensions fix the decoded image size, so each poster is loaded at
        // grid-cell size.
        int posterWidth = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width);
        int posterHeight = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height);
        // One option set is shared by all posters: each is resized to the poster box,
        // center-cropped, cached on disk in all forms and fetched at high priority; GIF animation
        // is turned off on the next line so animated posters do not play.
        com.bumptech.glide.request.BaseRequestOptions requestOptions = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().override(posterWidth, posterHeight)).centerCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).priority(com.bumptech.glide.Priority.HIGH);
        this.imageOptions = (com.bumptech.glide.request.RequestOptions) requestOptions.set(com.bumptech.glide.load.resource.gif.GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
        // Registers right away; the registered flag turns the later call from
        // onAttachedToRecyclerView into a no-op.
        this.registerObservers(context);
    }

    public final void setItems(ArrayList newItems) {
        synchronized (this.itemsLock) {
            // Copies the caller's list, so later changes to that list do not reach the adapter
            // until setItems is called again.
            this.items = new ArrayList(newItems);
        }

        // Full refresh, because the new size can add or remove the clear row and shift every
        // position.
        this.notifyDataSetChanged();
    }

    public final int getHistorySize() {
        synchronized (this.itemsLock) {
            return this.items.size();
        }
    }

    /**
     * Takes an index into items, not an adapter position, and returns null outside 0..size-1
     * instead of throwing.
     */
    public final Object getItem(int position) {
        synchronized (this.itemsLock) {
            if (position < 0 || position >= this.items.size()) {
                return null;
            }
            return this.items.get(position);
        }
    }

    /**
     * Scans a snapshot taken under the lock, so comparisons and logging run unlocked, then
     * re-checks a hit under the lock before returning it. The result is an index into items, not
     * an adapter position: with the clear row shown, entry 4 sits at adapter position 5. Films
     * match on localId and series on seriesId, and isSeries picks which type is compared. Returns
     * -1 when the list is empty, nothing matches, or every hit fails the re-check.
     */
    public final int findPositionById(int id, boolean isSeries) {
        ArrayList itemsCopy;
        synchronized (this.itemsLock) {
            if (this.items.isEmpty()) {
                Log.d("FilmsHistoryAdapter", "[findPositionById] Liste historyItems vide, impossible de chercher " + (isSeries ? "série" : "film") + " ID: " + id);
                return -1;
            }

            itemsCopy = new ArrayList(this.items);
        }

        Log.d("FilmsHistoryAdapter", "[findPositionById] Recherche " + (isSeries ? "série" : "film") + " ID: " + id + " dans " + itemsCopy.size() + " items");

        for (int i = 0; i < itemsCopy.size(); ++i) {
            Object item = itemsCopy.get(i);

            try {
                if (!isSeries && item instanceof FilmEntity) {
                    if (((FilmEntity) item).localId == id) {
                        Log.d("FilmsHistoryAdapter", "[findPositionById] Film ID " + id + " trouvé à pos " + i);
                        // La liste a pu changer depuis la copie : on revérifie sous verrou
                        synchronized (this.itemsLock) {
                            if (i < this.items.size() && this.items.get(i) instanceof FilmEntity && ((FilmEntity) this.items.get(i)).localId == id) {
                                return i;
                            }

                            // A hit that no longer holds is logged, and the scan goes on to later
                            // entries.
                            Log.w("FilmsHistoryAdapter", "[findPositionById] Film trouvé mais position " + i + " invalide/incohérente dans historyItems");
                        }
                    }
                } else if (isSeries && item instanceof SerieEntity && ((SerieEntity) item).seriesId == id) {
                    Log.d("FilmsHistoryAdapter", "[findPositionById] Série ID " + id + " trouvée à pos " + i);
                    synchronized (this.itemsLock) {
                        if (i < this.items.size() && this.items.get(i) instanceof SerieEntity && ((SerieEntity) this.items.get(i)).seriesId == id) {
                            return i;
                        }

                        Log.w("FilmsHistoryAdapter", "[findPositionById] Série trouvée mais position " + i + " invalide/incohérente dans historyItems");
                    }
                }
            } catch (Exception e) {
                // A failure on one entry is logged and skipped, and the scan continues.
                Log.e("FilmsHistoryAdapter", "[findPositionById] Erreur lors de l'accès à l'item à position " + i, e);
            }
        }

        Log.d("FilmsHistoryAdapter", "[findPositionById] " + (isSeries ? "Série" : "Film") + " ID " + id + " non trouvé");
        return -1;
    }

    public final void registerObservers(Context context) {

        if (registered) return;
        // A null context registers nothing and leaves the flag false.
        if (context == null) return;

        FavoritesManager fm = FavoritesManager.getInstance(context);

        historyObserver = new ItemObserver(this, 0);
        favoriteObserver = new ItemObserver(this, 1);

        // Si context est une Activity ou Fragment, l'observation suit son cycle de vie
        if (context instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            fm.historyLiveData.observe(lifecycleOwner, historyObserver);
            fm.favoritesLiveData.observe(lifecycleOwner, favoriteObserver);
        } else {
            // Sinon (ApplicationContext), observation permanente
            fm.historyLiveData.observeForever(historyObserver);
            fm.favoritesLiveData.observeForever(favoriteObserver);
        }

        registered = true;
    }

    public final void unregisterObservers() {
        if (!registered) return;
        // If getExistingInstance returns null, nothing is removed, but the observers and the flag
        // are still cleared, so a later attach registers fresh ones.
        FavoritesManager fm = FavoritesManager.getExistingInstance();
        if (fm != null) {
            if (historyObserver != null) {
                fm.historyLiveData.removeObserver(historyObserver);
            }
            if (favoriteObserver != null) {
                fm.favoritesLiveData.removeObserver(favoriteObserver);
            }
        }
        historyObserver = null;
        favoriteObserver = null;
        registered = false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        registerObservers(context);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Undoes what attach set up: the observers come off, the popup closes and queued work on
        // both main-thread handlers is dropped, so none of it runs after the list leaves the
        // screen.
        unregisterObservers();
        dismissPopup();
        handler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        disposable = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with three entries and the clear row: position 0 is the clear row and position 2
        // maps to items[1]. Out-of-range positions fall back to the film type instead of throwing.
        if (position == 0 && showClearButton && !items.isEmpty()) return VIEW_TYPE_CLEAR_BUTTON;
        int itemPos = showClearButton ? position - 1 : position;
        if (itemPos < 0 || itemPos >= items.size()) return VIEW_TYPE_ITEM;

        Object item = items.get(itemPos);
        if (item instanceof FilmEntity) {
            return VIEW_TYPE_ITEM;
        } else if (item instanceof SerieEntity) {
            return 2; // type série
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // The clear row is counted only when there is at least one entry: three entries give 4
        // rows, and an empty list gives 0.
        return showClearButton && !items.isEmpty() ? count + 1 : count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CLEAR_BUTTON) {
            View view = inflater.inflate(R.layout.item_clear_history_button, parent, false);
            // The clear row has its own holder and layout; its click handler is attached in
            // onBindViewHolder.
            return new AnalyticsAdapter(this, view);
        } else {
            View view = inflater.inflate(R.layout.film_item, parent, false);
            // Child views are looked up once here, so rebinding a recycled row does not search the
            // layout again.
            FilmViewHolder holder = new FilmViewHolder(view);
            holder.posterView = view.findViewById(R.id.ivFilmThumbnail);
            holder.titleView = view.findViewById(R.id.tvFilmName);
            holder.favoriteIcon = view.findViewById(R.id.ivFavoriteIcon);
            holder.watchedBadge = view.findViewById(R.id.tvWatchedBadge);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list means a full bind.
        onBindViewHolder(holder, position, new ArrayList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            // On a full bind, the clear row only needs its click handler.
            if (holder.getItemViewType() == VIEW_TYPE_CLEAR_BUTTON) {
                AnalyticsAdapter clearHolder = (AnalyticsAdapter) holder;
                clearHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(clearHolder, 17));
                return;
            } else {
                Object item;
                String primaryText;
                String secondaryText;
                int id;
                int type;
                FilmViewHolder film;

                film = (FilmViewHolder) holder;
                // Maps the adapter position back to a list index, using the same offset as
                // getItemViewType.
                int itemPos = showClearButton ? position - 1 : position;
                item = items.get(itemPos);
                if (item instanceof FilmEntity) {
                    FilmEntity filmEntity = (FilmEntity) item;
                    primaryText = filmEntity.title;
                    secondaryText = filmEntity.backdropUrl;
                    id = filmEntity.localId;
                    type = 0;
                } else if (item instanceof SerieEntity) {
                    SerieEntity serieEntity = (SerieEntity) item;
                    // Series rows take their text from imdbId and their image from coverUrl; type
                    // 1 sends the favorite check to the series lookup.
                    primaryText = serieEntity.imdbId;
                    secondaryText = serieEntity.coverUrl;
                    id = serieEntity.seriesId;
                    type = 1;
                } else {
                    // Any other object gets an empty title, the default image and id -1.
                    secondaryText = null;
                    id = -1;
                    type = 0;
                    primaryText = "";
                }

                TextView titleView = film.titleView;
                titleView.setText(primaryText);
                // Hidden on every full bind, so a recycled row never keeps another entry's icon;
                // an isFavorite payload can show it again.
                film.favoriteIcon.setVisibility(View.GONE);
                if (film.watchedBadge != null) {
                    if (showWatchedBadge && item instanceof FilmEntity) {
                        film.watchedBadge.setVisibility(((FilmEntity) item).isWatched ? 0 : 8);
                    } else {
                        film.watchedBadge.setVisibility(View.GONE);
                    }
                }

                String set = secondaryText;
                // Long titles scroll as an endless single-line marquee with a 10 px fading edge;
                // the row starts unselected, so nothing scrolls at bind time.
                film.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                film.titleView.setMarqueeRepeatLimit(-1);
                film.titleView.setSingleLine(true);
                film.titleView.setHorizontalFadingEdgeEnabled(true);
                film.titleView.setFadingEdgeLength(10);
                film.titleView.setSelected(false);
                // Built on each bind, so the focus, click, long-click and key handlers refer to
                // the entry this recycled row now shows.
                film.itemView.setOnFocusChangeListener(new ItemFocusListener(this, film, item, 3));
                FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
                FavoriteCallback favoriteCallback = new FavoriteCallback(this, film, id, 2);
                // Type 0 is a film and 1 a series; the id goes to the matching favorite lookup
                // along with a callback bound to this holder.
                if (type != 0) {
                    favoritesManager.checkSerieFavorite(id, favoriteCallback);
                } else {
                    favoritesManager.checkFilmFavorite(id, favoriteCallback);
                }

                ImageView poster = film.posterView;
                com.bumptech.glide.request.RequestOptions options = imageOptions;
                // A null or empty image URL loads the bundled default image, without the 100 ms
                // crossfade used for real posters.
                if (set != null && !set.isEmpty()) {
                    com.bumptech.glide.Glide.with(film.itemView.getContext()).load(set).apply(options).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(100)).into(poster);
                } else {
                    com.bumptech.glide.Glide.with(film.itemView.getContext()).load(R.drawable.default_image).apply(options).into(poster);
                }

                film.itemView.setOnClickListener(new CheckRunnable(this, item, 2));
                film.itemView.setOnLongClickListener(new LongClickDispatcher(this, item, 10));
                film.itemView.setOnKeyListener(new PendingSwitch(this, 1));
            }
        } else {
            // Partial bind: only the first payload is read, as a Bundle, and only its isFavorite
            // key changes anything; holders other than film rows ignore payloads.
            if (holder instanceof FilmViewHolder) {

                FilmViewHolder filmHolder = (FilmViewHolder) holder;
                Bundle bundle = (Bundle) payloads.get(0);
                if (bundle.containsKey("isFavorite")) {
                    boolean favorite = bundle.getBoolean("isFavorite");
                    ImageView favoriteIcon = filmHolder.favoriteIcon;
                    favoriteIcon.setVisibility(favorite ? 0 : 8);
                    Log.d("FilmsHistoryAdapter", "Mise à jour payload: icône favori " + (favorite ? "visible" : "cachée") + " à position " + position);
                }
            }

        }
    }

    /**
     * Dismisses the popup only while it is showing but always clears the reference, so repeated
     * calls do nothing more.
     */
    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        this.popupWindow = null;
    }

    public void setOnItemClickListener(HistoryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnClearHistoryClickListener(ClearHistoryListener listener) {
        this.clearHistoryListener = listener;
    }


    public void setOnFocusChangeListener(ItemFocusCallback listener) {
        this.focusChangeListener = listener;
    }

    /** Number of history entries (the "clear" row not counted). */
    public int getEntryCount() {
        return items.size();
    }

    /** The films screen this list reports to (loadingListener); popup actions go to it. */
    public FilmsListener getListener() {
        return loadingListener;
    }
}
