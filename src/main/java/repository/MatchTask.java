/*
 * Produces the My Wave screen state as a Supplier, so get does all database and TMDB work on the
 * calling thread. It first indexes the playlist's films or series by TMDB id. It then walks the
 * configured section order, building each row from the database, a matched TMDB list or a custom
 * group. Last, it picks hero entries from the built rows. Only non-empty rows are kept, and only
 * kept rows can feed the hero.
 */
package repository;

import android.text.TextUtils;

import com.apollogroup.tvplayer.R;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.lookup.ContentMatcher;
import app.support2.LoadRequest;
import app.support2.MatchFilter;
import app.support2.MyWaveUiState;
import app.support2.SectionData;
import app.support2.SectionKey;
import app.support2.SectionType;
import app.support2.WaveFiltersUpdate;
import app.tmdb.MovieSummary;
import app.tmdb.TmdbApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Builds My Wave for one profile and playlist: the rows in the order of the settings (built-in
 * TMDB lists matched against the playlist's films or series, the playlist's last added titles,
 * and the visible custom groups), then the hero entries from the hero sources. viewMode 1 builds
 * the series wave, any other value the films wave.
 */
public final class MatchTask implements Supplier<MyWaveUiState> {
    public final ContentMatcher repository;
    public final long profileId;
    public final long playlistId;
    public final MatchFilter filter;
    public final int viewMode;
    public final String languageCode;

    public MatchTask(ContentMatcher repository, long profileId, long playlistId, MatchFilter filter, int viewMode, String languageCode) {
        this.repository = repository;
        this.profileId = profileId;
        this.playlistId = playlistId;
        // A null filter falls back to the defaults, so get reads the filter's fields without null
        // checks.
        this.filter = filter != null ? filter : MatchFilter.defaults();
        this.viewMode = viewMode;
        this.languageCode = languageCode;
    }

    public boolean series() {
        return viewMode == 1;
    }

    @Override
    public MyWaveUiState get() {
        AppDatabase db = repository.db;
        // Without a database, or with a negative profile or playlist id, a state with empty lists
        // is returned before any query.
        if (db == null || profileId < 0 || playlistId < 0) {
            return new MyWaveUiState(false, Collections.emptyList(), Collections.emptyList(), viewMode);
        }
        // Media type code handed to the matcher and to each entry: 2 for series, 1 for films.
        int mediaType = series() ? 2 : 1;
        Map<String, List<FilmEntity>> films = new LinkedHashMap<>();
        Map<String, List<SerieEntity>> shows = new LinkedHashMap<>();
        if (series()) {
            for (SerieEntity s : db.getSerieDao().getSeriesForAdmin(profileId, playlistId)) {
                // Only titles with a non-blank TMDB id are indexed. Ids are trimmed, and rows
                // sharing an id share one list in DAO order; TMDB results are matched against
                // these maps.
                String id = ContentMatcher.nullIfBlank(s.tmdbId);
                if (id != null) shows.computeIfAbsent(id.trim(), k -> new ArrayList<>()).add(s);
            }
        } else {
            for (FilmEntity f : db.getFilmDao().listByUserAndPlaylist(profileId, playlistId)) {
                String id = ContentMatcher.nullIfBlank(f.tmdbId);
                if (id != null) films.computeIfAbsent(id.trim(), k -> new ArrayList<>()).add(f);
            }
        }
        WaveFiltersUpdate options = WaveFiltersUpdate.from(filter);
        ArrayList<SectionData> sections = new ArrayList<>();
        LinkedHashMap<SectionKey, List<LoadRequest>> byKey = new LinkedHashMap<>();
        for (SectionKey key : series() ? filter.tvOrder : filter.movieOrder) {
            // The cancellation check runs once per section, so a cancelled build stops before the
            // next TMDB fetch.
            ContentMatcher.throwIfCancelled();
            List<LoadRequest> items;
            String title;
            if (key.hasSection()) {
                int limit = filter.limitFor(key.section);
                // A limit of zero or less hides the built-in section.
                if (limit <= 0) continue;
                title = repository.context.getString(titleOf(key.section));
                if (key.section == SectionType.LAST_ADDED) {
                    items = lastAdded(db, mediaType, limit);
                } else {
                    // TMDB entries are deduplicated by id before matching, and each section gets a
                    // fresh exclusion set. The matched entries are then capped at the section's
                    // limit.
                    List<MovieSummary> providers = ContentMatcher.distinctProvidersById(
                            TmdbApi.fetchMediaList(listPath(key.section), languageCode));
                    items = ContentMatcher.limitList(limit, repository.buildItems(mediaType, providers, films, shows,
                            new HashSet<>(), options, playlistId, profileId));
                }
            } else {
                // A custom group row needs both the custom-group toggle of the current mode and
                // the group's own visibility. A group no longer found is skipped.
                if (!(series() ? filter.showTvCustomGroups : filter.showMovieCustomGroups)
                        || !filter.isGroupVisible(key.customId)) continue;
                GroupEntity group = db.getGroupDao().findById(key.customId);
                if (group == null) continue;
                // The custom name wins over the original name when it is not empty.
                title = !TextUtils.isEmpty(group.customName) ? group.customName : group.originalName;
                items = groupItems(db, mediaType, key.customId);
            }
            // Empty rows are neither shown nor offered to the hero.
            if (items.isEmpty()) continue;
            byKey.put(key, items);
            sections.add(new SectionData(key, title, items));
        }
        ArrayList<LoadRequest> hero = new ArrayList<>();
        if (filter.showHero) {
            HashSet<String> seen = new HashSet<>();
            for (SectionKey source : filter.heroSources) {
                List<LoadRequest> items = byKey.get(source);
                if (items == null) continue;
                for (LoadRequest item : items) {
                    // Example: heroCount 5, with TRENDING holding 4 entries and then POPULAR
                    // holding 3, one of them with a key already taken. TRENDING gives 4, POPULAR
                    // adds 1, and the limit stops the rest. Sources without a built row are
                    // skipped.
                    if (hero.size() >= filter.heroCount) break;
                    // Set.add returns false for a key already seen, so an entry found in several
                    // source rows appears once.
                    if (seen.add(item.key())) hero.add(item);
                }
            }
        }
        return new MyWaveUiState(false, hero, sections, viewMode);
    }

    public static int titleOf(SectionType type) {
        switch (type) {
            case LAST_ADDED:
                return R.string.ui_my_wave_last_added;
            case RECENT_RELEASES:
                return R.string.ui_my_wave_recent_releases;
            case TRENDING:
                return R.string.ui_my_wave_trending;
            case POPULAR:
                return R.string.ui_my_wave_popular;
            case TOP_RATED:
                return R.string.ui_my_wave_top_rated;
            // Any type not named above gets the upcoming title.
            default:
                return R.string.ui_my_wave_upcoming;
        }
    }

    /** The TMDB list of a built-in section. */
    public String listPath(SectionType type) {
        String media = series() ? "tv" : "movie";
        switch (type) {
            case RECENT_RELEASES:
                // For series, useOnTheAirTv chooses between the on-the-air and airing-today lists,
                // while films always use now playing. For example, TRENDING for films gives
                // "trending/movie/" plus the default time window.
                return series() ? (filter.useOnTheAirTv ? "tv/on_the_air" : "tv/airing_today") : "movie/now_playing";
            case TRENDING:
                return "trending/" + media + "/" + TmdbApi.defaultTimeWindow();
            case POPULAR:
                return media + "/popular";
            case TOP_RATED:
                return media + "/top_rated";
            default:
                // The remaining types map to upcoming films or, for series, the on-the-air list.
                return series() ? "tv/on_the_air" : "movie/upcoming";
        }
    }

    /** The playlist's newest films or series as entries (each holding its row). */
    public List<LoadRequest> lastAdded(AppDatabase db, int mediaType, int limit) {
        ArrayList<LoadRequest> out = new ArrayList<>();
        if (series()) {
            // The limit goes to the DAO query; no trimming happens here.
            for (SerieEntity s : db.getSerieDao().getSeriesLimited(limit, profileId, playlistId)) out.add(fromSerie(s, mediaType));
        } else {
            for (FilmEntity f : db.getFilmDao().listRecentlyAdded(limit, profileId, playlistId)) out.add(fromFilm(f, mediaType));
        }
        return out;
    }

    /** The films or series of a custom group as entries. */
    public List<LoadRequest> groupItems(AppDatabase db, int mediaType, long groupId) {
        ArrayList<LoadRequest> out = new ArrayList<>();
        if (series()) {
            for (SerieEntity s : db.getSerieDao().getSeriesByGroupId(profileId, playlistId, groupId)) out.add(fromSerie(s, mediaType));
        } else {
            for (FilmEntity f : db.getFilmDao().getFilmsByGroupId(profileId, playlistId, groupId)) out.add(fromFilm(f, mediaType));
        }
        return out;
    }

    public LoadRequest fromFilm(FilmEntity f, int mediaType) {
        // The entity is kept as the entry's only row. A blank TMDB id becomes null, the title is
        // trimmed, and an unreadable rating becomes 0.
        return new LoadRequest(ContentMatcher.nullIfBlank(f.tmdbId), ContentMatcher.trimOrEmpty(f.title), f.plot, f.releaseDate,
                ContentMatcher.parseDoubleOrZero(f.rating), null, null, f.coverUrl, f.backdropUrl, true, mediaType,
                Collections.singletonList(f));
    }

    public LoadRequest fromSerie(SerieEntity s, int mediaType) {
        String name = !TextUtils.isEmpty(s.imdbId) ? s.imdbId : s.title;
        return new LoadRequest(ContentMatcher.nullIfBlank(s.tmdbId), ContentMatcher.trimOrEmpty(name), s.genre, null,
                ContentMatcher.parseDoubleOrZero(s.plot), null, null, s.tvgId, s.rating, true, mediaType,
                Collections.singletonList(s));
    }
}
