package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.auth.SessionManager;
import app.history.ItemFilter;
import app.history.ItemPredicate;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Result grid of the global search and of the actor page. Items are SearchResults or the
 * entities themselves (films, series, channels). A card shows the image, the title, the group
 * (or playlist) name and, for channels, what is on now (loaded once per channel name). Favourites
 * are marked; a click, a long click and reaching the end of the list go to the listeners. The
 * paging state (current page, total, end reached, loading more) is kept here for the screen.
 */
public final class AppRepositories extends RecyclerView.Adapter<SearchViewHolder> {
    /** Cards before the end at which the next page is asked for. */
    public static final int LOAD_MORE_THRESHOLD = 6;
    public static final ExecutorService EPG_EXECUTOR = Executors.newFixedThreadPool(2);

    public final Context context;
    public final AppDatabase database;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ArrayList<Object> items = new ArrayList<>();
    /** Item key by position, and display title by key; cleared whenever the list is replaced. */
    public final HashMap<Integer, String> positionCache = new HashMap<>();
    public final HashMap<String, String> itemCache = new HashMap<>();
    public final HashSet<String> knownIds = new HashSet<>();

    public String query;
    public int currentPage;
    public int totalCount;
    public boolean endReached;
    public boolean loadingMore;
    public boolean loading;
    public boolean hasMore = true;

    /** Playlist names by id, shown under each card when allPlaylists is set. */
    public HashMap<Long, String> playlistNames = new HashMap<>();
    /** Playlist names by id given by the actor page (used when playlistNames lacks one). */
    public HashMap<Long, String> extraMap = new HashMap<>();
    public boolean allPlaylists;
    public boolean favoritesEnabled;
    public boolean playlistActive;
    /** When false the cards are shown without favourite marks and EPG lines. */
    public boolean enabled = true;

    public final HashSet<Integer> favoriteFilmIds = new HashSet<>();
    public final HashSet<Integer> favoriteSerieIds = new HashSet<>();
    public final HashSet<Integer> favoriteChannelIds = new HashSet<>();

    /** "Now on" lines by channel name; names asked for and names answered. */
    public final HashMap<String, String> epgTexts = new HashMap<>();
    public final HashSet<String> pendingEpgRequests = new HashSet<>();
    public final HashSet<String> loadedEpgChannels = new HashSet<>();

    /** Provider details loading: keys waiting, keys done, entities by key, failed-or-running requests. */
    public final HashSet<String> pendingKeys = new HashSet<>();
    public final HashSet<String> completedKeys = new HashSet<>();
    public final HashMap<String, Object> entityCache = new HashMap<>();
    public final HashSet<String> pendingRequests = new HashSet<>();
    public int pendingCount;
    public boolean refreshing;
    public int failureCount;

    public ItemPredicate clickListener;
    public ItemFilter longClickListener;
    public ItemPredicate loadMoreListener;

    public AppRepositories(Context context) {
        this.context = context;
        this.database = AppDatabase.Companion.getInstance(context.getApplicationContext());
        setHasStableIds(false);
    }

    public void setOnItemClickListener(ItemPredicate listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemFilter listener) {
        this.longClickListener = listener;
    }

    public void setOnLoadMoreListener(ItemPredicate listener) {
        this.loadMoreListener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** Starts over for a new query: no items, no paging state. */
    public void reload() {
        items.clear();
        knownIds.clear();
        positionCache.clear();
        itemCache.clear();
        totalCount = 0;
        currentPage = 0;
        loadingMore = false;
        endReached = false;
        hasMore = true;
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading) loadingMore = false;
    }

    /** Adds results that are not shown yet (by key). */
    public void addItems(List<?> newItems) {
        if (newItems == null) return;
        int start = items.size();
        for (Object item : newItems) {
            if (item != null && knownIds.add(keyOf(item))) items.add(item);
        }
        totalCount = items.size();
        if (items.size() > start) notifyItemRangeInserted(start, items.size() - start);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        Object item = items.get(position);
        Object entity = unwrap(item);
        String key = keyOf(item);
        positionCache.put(position, key);

        String title;
        String image;
        String group;
        long playlistId;
        boolean favorite;
        String detail = null;
        if (entity instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) entity;
            title = film.title;
            image = !TextUtils.isEmpty(film.coverUrl) ? film.coverUrl : film.logoUrl;
            group = film.getGroupName();
            playlistId = film.playlistId;
            favorite = favoriteFilmIds.contains(film.localId) || film.favorite;
        } else if (entity instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) entity;
            title = !TextUtils.isEmpty(serie.imdbId) ? serie.imdbId : serie.title;
            image = !TextUtils.isEmpty(serie.tvgId) ? serie.tvgId : serie.rating;
            group = serie.groupTitle;
            playlistId = serie.addedAt;
            favorite = favoriteSerieIds.contains(serie.seriesId);
        } else if (entity instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) entity;
            title = channel.getDisplayName();
            image = channel.logoUrl;
            group = channel.groupName;
            playlistId = channel.playlistId;
            favorite = favoriteChannelIds.contains(channel.id) || channel.isFavorite();
            detail = epgLine(channel);
        } else if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            title = result.title;
            image = result.imageUrl;
            group = result.subtitle;
            playlistId = -1L;
            favorite = false;
            detail = result.rating;
        } else {
            title = String.valueOf(item);
            image = null;
            group = null;
            playlistId = -1L;
            favorite = false;
        }
        itemCache.put(key, title);
        String playlistName = playlistNames.containsKey(playlistId) ? playlistNames.get(playlistId) : extraMap.get(playlistId);
        if (allPlaylists && playlistId > 0L && !TextUtils.isEmpty(playlistName)) {
            group = TextUtils.isEmpty(group) ? playlistName : group + " • " + playlistName;
        }

        holder.titleView.setText(title == null ? "" : title);
        holder.groupName.setText(group == null ? "" : group);
        holder.detailView.setText(detail == null ? "" : detail);
        holder.detailView.setVisibility(enabled && !TextUtils.isEmpty(detail) ? View.VISIBLE : View.GONE);
        holder.favoriteView.setVisibility(enabled && (favoritesEnabled || playlistActive) && favorite ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(image)) {
            Glide.with(holder.imageView).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        } else {
            Glide.with(holder.imageView).load(image).into(holder.imageView);
        }
        holder.itemView.setOnClickListener(new SearchCardListener(this, holder));
        holder.itemView.setOnLongClickListener(new SearchCardListener(this, holder));

        // Near the end, the next page is asked for once.
        if (!loadingMore && !endReached && hasMore && loadMoreListener != null
                && position >= items.size() - LOAD_MORE_THRESHOLD) {
            loadingMore = true;
            currentPage++;
            mainHandler.post(new SearchCardListener(this, currentPage));
        }
    }

    /** A card was clicked (long: true for a long click); false when nothing handled it. */
    public boolean onCardClicked(int position, boolean longClick) {
        if (position < 0 || position >= items.size()) return false;
        Object item = items.get(position);
        if (longClick) {
            return longClickListener != null && longClickListener.matches(item);
        }
        if (clickListener != null && clickListener.matches(item)) return true;
        showItem(item);
        return true;
    }

    /** Opens the item's own screen: film or series details, or the live player for a channel or a programme's channel. */
    public void showItem(Object item) {
        Object entity = unwrap(item);
        SessionManager session = SessionManager.getInstance(context);
        long userId = session.getActiveUserId();
        if (entity instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) entity;
            Intent intent = new Intent(context, FilmDetailsActivity.class);
            intent.putExtra("selected_film", (android.os.Parcelable) film);
            intent.putExtra("tmdb_id", film.tmdbId); // the details read the film's TMDB id from here first
            intent.putExtra("filmId", film.localId);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", film.playlistId > 0L ? film.playlistId : session.getActivePlaylistId());
            context.startActivity(intent);
        } else if (entity instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) entity;
            Intent intent = new Intent(context, SerieDetailsActivity.class);
            intent.putExtra("selected_serie", serie);
            intent.putExtra("serieIdInt", serie.seriesId);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", serie.addedAt > 0L ? serie.addedAt : session.getActivePlaylistId());
            context.startActivity(intent);
        } else if (entity instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) entity;
            if (TextUtils.isEmpty(channel.url)) return;
            long playlistId = channel.playlistId > 0L ? channel.playlistId : session.getActivePlaylistId();
            Intent intent = new Intent().setClassName(context, "com.albevo.wave_iptv.VideoPlayerActivity_TV");
            intent.putExtra("videoUrl", channel.url);
            intent.putExtra("channelName", channel.name);
            intent.putExtra("filmName", channel.name);
            intent.putExtra("channelLogo", channel.logoUrl);
            intent.putExtra("channelId", String.valueOf(channel.id));
            intent.putExtra("actualChannelId", channel.id);
            intent.putExtra("actualGroupId", channel.groupId != null ? channel.groupId : -1L);
            intent.putExtra("currentGroup", channel.groupName);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", playlistId);
            intent.putExtra("targetChannelId", channel.id);
            intent.putExtra("targetPlaylistId", playlistId);
            // A locked group not opened yet asks its PIN first, as the guide does (EpgFragment.askGroupPin); the right one opens it and plays.
            java.util.Set<Long> open = app.auth.EpisodeDaoImpl.getInstance(context).pendingIds.get(app.auth.EpisodeDaoImpl.cacheKey(userId, playlistId));
            CompletableFuture.supplyAsync(() -> channel.groupId != null && Boolean.TRUE.equals(database.getGroupLockDao().isLocked(playlistId, userId, channel.groupId)), EPG_EXECUTOR)
                    .thenAcceptAsync(locked -> {
                        if (!locked || (open != null && open.contains(channel.groupId))) { context.startActivity(intent); return; }
                        app.support.CommonUtils.showPinConfirmDialog((androidx.fragment.app.FragmentActivity) context, userId,
                                context.getString(R.string.dialog_parental_verify_title), context.getString(R.string.dialog_parental_verify_message),
                                context.getString(R.string.dialog_parental_verify_button), (app.ui2.ParentalAccessListener) (close, button) -> {
                                    app.auth.EpisodeDaoImpl.getInstance(context).markPending(userId, playlistId, channel.groupId);
                                    close.run();
                                    context.startActivity(intent);
                                }, null, null);
                    }, mainHandler::post);
        } else if (entity instanceof EPGEntity) {
            // A programme plays its channel, found by the guide's channel id (EpgChannelLoader2), as a channel result;
            // a channel not found shows "Could not find the channel" (CallbackDispatcher).
            EPGEntity program = (EPGEntity) entity;
            EpgChannelLoader2 loader = new EpgChannelLoader2(new ChannelDataOwner(context), userId, program.playlistId != null ? program.playlistId : -1L, program, 1);
            CompletableFuture.supplyAsync(loader::call, EPG_EXECUTOR).thenAcceptAsync(channel -> {
                if (channel != null) showItem(channel); else new CallbackDispatcher(this, 0).accept(null);
            }, mainHandler::post);
        }
    }

    /** The "now on" line of a channel; the first bind asks the database for it. */
    public String epgLine(ChaineTVEntity channel) {
        String name = channel.name;
        if (TextUtils.isEmpty(name)) return null;
        String text = epgTexts.get(name);
        if (text == null && !loadedEpgChannels.contains(name) && pendingEpgRequests.add(name)) {
            CompletableFuture.supplyAsync(new EpgNowSupplier(this, channel), EPG_EXECUTOR)
                    .whenComplete(new EpgNowSupplier(this, channel));
        }
        return text;
    }

    /** Runs on the EPG executor: the programme on now on the channel, or an empty entry. */
    public EPGEntity findCurrentProgram(ChaineTVEntity channel) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        String channelId = !TextUtils.isEmpty(channel.tvgId) ? channel.tvgId : channel.name;
        EPGEntity entity = database != null ? database.getEPGDao().getCurrentProgram(channel.playlistId, channelId, now) : null;
        if (entity == null) {
            entity = new EPGEntity();
            entity.empty = true;
        }
        return entity;
    }

    /** Stores the line of a channel and redraws the cards showing it. */
    public void setChannelEpgText(String channelName, ChaineTVEntity channel, String text) {
        if (channelName == null) return;
        epgTexts.put(channelName, text);
        for (int i = 0; i < items.size(); i++) {
            Object entity = unwrap(items.get(i));
            if (entity instanceof ChaineTVEntity && channelName.equals(((ChaineTVEntity) entity).name)) {
                notifyItemChanged(i);
            }
        }
    }

    public void setFilmFavorite(int filmId, boolean favorite) {
        if (favorite) favoriteFilmIds.add(filmId); else favoriteFilmIds.remove(filmId);
        for (int i = 0; i < items.size(); i++) {
            Object entity = unwrap(items.get(i));
            if (entity instanceof FilmEntity && ((FilmEntity) entity).localId == filmId) {
                ((FilmEntity) entity).favorite = favorite;
                notifyItemChanged(i);
            }
        }
    }

    public void setSerieFavorite(int seriesId, boolean favorite) {
        if (favorite) favoriteSerieIds.add(seriesId); else favoriteSerieIds.remove(seriesId);
        for (int i = 0; i < items.size(); i++) {
            Object entity = unwrap(items.get(i));
            if (entity instanceof SerieEntity && ((SerieEntity) entity).seriesId == seriesId) {
                notifyItemChanged(i);
            }
        }
    }

    public void setChannelFavorite(int channelId, boolean favorite) {
        if (favorite) favoriteChannelIds.add(channelId); else favoriteChannelIds.remove(channelId);
        for (int i = 0; i < items.size(); i++) {
            Object entity = unwrap(items.get(i));
            if (entity instanceof ChaineTVEntity && ((ChaineTVEntity) entity).id == channelId) {
                ((ChaineTVEntity) entity).favorite = favorite ? 1 : 0;
                notifyItemChanged(i);
            }
        }
    }

    /** Redraws every card (details loaded); skipped while a refresh is already queued. */
    public void refresh() {
        if (refreshing) return;
        notifyDataSetChanged();
    }

    /** A provider request failed: counted, and the loading state recomputed. */
    public void reportFailure() {
        failureCount++;
        refreshLoadingState();
    }

    /** Loading is over when no provider request is waiting. */
    public void refreshLoadingState() {
        boolean busy = !pendingRequests.isEmpty() || !pendingKeys.isEmpty() || pendingCount > 0;
        if (loading != busy) {
            loading = busy;
            refresh();
        }
    }

    /** Fills a film's empty fields from the provider's "info" object (get_vod_info). */
    public void applyFilmApiData(FilmEntity film, JSONObject apiData) {
        JSONObject info = apiData != null && apiData.optJSONObject("info") != null ? apiData.optJSONObject("info") : apiData;
        if (film == null || info == null) return;
        if (TextUtils.isEmpty(film.plot)) film.plot = emptyToNull(info.optString("plot", null));
        if (TextUtils.isEmpty(film.genre)) film.genre = emptyToNull(info.optString("genre", null));
        if (TextUtils.isEmpty(film.director)) film.director = emptyToNull(info.optString("director", null));
        if (TextUtils.isEmpty(film.cast)) film.cast = emptyToNull(info.optString("cast", null));
        if (TextUtils.isEmpty(film.releaseDate)) film.releaseDate = emptyToNull(info.optString("releasedate", null));
        if (TextUtils.isEmpty(film.tmdbId)) film.tmdbId = emptyToNull(info.optString("tmdb_id", null));
    }

    /** Fills a series' empty fields from the provider's "info" object (get_series_info). */
    public static void applySerieApiData(SerieEntity serie, JSONObject apiData) {
        JSONObject info = apiData != null && apiData.optJSONObject("info") != null ? apiData.optJSONObject("info") : apiData;
        if (serie == null || info == null) return;
        // As the series screens read them (SerieDaoImpl.fillAsTheScreensRead): plot the rating, genre and summary the description, originalTitle the genres.
        if (TextUtils.isEmpty(serie.plot)) serie.plot = emptyToNull(info.optString("rating", null));
        if (TextUtils.isEmpty(serie.genre)) serie.genre = serie.summary = emptyToNull(info.optString("plot", null));
        if (TextUtils.isEmpty(serie.originalTitle)) serie.originalTitle = emptyToNull(info.optString("genre", null));
        if (TextUtils.isEmpty(serie.director)) serie.director = emptyToNull(info.optString("director", null));
        if (TextUtils.isEmpty(serie.cast)) serie.cast = emptyToNull(info.optString("cast", null));
        if (TextUtils.isEmpty(serie.tmdbId)) serie.tmdbId = emptyToNull(info.optString("tmdb", null));
    }

    public static String emptyToNull(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value) ? null : value.trim();
    }

    /** The entity behind an item (a SearchResult's data, or the item itself). */
    public static Object unwrap(Object item) {
        return item instanceof SearchResult && ((SearchResult) item).data != null ? ((SearchResult) item).data : item;
    }

    /** Identity of an item across pages: its kind and id. */
    public static String keyOf(Object item) {
        Object entity = unwrap(item);
        if (entity instanceof FilmEntity) return "film:" + ((FilmEntity) entity).localId;
        if (entity instanceof SerieEntity) return "serie:" + ((SerieEntity) entity).seriesId;
        if (entity instanceof ChaineTVEntity) return "channel:" + ((ChaineTVEntity) entity).id;
        if (item instanceof SearchResult) return ((SearchResult) item).type + ":" + ((SearchResult) item).id;
        return String.valueOf(item);
    }

    /** Position of the item whose keyOf is key, -1 when it is not loaded. */
    public int getPositionForKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (keyOf(items.get(i)).equals(key)) return i;
        }
        return -1;
    }

    /** True while a provider details request is still running (see refreshLoadingState). */
    public boolean isLoading() {
        return loading;
    }

    /** Xtream client of the active playlist that film details are requested from; null when none. */
    public app.tmdb.ApiClient detailsClient;

    /** Requests a film's provider details (get_vod_info) once per key; the reply rebinds its row. */
    public void load(FilmEntity film, String key) {
        if (!pendingKeys.add(key)) return;
        refreshLoadingState();
        if (detailsClient == null) {
            pendingKeys.remove(key);
            reportFailure();
            return;
        }
        detailsClient.fetchVodInfo(film.id).whenComplete((json, error) -> mainHandler.post(() -> {
            pendingKeys.remove(key);
            if (error != null || json == null) {
                reportFailure();
                return;
            }
            applyFilmApiData(film, json);
            completedKeys.add(key);
            entityCache.put(key, film);
            int position = getPositionForKey(key);
            if (position != -1) notifyItemChanged(position);
            refreshLoadingState();
        }));
    }

    /** True while one provider info request of the search results is being issued. */
    public boolean requestInFlight;

    /** Asks the film's provider for its VOD info; ResultConsumer2 kind 8 applies it under key. */
    public void processFilm(FilmEntity film, String key) {
        com.albevo.wave_iptv.entity.PlaylistEntity playlist = database.playlistDao().findById(film.playlistId);
        if (playlist == null || TextUtils.isEmpty(playlist.getServerUrl())) {
            releaseRequest(key);
            return;
        }
        pendingKeys.add(key);
        new app.tmdb.ApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword())
                .fetchVodInfo(film.id).thenAccept(new ResultConsumer2(this, film, key, 8));
        releaseRequest(null);
    }

    /** Asks the series' provider for its info; ResultConsumer2 kind 7 applies it under key. */
    public void processSerie(SerieEntity serie, String key) {
        com.albevo.wave_iptv.entity.PlaylistEntity playlist = database.playlistDao().findById(serie.playlistId);
        if (playlist == null || TextUtils.isEmpty(playlist.getServerUrl())) {
            releaseRequest(key);
            return;
        }
        pendingKeys.add(key);
        new app.tmdb.ApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword())
                .getSeriesInfo(serie.seriesId).thenAccept(new ResultConsumer2(this, serie, key));
        releaseRequest(null);
    }

    /** Channels carry no provider info: the entity is cached as it is and the key completed. */
    public void processChannel(ChaineTVEntity channel, String key) {
        entityCache.put(key, channel);
        completedKeys.add(key);
        releaseRequest(key);
    }

    /** Ends one issued request: the count drops, the flag clears and the loading state is recomputed. */
    private void releaseRequest(String key) {
        if (key != null) pendingKeys.remove(key);
        pendingCount--;
        requestInFlight = false;
        mainHandler.post(new RepositoriesTask(this, 0));
    }
}
