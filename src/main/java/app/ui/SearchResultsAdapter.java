/*
 * Binds a mixed list of search results to cards: each item is either a SearchResult wrapper or a
 * film, series, channel or program entity. Every bind unwraps the item, builds a text key from its
 * fields and tags the holder with it; the key also gives the stable item id. Playlist titles
 * missing from titlesById and channel descriptions for programs are loaded on a shared two-thread
 * executor, with locked caches and pending sets so each id or key is queued once. setItems,
 * setTitles and setLabels replace their state and rebind everything, while Flag payloads update
 * only the favorite mark.
 */
package app.ui;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.tmdb.RatingsApi;
import app.util.AppUtils;
import app.util.DateFormatter;

import app.sync.StringUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SearchResultsAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares these two threads and at most two background
     * lookups run at once.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** Partial-bind payload of a card whose texts changed. */
    public static final Object PAYLOAD = new Object();
    public final GlobalSearchActivity activity;
    public final AppDatabase database;
    public final ComponentAdapter callbacks;
    /**
     * Raw items as given to setItems: SearchResult wrappers or entities, unwrapped again on each
     * bind.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Labels keyed by the id from extractId, shown on the playlist line only when showSubtitles is
     * true.
     */
    public final HashMap labelsById = new HashMap();
    /**
     * Playlist titles by playlist id; a non-empty title here is used as the group label and stops
     * the background title fetch for that id.
     */
    public final HashMap titlesById = new HashMap();
    /**
     * Description info by "channelId|lowercased channel name"; read under its own lock.
     */
    public final HashMap descriptionCache = new HashMap();
    /**
     * Description keys already queued on the executor; bindItem adds to it under lock and never
     * removes.
     */
    public final HashSet pendingKeys = new HashSet();
    /**
     * Titles fetched in the background, by playlist id; cleared under lock whenever setTitles
     * changes the title map.
     */
    public final HashMap fetchedTitles = new HashMap();
    /**
     * Playlist ids with a title fetch queued; together with fetchedTitles it keeps one fetch per
     * id until setTitles clears both.
     */
    public final HashSet pendingIds = new HashSet();
    /**
     * Last known favorite state per item key, shown at once while a fresh check runs; emptied by
     * setItems.
     */
    public final HashMap checkedStates = new HashMap();
    public boolean showFavorites = false;
    public boolean showSubtitles = false;

    public SearchResultsAdapter(GlobalSearchActivity activity, ComponentAdapter callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.database = AppDatabase.getInstance(activity.getApplicationContext());
        // Stable ids come from getItemId, i.e. from the hash of each item's key.
        this.setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.item_global_search_all_card, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((SearchResultViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        SearchResultViewHolder resultHolder = (SearchResultViewHolder) holder;
        // Empty payloads mean a full bind; otherwise only Flag payloads are acted on, each setting
        // the favorite mark without touching the rest of the card.
        if (payloads.isEmpty()) {
            this.bindItem(resultHolder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Flag) {
                    resultHolder.setFavorite(((Flag) payload).enabled);
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions get -1, RecyclerView's NO_ID.
        if (position >= 0 && position < this.items.size()) {
            Object rawItem = this.items.get(position);
            // The key's String hash widened to long, so the same item keeps the same id across
            // setItems calls.
            return (long) buildKey(rawItem).hashCode();
        } else {
            return -1L;
        }
    }

    /**
     * A null list empties the adapter. Favorite states are cleared because they belong to the keys
     * of the old list.
     */
    public final void setItems(List newItems) {
        this.items.clear();
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        this.checkedStates.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Null counts as an empty map, and an equal map returns with no rebind. On a change the
     * fetched titles and pending ids are dropped, so any id still missing from the new map can be
     * fetched again on its next bind.
     */
    public final void setTitles(HashMap titleMap) {
        Map source = titleMap != null ? titleMap : Collections.emptyMap();
        if (!this.titlesById.equals(source)) {
            this.titlesById.clear();
            if (titleMap != null) {
                this.titlesById.putAll(titleMap);
            }
            synchronized (this.fetchedTitles) {
                this.fetchedTitles.clear();
            }
            synchronized (this.pendingIds) {
                this.pendingIds.clear();
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Same rule as setTitles: null counts as empty and an unchanged map triggers no rebind.
     */
    public final void setLabels(Map labels) {
        Map source = labels != null ? labels : Collections.emptyMap();
        if (!this.labelsById.equals(source)) {
            this.labelsById.clear();
            if (labels != null) {
                this.labelsById.putAll(labels);
            }
            this.notifyDataSetChanged();
        }
    }

    public final void bindItem(SearchResultViewHolder holder, int position) {
        // A position outside the list binds nothing and leaves the holder as it was.
        if (position >= 0 && position < this.items.size()) {
            Object rawItem = this.items.get(position);
            Object domainItem = unwrap(rawItem);
            String key = buildKey(rawItem);
            // The tag is set before any async work is queued, so late results can compare their
            // key with whatever the holder shows by then.
            holder.tag = key;
            // A SearchResult counts as a program or channel by its type string even when its data
            // is null and unwrap returns the wrapper itself.
            boolean isProgram = domainItem instanceof EPGEntity
                    || rawItem instanceof SearchResult && "program".equals(((SearchResult) rawItem).type);
            boolean isChannel = domainItem instanceof ChaineTVEntity
                    || rawItem instanceof SearchResult && "channel".equals(((SearchResult) rawItem).type);
            boolean centeredThumb = isProgram || isChannel;

            ImageView thumb = holder.thumbnail;
            FrameLayout.LayoutParams thumbLayout = (FrameLayout.LayoutParams) thumb.getLayoutParams();
            // Holders are recycled, so every layout property is set on both branches. Gravity 49
            // is TOP (48) | CENTER_HORIZONTAL (1), giving a 104x66dp thumb 14dp from the top.
            if (centeredThumb) {
                thumbLayout.width = SearchResultViewHolder.dpToPx(104, thumb);
                thumbLayout.height = SearchResultViewHolder.dpToPx(66, thumb);
                thumbLayout.gravity = 49;
                thumbLayout.topMargin = SearchResultViewHolder.dpToPx(14, thumb);
                thumb.setLayoutParams(thumbLayout);
                thumb.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                thumb.setBackgroundResource(R.drawable.global_search_all_program_thumb_bg);
                int padding = SearchResultViewHolder.dpToPx(6, thumb);
                thumb.setPadding(padding, padding, padding, padding);
            } else {
                // -1 is MATCH_PARENT and gravity 17 is CENTER, so poster thumbs fill the card and
                // are cropped.
                thumbLayout.width = -1;
                thumbLayout.height = -1;
                thumbLayout.gravity = 17;
                thumbLayout.topMargin = 0;
                thumb.setLayoutParams(thumbLayout);
                thumb.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                thumb.setBackground(null);
                thumb.setPadding(0, 0, 0, 0);
            }

            holder.title.setText(resolveTitle(rawItem, domainItem));
            // The marquee is switched off here and set again from the real focus state at the end
            // of the bind.
            holder.title.setSelected(false);

            String groupLabel = resolveGroupLabel(domainItem);
            if (TextUtils.isEmpty(groupLabel)) {
                holder.group.setText("");
                holder.group.setVisibility(View.GONE);
            } else {
                holder.group.setText(groupLabel);
                holder.group.setVisibility(View.VISIBLE);
            }

            // Fetch a missing playlist title in the background, at most once per id
            Long playlistId = resolvePlaylistId(domainItem);
            // A fetch is considered only for a positive playlist id whose title is still empty in
            // titlesById; a title already fetched is applied at once.
            if (playlistId != null && playlistId > 0L && TextUtils.isEmpty((CharSequence) this.titlesById.get(playlistId))) {
                String cachedTitle;
                HashMap titleCache = this.fetchedTitles;
                synchronized (titleCache) {
                    cachedTitle = (String) this.fetchedTitles.get(playlistId);
                }
                if (!TextUtils.isEmpty(cachedTitle)) {
                    applyTitle(holder, key, cachedTitle, groupLabel);
                } else {
                    boolean added;
                    HashSet pendingIdSet = this.pendingIds;
                    synchronized (pendingIdSet) {
                        // add returns false when the id is already pending, so only the first bind
                        // for an id queues a task, which is given this holder, key and current
                        // group label.
                        added = this.pendingIds.add(playlistId);
                    }
                    if (added) {
                        executor.execute(new com.google.firebase.firestore.core.c_2(this, playlistId, holder, key, groupLabel, 5));
                    }
                }
            }

            long lookupId = extractId(rawItem, domainItem);
            // Ids of 0 or less have no label, and nonBlank turns a blank label into null so the
            // line is hidden.
            String playlistLabel = lookupId <= 0L ? null : nonBlank((String) this.labelsById.get(lookupId));
            if (this.showSubtitles && !TextUtils.isEmpty(playlistLabel)) {
                holder.playlist.setText(playlistLabel);
                holder.playlist.setVisibility(View.VISIBLE);
            } else {
                holder.playlist.setText("");
                holder.playlist.setVisibility(View.GONE);
            }

            // The rating comes from parsing the director field of films and series; other item
            // types pass null, and a null result or empty text hides the rating row.
            ProgressValue rating = RatingsApi.parseRating(domainItem instanceof FilmEntity
                    ? ((FilmEntity) domainItem).director
                    : domainItem instanceof SerieEntity ? ((SerieEntity) domainItem).director : null);
            String ratingText = null;
            if (rating != null) {
                ratingText = rating.text;
            }
            if (TextUtils.isEmpty(ratingText)) {
                holder.ratingRow.setVisibility(View.GONE);
                holder.rating.setText("");
            } else {
                holder.rating.setText(ratingText);
                holder.ratingRow.setVisibility(View.VISIBLE);
            }

            if (isProgram && domainItem instanceof EPGEntity) {
                EPGEntity program = (EPGEntity) domainItem;
                String scheduleText = null;
                try {
                    // Start and stop are turned into millis; if either is 0 or less, or any step
                    // throws, the schedule line is hidden. Otherwise it reads "<day month> •
                    // <start> - <end>", using the locale's best "d MMM" pattern and
                    // AppUtils.getTimePattern for both times, in the default time zone.
                    long startMs = DateFormatter.toMillis(program.start);
                    long stopMs = DateFormatter.toMillis(program.stop);
                    if (startMs > 0L && stopMs > 0L) {
                        Date start = new Date(startMs);
                        Date end = new Date(stopMs);
                        Locale locale = Locale.getDefault();
                        String dayPattern = DateFormat.getBestDateTimePattern(locale, "d MMM");
                        SimpleDateFormat dayFormat = new SimpleDateFormat(dayPattern, locale);
                        dayFormat.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat timeFormat = new SimpleDateFormat(AppUtils.getTimePattern(this.activity), locale);
                        timeFormat.setTimeZone(TimeZone.getDefault());
                        scheduleText = dayFormat.format(start) + " \u2022 " + timeFormat.format(start)
                                + " - " + timeFormat.format(end);
                    }
                } catch (Exception ignored) {
                    scheduleText = null;
                }

                if (TextUtils.isEmpty(scheduleText)) {
                    holder.schedule.setVisibility(View.GONE);
                    holder.schedule.setText("");
                } else {
                    holder.schedule.setText(scheduleText);
                    holder.schedule.setVisibility(View.VISIBLE);
                }

                long channelId = extractId(rawItem, program);
                long userId = -1L;
                // A SearchResult with a positive lastUpdated supplies the user id; otherwise the
                // session's active user is used, and any value of 0 or less becomes -1.
                if (rawItem instanceof SearchResult && ((SearchResult) rawItem).lastUpdated > 0L) {
                    userId = ((SearchResult) rawItem).lastUpdated;
                } else {
                    userId = SessionManager.getInstance(this.activity).getActiveUserId();
                    if (userId <= 0L) {
                        userId = -1L;
                    }
                }

                // Without a channel name no description lookup is made and the thumb shows the
                // placeholder.
                String channelName = nonBlank(program.channelName);
                if (TextUtils.isEmpty(channelName)) {
                    loadPoster(holder.thumbnail, null, true);
                } else {
                    // The cache key joins the id with the trimmed, lowercased name, e.g. channel
                    // 42 named " News 24 " gives "42|news 24".
                    String descriptionKey = channelId + "|" + channelName.toLowerCase(Locale.ROOT);
                    DescriptionInfo cachedInfo;
                    HashMap descriptionMap = this.descriptionCache;
                    synchronized (descriptionMap) {
                        cachedInfo = (DescriptionInfo) this.descriptionCache.get(descriptionKey);
                    }
                    if (cachedInfo != null) {
                        applyDescription(holder, key, cachedInfo, groupLabel);
                    } else {
                        // The placeholder is shown while the description loads, and the
                        // check-and-add runs as one locked step so two binds cannot both queue the
                        // same key.
                        loadPoster(holder.thumbnail, null, true);
                        boolean added = false;
                        HashSet pendingKeySet = this.pendingKeys;
                        synchronized (pendingKeySet) {
                            if (!this.pendingKeys.contains(descriptionKey)) {
                                this.pendingKeys.add(descriptionKey);
                                added = true;
                            }
                        }
                        if (added) {
                            executor.execute(new ChannelLoadRunnable(this, channelName, userId, channelId, descriptionKey, holder, key, groupLabel));
                        }
                    }
                }
            } else {
                holder.schedule.setVisibility(View.GONE);
                holder.schedule.setText("");
                // Non-program items load their image right away; channel logos are centered
                // inside, and other images are cropped.
                String imageUrl = resolveImageUrl(rawItem, domainItem);
                loadPoster(holder.thumbnail, imageUrl, isChannel);
            }

            // Only films, series and channels have a favorite target. The cached state is shown
            // first, then holder.position is incremented and passed with the key to the check
            // callback, so each bind hands its callback a different token.
            ProgressValue favoriteTarget = resolveFavoriteTarget(domainItem);
            if (this.showFavorites && favoriteTarget != null) {
                Boolean cachedState = (Boolean) this.checkedStates.get(key);
                holder.setFavorite(cachedState != null && cachedState.booleanValue());
                int token = holder.position + 1;
                holder.position = token;
                FavoritesManager favoritesManager = FavoritesManager.getInstance(this.activity);
                switch (favoriteTarget.text) {
                    case "channel":
                        favoritesManager.checkChannelFavorite(favoriteTarget.progress, new StateCallback(this, key, holder, token, 2));
                        break;
                    case "film":
                        favoritesManager.checkFilmFavorite(favoriteTarget.progress, new StateCallback(this, key, holder, token, 0));
                        break;
                    case "serie":
                        favoritesManager.checkSerieFavorite(favoriteTarget.progress, new StateCallback(this, key, holder, token, 1));
                        break;
                    // resolveFavoriteTarget produces only "film", "serie" and "channel", so no
                    // target built here reaches this branch.
                    default:
                        holder.setFavorite(false);
                        break;
                }
            } else {
                holder.setFavorite(false);
            }

            // Listeners are replaced on every bind so they capture the item now at this position
            // rather than the one the recycled view held before.
            holder.itemView.setOnClickListener(new ClickDispatcher(this, rawItem, 24));
            holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, rawItem, 5));
            holder.itemView.setOnFocusChangeListener(new ItemFocusListener(this, holder, rawItem, 2));
            // A recycled view can already hold focus, so the marquee and focus overlay follow its
            // current focus instead of a default.
            boolean hasFocus = holder.itemView.hasFocus();
            holder.title.setSelected(hasFocus);
            holder.focusOverlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            holder.itemView.setOnKeyListener(new ItemKeyListener(this, holder, 6));
        }
    }

    /**
     * A SearchResult with null data returns the wrapper itself, so the entity checks in callers
     * fail and their SearchResult branches apply.
     */
    public static Object unwrap(Object rawItem) {
        if (rawItem instanceof SearchResult) {
            Object result = ((SearchResult) rawItem).data;
            return result != null ? result : rawItem;
        } else {
            return rawItem;
        }
    }

    /**
     * Keys mix the type with three fields per type. A program with no start uses -1 as its start
     * millis before the id is appended. Any other object falls back to its hashCode.
     */
    public static String buildKey(Object rawItem) {
        if (rawItem instanceof SearchResult) {
            SearchResult result = (SearchResult) rawItem;
            return result.type + "_" + result.lastUpdated + "_" + result.cacheKey + "_" + result.id;
        }
        Object domainItem = unwrap(rawItem);
        if (domainItem instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) domainItem;
            return "film_" + film.lastPosition + "_" + film.durationMs + "_" + film.localId;
        } else if (domainItem instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) domainItem;
            return "serie_" + serie.playlistId + "_" + serie.addedAt + "_" + serie.seriesId;
        } else if (domainItem instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) domainItem;
            return "channel_" + channel.startTime + "_" + channel.endTime + "_" + channel.id;
        } else if (domainItem instanceof EPGEntity) {
            EPGEntity program = (EPGEntity) domainItem;
            long startMillis = program.start != null ? DateFormatter.toMillis(program.start) : -1L;
            return StringUtils.prefixedBuilder(startMillis, "program_", "_").append(program.id).toString();
        } else {
            return "unknown_" + rawItem.hashCode();
        }
    }

    /**
     * For series, a non-blank imdbId field wins over title; any null value becomes "", so the
     * title view never gets null.
     */
    private static String resolveTitle(Object rawItem, Object domainItem) {
        if (domainItem instanceof FilmEntity) {
            String value = ((FilmEntity) domainItem).title;
            return value != null ? value : "";
        } else if (domainItem instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) domainItem;
            String value = serie.imdbId;
            if (value == null || value.trim().isEmpty()) {
                value = serie.title;
            }
            return value != null ? value : "";
        } else if (domainItem instanceof ChaineTVEntity) {
            String value = ((ChaineTVEntity) domainItem).getDisplayName();
            return value != null ? value : "";
        } else if (domainItem instanceof EPGEntity) {
            String value = ((EPGEntity) domainItem).title;
            return value != null ? value : "";
        } else {
            if (rawItem instanceof SearchResult) {
                String value = ((SearchResult) rawItem).title;
                return value != null ? value : "";
            } else {
                return "";
            }
        }
    }

    /**
     * Films, series and channels use the playlist title from titlesById when it is non-empty, else
     * their trimmed group name; programs show their channel name; anything else gets no group.
     */
    private String resolveGroupLabel(Object domainItem) {
        if (domainItem instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) domainItem;
            Long playlistId = film.playlistKey;
            if (playlistId != null) {
                String title = (String) this.titlesById.get(playlistId);
                if (TextUtils.isEmpty(title)) {
                    return nonBlank(film.getGroupName());
                } else {
                    return title;
                }
            } else {
                return nonBlank(film.getGroupName());
            }
        } else if (domainItem instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) domainItem;
            Long playlistId = serie.lastWatchedAt;
            if (playlistId != null) {
                String title = (String) this.titlesById.get(playlistId);
                if (TextUtils.isEmpty(title)) {
                    return nonBlank(serie.getGroupOrDefault());
                } else {
                    return title;
                }
            } else {
                return nonBlank(serie.getGroupOrDefault());
            }
        } else if (domainItem instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) domainItem;
            Long playlistId = channel.sourceId;
            if (playlistId != null) {
                String title = (String) this.titlesById.get(playlistId);
                if (TextUtils.isEmpty(title)) {
                    return nonBlank(channel.groupName);
                } else {
                    return title;
                }
            } else {
                return nonBlank(channel.groupName);
            }
        } else if (domainItem instanceof EPGEntity) {
            return nonBlank(((EPGEntity) domainItem).channelName);
        } else {
            return null;
        }
    }

    /**
     * Only films, series and channels read an image field from the entity; everything else uses
     * the SearchResult's imageUrl, or null for a bare object.
     */
    private static String resolveImageUrl(Object rawItem, Object domainItem) {
        if (domainItem instanceof FilmEntity) {
            return ((FilmEntity) domainItem).backdropUrl;
        } else if (domainItem instanceof SerieEntity) {
            return ((SerieEntity) domainItem).tvgId;
        } else if (domainItem instanceof ChaineTVEntity) {
            return ((ChaineTVEntity) domainItem).logoUrl;
        } else {
            return rawItem instanceof SearchResult ? ((SearchResult) rawItem).imageUrl : null;
        }
    }

    private static ProgressValue resolveFavoriteTarget(Object domainItem) {
        if (domainItem instanceof FilmEntity) {
            return new ProgressValue("film", ((FilmEntity) domainItem).localId, 0);
        } else if (domainItem instanceof SerieEntity) {
            return new ProgressValue("serie", ((SerieEntity) domainItem).seriesId, 0);
        } else if (domainItem instanceof ChaineTVEntity) {
            return new ProgressValue("channel", ((ChaineTVEntity) domainItem).id, 0);
        } else {
            return null;
        }
    }

    private static Long resolvePlaylistId(Object domainItem) {
        if (domainItem instanceof FilmEntity) {
            return ((FilmEntity) domainItem).playlistKey;
        } else if (domainItem instanceof SerieEntity) {
            return ((SerieEntity) domainItem).lastWatchedAt;
        } else {
            return domainItem instanceof ChaineTVEntity ? ((ChaineTVEntity) domainItem).sourceId : null;
        }
    }

    public static long extractId(Object rawItem, Object domainItem) {
        if (domainItem instanceof FilmEntity) {
            return ((FilmEntity) domainItem).durationMs;
        } else if (domainItem instanceof SerieEntity) {
            return ((SerieEntity) domainItem).addedAt;
        } else if (domainItem instanceof ChaineTVEntity) {
            return ((ChaineTVEntity) domainItem).endTime;
        } else {
            if (domainItem instanceof EPGEntity) {
                String start = ((EPGEntity) domainItem).start;
                return start != null ? DateFormatter.toMillis(start) : -1L;
            } else {
                return rawItem instanceof SearchResult ? ((SearchResult) rawItem).cacheKey : -1L;
            }
        }
    }

    /**
     * Trims the value and turns blank into null, e.g. "  " gives null and " Sport " gives "Sport".
     */
    public static String nonBlank(String value) {
        if (value == null) {
            return null;
        } else {
            String trimmed = value.trim();
            return !trimmed.isEmpty() ? trimmed : null;
        }
    }

    public static void loadPoster(ImageView target, String url, boolean centerInside) {
        com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(target);
        // Clearing first cancels any Glide load still bound to this recycled view, so an earlier
        // item's image cannot land after the new one.
        requestManager.clear(target);
        if (url != null && !url.trim().isEmpty()) {
            com.bumptech.glide.request.RequestOptions options = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.global_search_all_placeholder))
                    .error(R.drawable.global_search_all_placeholder)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            // The placeholder also serves as the error image, everything is kept in the disk
            // cache, and GIF animation is switched off.
            options = centerInside
                    ? (com.bumptech.glide.request.RequestOptions) options.centerInside()
                    : (com.bumptech.glide.request.RequestOptions) options.centerCrop();

            com.bumptech.glide.request.BaseRequestOptions request = com.bumptech.glide.Glide.with(target).load(url).apply(options);
            ((com.bumptech.glide.RequestBuilder) request.set(com.bumptech.glide.load.resource.gif.GifOptions.DISABLE_ANIMATION, Boolean.TRUE)).into(target);
        } else {
            // A null or blank URL shows the placeholder directly, with FIT_CENTER for centered
            // thumbs and CENTER_CROP otherwise.
            target.setImageResource(R.drawable.global_search_all_placeholder);
            target.setScaleType(centerInside
                    ? android.widget.ImageView.ScaleType.FIT_CENTER
                    : android.widget.ImageView.ScaleType.CENTER_CROP);
        }
    }

    public static void applyTitle(SearchResultViewHolder holder, String key, String title, String currentGroup) {
        // Does nothing when the holder now shows another item's key; the title replaces the group
        // text only when the group is empty or differs from it.
        if (key.equals(holder.tag)) {
            if (!TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(currentGroup) || !TextUtils.equals(currentGroup, title)) {
                    holder.group.setText(title);
                    holder.group.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static void applyDescription(SearchResultViewHolder holder, String key, DescriptionInfo info, String currentGroup) {
        // Stale keys are ignored. A non-empty description wins, then the group label from the
        // bind, and with neither the group line is hidden; the poster then loads centered from the
        // info's image URL.
        if (key.equals(holder.tag)) {
            String description = info.description;
            if (!TextUtils.isEmpty(description)) {
                holder.group.setText(description);
                holder.group.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(currentGroup)) {
                holder.group.setText(currentGroup);
                holder.group.setVisibility(View.VISIBLE);
            } else {
                holder.group.setText("");
                holder.group.setVisibility(View.GONE);
            }
            loadPoster(holder.thumbnail, info.imageUrl, true);
        }
    }

    /** The section callbacks this items adapter was made with (their view holder is the section row). */
    public ComponentAdapter getSection() {
        return callbacks;
    }
}
