package app.tmdb;

import java.util.HashMap;
import java.util.Map;

/**
 * TMDB metadata of one season of a series: its number, poster and overview, and per episode
 * number the episode's name, overview, still image and runtime (minutes).
 */
public final class ChannelSelection {
    public int seasonNumber = -1;
    public String posterPath;
    public String overview;
    public final Map<Integer, EpisodeInfo> episodes = new HashMap<>();

    /** One episode of the season as TMDB describes it. */
    public static final class EpisodeInfo {
        public String name;
        public String overview;
        public String stillPath;
        public int runtime;
    }
}
