package app.lookup;

import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Matching and language helpers of the TMDB lookups. */
public final class GradientPalette {
    private GradientPalette() {
    }

    /**
     * A language tag as TMDB takes it ("fr-FR", "en"): trimmed, "_" written as "-"; null for a
     * blank tag, so TMDB falls back to its default language.
     */
    public static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language) || language.trim().isEmpty()) return null;
        return language.trim().replace('_', '-');
    }

    // ---- Local title search (FilmSearch) ----

    /** Database the local title search reads; set when the palette serves a search. */
    public AppDatabase database;

    public GradientPalette(AppDatabase database) {
        this.database = database;
    }

    private static final Pattern YEAR = Pattern.compile("\\b(19|20)\\d{2}\\b");

    /** Lower case, accents dropped, anything but letters and digits as single spaces; "" for null. */
    public static String normalizeTitle(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** The first year (1900-2099) written in text, or null. */
    public static Integer parseYearValue(String text) {
        if (TextUtils.isEmpty(text)) return null;
        Matcher matcher = YEAR.matcher(text);
        return matcher.find() ? Integer.valueOf(matcher.group()) : null;
    }

    /** The words of the normalized title, in order. */
    public static List<String> splitWords(String text) {
        ArrayList<String> words = new ArrayList<>();
        for (String word : normalizeTitle(text).split(" ")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    public static String joinWords(List<String> words) {
        return TextUtils.join(" ", words);
    }

    /** Adds films by row id; a film already in the map keeps its place. */
    public static void addFilmsByKey(LinkedHashMap<Integer, FilmEntity> map, List<FilmEntity> films) {
        if (films == null) return;
        for (FilmEntity film : films) {
            if (film != null) map.putIfAbsent(film.localId, film);
        }
    }

    /** Adds series by series id; a series already in the map keeps its place. */
    public static void addSeriesByKey(LinkedHashMap<Integer, SerieEntity> map, List<SerieEntity> series) {
        if (series == null) return;
        for (SerieEntity serie : series) {
            if (serie != null) map.putIfAbsent(serie.seriesId, serie);
        }
    }

    /** The series' release year as text, or null when unknown. */
    public static String releaseYearOf(SerieEntity serie) {
        return serie.releaseYear > 0 ? String.valueOf(serie.releaseYear) : null;
    }

    /** The film is in the playlist and its group (if any) is shown; group answers are cached. */
    public boolean matchesFilm(long playlistId, FilmEntity film, HashMap<Long, Boolean> cache) {
        return film.playlistId == playlistId && isGroupShown(film.groupId, cache);
    }

    /** The series is in the playlist and its group (if any) is shown; group answers are cached. */
    public boolean matchesSeries(long playlistId, SerieEntity serie, HashMap<Long, Boolean> cache) {
        return serie.playlistId == playlistId && isGroupShown(serie.groupId, cache);
    }

    private boolean isGroupShown(Long groupId, HashMap<Long, Boolean> cache) {
        if (groupId == null || groupId <= 0L || database == null) return true;
        Boolean shown = cache.get(groupId);
        if (shown == null) {
            GroupEntity group = database.getGroupDao().findById(groupId);
            shown = group == null || group.isVisible();
            cache.put(groupId, shown);
        }
        return shown;
    }

    /**
     * How well an entry's texts match a searched title: 100 when one of them normalizes to the
     * title, 60 when one contains it, plus 10 per keyword and 15 for the year found in them; 0
     * when nothing matches.
     */
    public static int scoreMatch(ContentGroup group, String first, String second, String third) {
        String[] texts = {normalizeTitle(first), normalizeTitle(second), normalizeTitle(third)};
        String all = texts[0] + " " + texts[1] + " " + texts[2];
        int score = 0;
        String title = group.title == null ? "" : group.title;
        if (!title.isEmpty()) {
            for (String text : texts) {
                if (text.equals(title)) {
                    score = 100;
                    break;
                }
                if (score < 60 && text.contains(title)) score = 60;
            }
        }
        if (group.subItems != null) {
            for (Object keyword : group.subItems) {
                if (keyword != null && all.contains(keyword.toString())) score += 10;
            }
        }
        if (score > 0 && group.count != null && all.contains(String.valueOf(group.count))) score += 15;
        return score;
    }
}
