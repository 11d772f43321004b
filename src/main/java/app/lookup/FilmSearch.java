/*
 * Searches one playlist in the local database for films (type 1) or series (any other type) that
 * match a title, an original title and a year text, and returns them ranked. It derives a
 * normalized title, a year, the original title's words and up to three keywords, and wraps them in
 * a ContentGroup. Candidates are gathered by a title search, keyword searches and, when needed,
 * the whole playlist, and merged into one LinkedHashMap. A candidate is kept only if helper
 * confirms it for the playlist and its score is above zero. The survivors are sorted by a
 * SortComparator built with referenceTime. A playlist id of zero or below, or no usable title
 * data, yields an empty list.
 */
package app.lookup;

import android.text.TextUtils;

import app.sync.StringUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import androidx.media3.datasource.cache.MultiComparator;

public final class FilmSearch implements Supplier {
    /**
     * Provides the database and the playlist match checks used on each candidate.
     */
    public final GradientPalette helper;
    public final int type;
    public final String title;
    public final String originalTitle;
    public final String yearText;
    public final long playlistId;
    public final long referenceTime;

    public FilmSearch(GradientPalette helper, int type, String title, String originalTitle, String yearText, long playlistId, long referenceTime) {
        this.helper = helper;
        this.type = type;
        this.title = title;
        this.originalTitle = originalTitle;
        this.yearText = yearText;
        this.playlistId = playlistId;
        this.referenceTime = referenceTime;
    }

    @Override
    public final Object get() {
        GradientPalette helper = this.helper;
        long playlistId = this.playlistId;
        List list;
        // Non-positive ids return at once, without touching the database.
        if (playlistId <= 0L) {
            list = Collections.emptyList();
        } else {
            String normalizedTitle = GradientPalette.normalizeTitle(this.title);
            Integer yearValue = GradientPalette.parseYearValue(yearText);
            String originalTitle = this.originalTitle;
            // The year from yearText wins. The original title is parsed for a year only when
            // yearText gives null.
            Integer year = yearValue == null ? GradientPalette.parseYearValue(originalTitle) : yearValue;
            List words = GradientPalette.splitWords(originalTitle);
            String joined = GradientPalette.joinWords(words);
            List keywords;
            if (!words.isEmpty()) {
                // The LinkedHashSet drops repeated words before sorting, so one word cannot take
                // more than one keyword slot.
                LinkedHashSet set = new LinkedHashSet<>(words);
                ArrayList sorted = new ArrayList<>(set);
                sorted.sort(new MultiComparator(12));
                ArrayList picked = new ArrayList<>();
                for (String keyword : (ArrayList<String>) sorted) {
                    // Words under three characters are skipped, and at most three are kept in
                    // MultiComparator(12) order. For example, sorted ["of", "matrix", "the",
                    // "day", "night"] yields matrix, the, day.
                    if (keyword.length() < 3) continue;
                    picked.add(keyword);
                    if (picked.size() >= 3) break;
                }
                keywords = picked;
            } else {
                keywords = Collections.emptyList();
            }
            ContentGroup group = new ContentGroup(normalizedTitle, words, joined, keywords, year, 0);
            // The search is abandoned only when the normalized title is empty and the group also
            // has no content.
            if (TextUtils.isEmpty(normalizedTitle) && !group.hasContent()) {
                list = Collections.emptyList();
            } else {
                int type = this.type;
                long referenceTime = this.referenceTime;
                AppDatabase database = helper.database;
                ArrayList results;
                if (type == 1) {
                    LinkedHashMap map = new LinkedHashMap<>();
                    if (!TextUtils.isEmpty(normalizedTitle)) {
                        GradientPalette.addFilmsByKey(map, database.getFilmDao().searchByTitle(playlistId, normalizedTitle));
                    }
                    if (group.hasContent()) {
                        for (String keyword : (List<String>) keywords) {
                            // Each keyword runs its own query, and the results are merged into the
                            // same map as the title hits.
                            GradientPalette.addFilmsByKey(map, database.getFilmDao().searchByKeyword(playlistId, StringUtils.surround("%", keyword, "%")));
                        }
                        // The whole playlist is loaded when the title and keyword searches left
                        // the map empty, or when there were no keywords. A search based only on
                        // the title, with no group content, never falls back this way.
                        if (map.isEmpty() || keywords.isEmpty()) {
                            GradientPalette.addFilmsByKey(map, database.getFilmDao().findAllByPlaylist(playlistId));
                        }
                    }
                    if (map.isEmpty()) {
                        list = Collections.emptyList();
                    } else {
                        // Created fresh on each get call and shared by all matchesFilm calls
                        // within this one search.
                        HashMap cache = new HashMap<>();
                        ArrayList scored = new ArrayList<>();
                        for (FilmEntity entity : (Collection<FilmEntity>) map.values()) {
                            if (entity != null && helper.matchesFilm(playlistId, entity, cache)) {
                                int score = GradientPalette.scoreMatch(group, entity.subtitle, entity.title, entity.releaseDate);
                                // A score of zero or below drops the candidate even when it passed
                                // the playlist match.
                                if (score <= 0) continue;
                                scored.add(new FilmWithIndex(entity, score));
                            }
                        }
                        if (scored.isEmpty()) {
                            list = Collections.emptyList();
                        } else {
                            // Films sort with SortComparator mode 2 and series with mode 1, both
                            // given referenceTime. The entities are then unwrapped in sorted
                            // order.
                            scored.sort(new SortComparator(referenceTime, 2));
                            int size = scored.size();
                            results = new ArrayList<>(size);
                            // list points at results before the loop fills it, so the returned
                            // list holds every scored film.
                            list = results;
                            for (FilmWithIndex item : (ArrayList<FilmWithIndex>) scored) {
                                results.add(item.film);
                            }
                        }
                    }
                } else {
                    // Mirrors the film branch using the series DAO and the series helpers.
                    LinkedHashMap map = new LinkedHashMap<>();
                    if (!TextUtils.isEmpty(normalizedTitle)) {
                        GradientPalette.addSeriesByKey(map, database.getSerieDao().searchByTitle(playlistId, normalizedTitle));
                    }
                    if (group.hasContent()) {
                        for (String keyword : (List<String>) keywords) {
                            GradientPalette.addSeriesByKey(map, database.getSerieDao().searchByKeyword(playlistId, StringUtils.surround("%", keyword, "%")));
                        }
                        if (map.isEmpty() || keywords.isEmpty()) {
                            GradientPalette.addSeriesByKey(map, database.getSerieDao().findAllByPlaylist(playlistId));
                        }
                    }
                    if (map.isEmpty()) {
                        list = Collections.emptyList();
                    } else {
                        HashMap cache = new HashMap<>();
                        ArrayList scored = new ArrayList<>();
                        for (SerieEntity entity : (Collection<SerieEntity>) map.values()) {
                            if (entity != null && helper.matchesSeries(playlistId, entity, cache)) {
                                // Series are scored on sanitizedValue, the year from
                                // releaseYearOf, and studio.
                                int score = GradientPalette.scoreMatch(group, entity.sanitizedValue, GradientPalette.releaseYearOf(entity), entity.studio);
                                if (score <= 0) continue;
                                scored.add(new SerieWithIndex(entity, score));
                            }
                        }
                        if (scored.isEmpty()) {
                            list = Collections.emptyList();
                        } else {
                            scored.sort(new SortComparator(referenceTime, 1));
                            int size = scored.size();
                            results = new ArrayList<>(size);
                            list = results;
                            for (SerieWithIndex item : (ArrayList<SerieWithIndex>) scored) {
                                results.add(item.serie);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }
}
