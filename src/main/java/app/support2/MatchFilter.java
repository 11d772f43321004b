/*
 * Holds the My Wave settings and builds them from SharedPreferences. defaults() fills the built-in
 * section lists. read() takes each value from a profile-scoped key, then the plain key, then that
 * default, and parses the section lists and the hidden custom groups. limitFor turns each show and
 * max pair into one item limit per section, and equals compares every setting.
 */
package app.support2;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The My Wave settings (MyWavePrefs): which built-in sections show and how many items each, the
 * section order for movies and series, the hero (on/off, rotation, count, sources), how
 * unavailable titles are handled, the custom groups shown, and the poster options.
 */
public final class MatchFilter {
    public boolean showHero = true;
    public boolean autoRotateHero = true;
    public boolean pauseHeroOnFocus = true;
    public int heroCount = 10;
    /**
     * In milliseconds: 8000 is 8 seconds; this is the only setting stored as a long.
     */
    public long heroRotationMs = 8000L;
    /**
     * All three lists stay empty in a bare instance; defaults() fills them, and read falls back to
     * those filled lists.
     */
    public List<SectionKey> heroSources = new ArrayList<>();
    public List<SectionKey> movieOrder = new ArrayList<>();
    public List<SectionKey> tvOrder = new ArrayList<>();

    public boolean showLastAdded = true;
    public boolean showRecentReleases = true;
    public boolean showTrending = true;
    public boolean showPopular = true;
    public boolean showTopRated = true;
    public boolean showUpcoming = true;
    /**
     * A limit applies only while the matching show flag is on; see limitFor.
     */
    public int maxLastAdded = 20;
    public int maxRecentReleases = 20;
    public int maxTrending = 20;
    public int maxPopular = 20;
    public int maxTopRated = 20;
    public int maxUpcoming = 20;

    /** Hide titles with no local match (and check matches before showing them). */
    public boolean hideUnavailableAndCheckItems;
    /**
     * FocusScroller.bindItem shows the badge only for entries whose available is false.
     */
    public boolean showUnavailableBadge = true;
    public boolean useOnTheAirTv;
    public boolean preferLocalPosters;
    public boolean tmdbPosterFallback = true;
    public boolean showMovieCustomGroups = true;
    public boolean showTvCustomGroups = true;
    /** Custom groups switched off in the settings. */
    public Set<Long> hiddenGroupIds = new HashSet<>();

    /**
     * Every SectionType, in declaration order, goes into the movie order, the series order and the
     * hero sources; the other fields keep their initializers.
     */
    public static MatchFilter defaults() {
        MatchFilter filter = new MatchFilter();
        for (SectionType type : SectionType.values()) {
            SectionKey key = SectionKey.ofSection(type);
            filter.movieOrder.add(key);
            filter.tvOrder.add(key);
            filter.heroSources.add(key);
        }
        return filter;
    }

    /**
     * True for any id not switched off, including ids that were never stored.
     */
    public boolean isGroupVisible(long groupId) {
        return !hiddenGroupIds.contains(groupId);
    }

    /** Limit of a built-in section, 0 when the section is switched off. */
    public int limitFor(SectionType type) {
        // Example: with showTrending false, TRENDING gives 0 whatever maxTrending holds; with it
        // true and maxTrending 15, it gives 15.
        switch (type) {
            case LAST_ADDED:
                return showLastAdded ? maxLastAdded : 0;
            case RECENT_RELEASES:
                return showRecentReleases ? maxRecentReleases : 0;
            case TRENDING:
                return showTrending ? maxTrending : 0;
            case POPULAR:
                return showPopular ? maxPopular : 0;
            case TOP_RATED:
                return showTopRated ? maxTopRated : 0;
            // default covers UPCOMING and any other SectionType.
            default:
                return showUpcoming ? maxUpcoming : 0;
        }
    }

    /**
     * Reads the settings; each key is looked up scoped to profileId first (when there is a
     * profile), then unscoped, then the default applies.
     */
    public static MatchFilter read(SharedPreferences prefs, long profileId) {
        // d supplies every fallback, so its filled section lists become the result when a list key
        // is absent.
        MatchFilter d = defaults();
        MatchFilter f = new MatchFilter();
        // getBoolean and getInt throw ClassCastException when the key holds a value of another
        // type.
        f.showHero = bool(prefs, profileId, "my_wave_show_hero", d.showHero);
        f.autoRotateHero = bool(prefs, profileId, "my_wave_auto_rotate_hero", d.autoRotateHero);
        f.pauseHeroOnFocus = bool(prefs, profileId, "my_wave_pause_hero_on_focus", d.pauseHeroOnFocus);
        f.heroCount = integer(prefs, profileId, "my_wave_hero_count", d.heroCount);
        String rotation = scoped(prefs, profileId, "my_wave_hero_rotation_ms");
        // Read with getLong, so the stored value must be a long.
        f.heroRotationMs = prefs.contains(rotation) ? prefs.getLong(rotation, d.heroRotationMs) : d.heroRotationMs;
        f.heroSources = sections(prefs, profileId, "my_wave_hero_sources", d.heroSources);
        f.movieOrder = sections(prefs, profileId, "my_wave_movie_section_order", d.movieOrder);
        f.tvOrder = sections(prefs, profileId, "my_wave_tv_section_order", d.tvOrder);
        f.showLastAdded = bool(prefs, profileId, "my_wave_show_last_added", d.showLastAdded);
        f.showRecentReleases = bool(prefs, profileId, "my_wave_show_recent_releases", d.showRecentReleases);
        f.showTrending = bool(prefs, profileId, "my_wave_show_trending", d.showTrending);
        f.showPopular = bool(prefs, profileId, "my_wave_show_popular", d.showPopular);
        f.showTopRated = bool(prefs, profileId, "my_wave_show_top_rated", d.showTopRated);
        f.showUpcoming = bool(prefs, profileId, "my_wave_show_upcoming", d.showUpcoming);
        f.maxLastAdded = integer(prefs, profileId, "my_wave_max_last_added", d.maxLastAdded);
        f.maxRecentReleases = integer(prefs, profileId, "my_wave_max_recent_releases", d.maxRecentReleases);
        f.maxTrending = integer(prefs, profileId, "my_wave_max_trending", d.maxTrending);
        f.maxPopular = integer(prefs, profileId, "my_wave_max_popular", d.maxPopular);
        f.maxTopRated = integer(prefs, profileId, "my_wave_max_top_rated", d.maxTopRated);
        f.maxUpcoming = integer(prefs, profileId, "my_wave_max_upcoming", d.maxUpcoming);
        f.hideUnavailableAndCheckItems = bool(prefs, profileId, "my_wave_hide_unavailable_and_check_items", d.hideUnavailableAndCheckItems);
        f.showUnavailableBadge = bool(prefs, profileId, "my_wave_show_unavailable_badge", d.showUnavailableBadge);
        f.useOnTheAirTv = bool(prefs, profileId, "my_wave_use_on_the_air_tv", d.useOnTheAirTv);
        f.preferLocalPosters = bool(prefs, profileId, "my_wave_prefer_local_posters", d.preferLocalPosters);
        f.tmdbPosterFallback = bool(prefs, profileId, "my_wave_tmdb_poster_fallback", d.tmdbPosterFallback);
        f.showMovieCustomGroups = bool(prefs, profileId, "my_wave_show_movie_custom_groups", d.showMovieCustomGroups);
        f.showTvCustomGroups = bool(prefs, profileId, "my_wave_show_tv_custom_groups", d.showTvCustomGroups);
        // One boolean per custom group: the prefix then the group's key ("custom:42") or id.
        String prefix = "my_wave_custom_group_visible_";
        // Only a stored Boolean false hides a group; true, another type or no key leaves it
        // visible. Example: my_wave_custom_group_visible_custom:42 set to false hides group 42,
        // and my_wave_custom_group_visible_7 set to false hides group 7.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix) && Boolean.FALSE.equals(prefs.getAll().get(key))) {
                String id = key.substring(prefix.length());
                if (id.startsWith("custom:")) id = id.substring(7);
                try {
                    // Whatever remains must be a plain long; text such as 42_3 throws, and that
                    // key is skipped.
                    f.hiddenGroupIds.add(Long.parseLong(id));
                } catch (NumberFormatException ignored) {
                    // Not a group id: not a visibility key of ours.
                }
            }
        }
        return f;
    }

    static String scoped(SharedPreferences prefs, long profileId, String key) {
        // With profileId 0 or below, or with no scoped entry, the plain key is used. Example:
        // profile 3 reads my_wave_show_hero_3 when it exists, and my_wave_show_hero otherwise.
        if (profileId > 0) {
            String scopedKey = key + "_" + profileId;
            if (prefs.contains(scopedKey)) return scopedKey;
        }
        return key;
    }

    /**
     * The fallback applies only when the chosen key is absent.
     */
    static boolean bool(SharedPreferences prefs, long profileId, String key, boolean fallback) {
        return prefs.getBoolean(scoped(prefs, profileId, key), fallback);
    }

    static int integer(SharedPreferences prefs, long profileId, String key, int fallback) {
        return prefs.getInt(scoped(prefs, profileId, key), fallback);
    }

    /** A comma-joined list of SectionKey.key() values; unknown entries are skipped. */
    static List<SectionKey> sections(SharedPreferences prefs, long profileId, String key, List<SectionKey> fallback) {
        String value = prefs.getString(scoped(prefs, profileId, key), null);
        // If the key is absent, a copy of the fallback is returned, so later edits to the result
        // leave the defaults untouched.
        if (value == null) return new ArrayList<>(fallback);
        // A stored empty string yields an empty list, not the fallback.
        ArrayList<SectionKey> list = new ArrayList<>();
        // Example: "TRENDING, custom:5,FOO," gives the TRENDING section, then custom group 5. FOO
        // matches no constant and the empty piece is skipped. Order and duplicates are kept.
        for (String part : value.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) continue;
            if (p.startsWith("custom:")) {
                try {
                    // 7 is the length of "custom:", so the rest must parse as a long or the piece
                    // is dropped.
                    list.add(SectionKey.ofCustom(Long.parseLong(p.substring(7))));
                } catch (NumberFormatException ignored) {
                    // Skipped.
                }
            } else {
                for (SectionType type : SectionType.values()) {
                    // Names must match the enum constants exactly, case included.
                    if (type.name().equals(p)) list.add(SectionKey.ofSection(type));
                }
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchFilter)) return false;
        MatchFilter m = (MatchFilter) o;
        // Every setting field takes part, including hiddenGroupIds; the three section lists are
        // compared in order.
        return showHero == m.showHero && autoRotateHero == m.autoRotateHero && pauseHeroOnFocus == m.pauseHeroOnFocus
                && heroCount == m.heroCount && heroRotationMs == m.heroRotationMs
                && heroSources.equals(m.heroSources) && movieOrder.equals(m.movieOrder) && tvOrder.equals(m.tvOrder)
                && showLastAdded == m.showLastAdded && showRecentReleases == m.showRecentReleases
                && showTrending == m.showTrending && showPopular == m.showPopular && showTopRated == m.showTopRated
                && showUpcoming == m.showUpcoming && maxLastAdded == m.maxLastAdded
                && maxRecentReleases == m.maxRecentReleases && maxTrending == m.maxTrending
                && maxPopular == m.maxPopular && maxTopRated == m.maxTopRated && maxUpcoming == m.maxUpcoming
                && hideUnavailableAndCheckItems == m.hideUnavailableAndCheckItems
                && showUnavailableBadge == m.showUnavailableBadge && useOnTheAirTv == m.useOnTheAirTv
                && preferLocalPosters == m.preferLocalPosters && tmdbPosterFallback == m.tmdbPosterFallback
                && showMovieCustomGroups == m.showMovieCustomGroups && showTvCustomGroups == m.showTvCustomGroups
                && hiddenGroupIds.equals(m.hiddenGroupIds);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal filters still get equal
        // hashes.
        return Objects.hash(showHero, autoRotateHero, heroCount, heroRotationMs, heroSources, movieOrder, tvOrder,
                hideUnavailableAndCheckItems, hiddenGroupIds);
    }
}
